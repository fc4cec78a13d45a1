/*
 * Offers delete and share actions for one song in a playlist and returns the choice as a
 * PlaylistSongDialogResult together with the Music passed to newInstance. makeUI attaches one
 * shared listener to whichever rows the layout contains. The listener ignores taps while the base
 * class's processing flag is set, sends the result, then closes the dialog and clears the flag.
 * Cancel closes without a result.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * プレイリストの曲ダイアログ
 */
public class PlaylistSongDialogFragment extends NPDialogFragment
{
	/**
	 * Receivers compare getSelectedMenu against these two values.
	 */
	public static final int SELECT_MENU_DELETE = 1;
	public static final int SELECT_MENU_SHARE = 2;

	/**
	 * PlaylistSongDialogFragmentオブジェクトを取得する。
	 *
	 * @param music 曲
	 * @return PlaylistSongDialogFragmentオブジェクトを返す。
	 */
	public static final PlaylistSongDialogFragment newInstance(Music music){
		final PlaylistSongDialogFragment fragment = new PlaylistSongDialogFragment();
		final Bundle args = new Bundle();
		args.putSerializable("mMusic", music);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * An immutable pair handed through sendResult, so the receiver gets both the action and the
	 * song it applies to.
	 */
	public static class PlaylistSongDialogResult {
		private Music mMusic;
		private int mSelectedMenu = 0;

		public PlaylistSongDialogResult(int selectedMenu, Music music){
			mSelectedMenu = selectedMenu;
			mMusic = music;
		}

		public Music getMusic(){
			return mMusic;
		}

		public int getSelectedMenu(){
			return mSelectedMenu;
		}
	};

	private LinearLayout linearLayoutDelete;
	private LinearLayout linearLayoutShare;
	private LinearLayout linearLayoutCancel;

	@Override
	public String getFragmentTag() {
		return PlaylistSongDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_dialog_playlist_song;
	}

	@Override
	protected double getHeightRate() {
		return 0.0;
	}

	@Override
	protected void makeUI(View view) {
		super.makeUI(view);

		// Missing rows are skipped, leaving those actions unavailable rather than causing a
		// failure.
		linearLayoutDelete = (LinearLayout) view.findViewById(R.id.linearLayoutDelete);
		if(linearLayoutDelete != null) {
			linearLayoutDelete.setOnClickListener(listenerClicked);
		}

		linearLayoutShare = (LinearLayout) view.findViewById(R.id.linearLayoutShare);
		if(linearLayoutShare != null) {
			linearLayoutShare.setOnClickListener(listenerClicked);
		}

		linearLayoutCancel = (LinearLayout) view.findViewById(R.id.linearLayoutCancel);
		if(linearLayoutCancel != null) {
			linearLayoutCancel.setOnClickListener(listenerClicked);
		}
	}

	private final View.OnClickListener listenerClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Repeat taps during handling are ignored; startProccess sets the flag that this
			// reads.
			if(isProcessing()) return;

			startProccess();

			// The song is deserialized from the "mMusic" argument that newInstance stored.
			final Music music = (Music) getArguments().getSerializable("mMusic");

			switch(v.getId()){
			case R.id.linearLayoutDelete:
				//削除する
				sendResult(3, new PlaylistSongDialogResult(SELECT_MENU_DELETE, music));

				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutShare:
				// シェアする
				sendResult(3, new PlaylistSongDialogResult(SELECT_MENU_SHARE, music));

				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutCancel:
				// Closes the dialog without reporting a choice.
				closeDialog();
				break;

			default:
				// Clears the flag for any unrecognized view so the dialog stays responsive.
				endProccess();
				break;
			}
		}
	};
}
