/*
 * Holds the song list that is currently playing and builds it from a PlayContentEx, keeping only
 * songs that NePlayerUtil.canPlaySamplingRate accepts. Query-based content is loaded by
 * PlaylistTask on a single-thread executor while the caller waits up to 10 seconds; other content
 * supplies its own list. An instance from makeEmptyPlaylist has a null list until addMusic or
 * updateMusicList creates one. getPlayingList returns the internal list itself, so callers see
 * later changes to it.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.zenratix.neplayer.query2.QueryParameter;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicLoaderResultBase;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer.util.PlayContentEx;

/**
 *　再生中のプレイリストを管理するクラス
 *
 */
public class MusicPlaylist {
	/**
	 * Null only for an instance made by makeEmptyPlaylist.
	 */
	private List<Music> mPlaylistMusic;
	/**
	 * One executor per playlist, so its query tasks run one at a time on the same thread.
	 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	
	// 空のプレイリストを元にインスタンス作成するためのもの
	private MusicPlaylist() {
		
	}
	
	// 新規にContentファイルから楽曲プレイリストを作成する場合のもの
	public MusicPlaylist(Context context, PlayContentEx content) {
		// Starts as an empty list, so if the query times out the playlist is empty rather than
		// null.
		mPlaylistMusic = new ArrayList<Music>();
		setPlaylist(context, content);
	}

	// プレイリストが未設定の状態で生成する場合用にstaticのファクトリーメソッドを作成
	public static MusicPlaylist makeEmptyPlaylist() {
		return new MusicPlaylist();
	};
	
	public void addMusic(Music music) {
		if (mPlaylistMusic == null) {
			mPlaylistMusic = new ArrayList<Music>();
		}
		mPlaylistMusic.add(music);
	}
	
	public List<Music> getPlayingList() {
		return mPlaylistMusic;
	}

	// PlayContentExからプレイリストを再設定する
	public void setPlaylist(Context context, PlayContentEx content) {
		// The query branch blocks the calling thread until the task finishes or the wait times
		// out.
		if (content.isQueryAccess()) {
			// Count of one, released by the completion callback.
			CountDownLatch ct = new CountDownLatch(1);
			// Hands the list from the executor thread to the waiting thread.
			final AtomicReference<List<Music>> result = new AtomicReference<List<Music>>();
			PlaylistTask task = new PlaylistTask(context, content.queryParameter, content.loaderResult,
					content.orderList, new PlaylistTask.OnCompleteMusicListener() {
				@Override
				public void complete(List<Music> music) {
					// Runs on the executor thread and hands the task's list over without copying.
					result.set(music);
					ct.countDown();
				}
			});
			
			mExecutor.execute(task);
			// After 10 seconds the current list is kept, and a late callback does not replace it.
			try {
				// 最大10秒まで作成完了を待つ
				if (ct.await(10, TimeUnit.SECONDS)) {
					// Replaced only when the latch was released in time; on timeout the list is
					// unchanged.
					mPlaylistMusic = result.get();
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag so callers further up can still see it; the list is
				// unchanged.
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
		} else {
			List<Music> list = content.createMusicListNonQuery();
			// プレイリストの情報からもう一度再設定する (再生できないものを除外する)
			List<Music> newList = new ArrayList<>(list.size());
			// Keeps source order and drops songs the device can't play.
			for (int i = 0; i < list.size(); i++) {
				Music music = list.get(i);
				// 再生可能であれば再生リストに追加
				if (NePlayerUtil.canPlaySamplingRate(context,
						music.getSamplingrate(), music.getBit(), music.getFormatType(),
						NePlayerUtil.CanPlayOption.fromMusic(music))) {
					newList.add(music);
				}
			}
			
			mPlaylistMusic = newList;
		}
	}
	
	// クエリから再生リストを取得するクラス
	private static class PlaylistTask implements Runnable {

		private Context mContext;
		private QueryParameter mQueryParameter;
		private MusicLoaderResultBase mLoaderResult;
		private int[] mPositionList;

		private OnCompleteMusicListener mOnCompleteMusicListener;

		public PlaylistTask(Context context, QueryParameter param, MusicLoaderResultBase loaderResult, int[] positionList,
				OnCompleteMusicListener listener) {
			mContext = context;
			mQueryParameter = param;
			mLoaderResult = loaderResult;
			mOnCompleteMusicListener = listener;
			mPositionList = positionList;
		}

		@Override
		public void run() {
			// 再生リストを再取得
			List<Music> list = mQueryParameter.getDataList(mContext.getContentResolver(), mLoaderResult);
			
			// MusicのPositionListから対応する再生リストの再設定を行う
			boolean isMusicIndexSet = false;
			if (mPositionList != null) {
				// The position list is used only when its length equals the query result size. For
				// example, 3 songs with positions {2,0,1} are taken in the order 2, 0, 1 before
				// filtering. A null list or one of any other length falls back to query order.
				if (mPositionList.length == list.size()) {
					isMusicIndexSet = true;
				}
			}
			
			List<Music> ret = new ArrayList<>(list.size());
			if (isMusicIndexSet) {
				for (int i = 0; i < mPositionList.length; i++) {
					// Each entry must be a valid index into the query result.
					Music music = list.get(mPositionList[i]);
					// 再生可能であれば再生リストに追加
					if (NePlayerUtil.canPlaySamplingRate(mContext,
							music.getSamplingrate(), music.getBit(), music.getFormatType(),
							NePlayerUtil.CanPlayOption.fromMusic(music))) {
						ret.add(music);
					}
				}
			} else {
				for (int i = 0; i < list.size(); i++) {
					Music music = list.get(i);
					// 再生できない楽曲は再生前に除外
					if (NePlayerUtil.canPlaySamplingRate(mContext,
							music.getSamplingrate(), music.getBit(), music.getFormatType(),
							NePlayerUtil.CanPlayOption.fromMusic(music))) {
						ret.add(music);
					}
				}
			}
			
			// With no listener set, the result is dropped.
			if (mOnCompleteMusicListener != null) {
				mOnCompleteMusicListener.complete(ret);
			}
		}

		public interface OnCompleteMusicListener {
			void complete(List<Music> newMusic);
		}
	};
	
	// 再生プレイリストを入れ替える場合に使用する
	public void updateMusicList(List<Music> list) {
		// clear and addAll keep the same list object, so a reference obtained earlier from
		// getPlayingList sees the new contents.
		if (mPlaylistMusic == null) {
			mPlaylistMusic = new ArrayList<Music>();
		}
		mPlaylistMusic.clear();
		mPlaylistMusic.addAll(list);
	}

}
