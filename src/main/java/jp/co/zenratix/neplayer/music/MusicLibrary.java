/*
 * Holds the single app-wide playing list and a URL-keyed map of its songs, and serves them as
 * MediaBrowserCompat items, metadata and session queue items. Song details come from
 * MusicInfoStore, an LRU cache of up to 100 MusicInfo entries keyed by URL that builds missing
 * entries on demand. updatePlaylist, updateNextMusicList and addMusic replace or extend the
 * playlist, add its songs to the map, then notify the registered listeners. updateMusic and the
 * content observer refresh one song, drop its cached MusicInfo, rebuild it and notify listeners.
 * registerMusicChange has to run before unregisterMusicChange so that the observer field is set.
 */
package jp.co.zenratix.neplayer.music;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.collection.LruCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.PlayContentEx;

// アプリ内で保持する再生リストの情報をMediaBrowserCompatの形式で提供する
public class MusicLibrary {
	/**
	 * Listeners are called in registration order, on whichever thread runs the update method that
	 * notifies them.
	 */
	private List<OnUpdateLibraryListener> mListeners = new ArrayList<>();
	private MyContentObserver mContentObserver = null;

	/**
	 * Created eagerly when the class loads; the constructor is private, so getInstance is the only
	 * way to reach it.
	 */
	private static MusicLibrary smInstance = new MusicLibrary();

	public static MusicLibrary getInstance() {
		return smInstance;
	}

	// URLをキーにした再生リスト内の楽曲
	private TreeMap<String, Music> mMusicMap = new TreeMap<>();
    /**
     * Starts with a null song list, which getMediaItems treats as an empty playlist.
     */
    private MusicPlaylist mPlaylist = MusicPlaylist.makeEmptyPlaylist();
    
    // 再生中の再生リストの楽曲情報を保持する (基本的にMusicLibraryが保持しているmMusicMap内のMusicと一致するようにしておく)
    private MusicInfoStore mMusicInfoStore = new MusicInfoStore();

    public void registerMusicChange(Context context){
        // The observer's onChange is posted to the main looper thread, and notifyDescendants is
        // true, so per-song URIs under the audio content URI are delivered.
        mContentObserver = new MyContentObserver(context, new Handler(Looper.getMainLooper()));
        context.getContentResolver().registerContentObserver(NeMediaStore.Audio.CONTENT_URI, true, mContentObserver);
    }

    public void unregisterMusicChange(Context context){
        context.getContentResolver().unregisterContentObserver(mContentObserver);
    }
	
	private MusicLibrary() {
		
	}

	/**
	 * Passes true to the store, which affects the MusicInfo only on a cache miss. The store
	 * returns null only for a null Music, so a song whose file can't be read still yields an item
	 * built from a default MusicInfo.
	 */
	private MediaBrowserCompat.MediaItem getMediaItem(Context context, Music music) {
		MusicInfo musicinfo = mMusicInfoStore.getMusicInfo(context, music, true);
		// musicinfoが取れなかった場合は、再生できない楽曲と判断
		if (musicinfo != null) {
			MediaMetadataCompat mmc = MediaCompatHelper.musicToMediaMetaData(musicinfo);
			MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(mmc.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
			return item;
		} else {
			return null;
		}
	}
	
	
	/**
	 * Keeps one entry per playlist song, in playlist order, so list indexes match playlist
	 * positions.
	 */
	List<MediaBrowserCompat.MediaItem> getMediaItems(Context context) {
		List<Music> list = mPlaylist.getPlayingList();
		if (list == null) {
			return new ArrayList<>();
		}
		
		List<MediaBrowserCompat.MediaItem> ret = new ArrayList<>(list.size());
		for (Music music: list) {
			MediaBrowserCompat.MediaItem item = getMediaItem(context, music);
			// 楽曲が無い場合(nullの場合)も除外せず、nullのまま追加しておく
			ret.add(item);
		}
		return ret;
	}

	MediaMetadataCompat getMetadata(Context context, String mediaId) {
		// An unknown mediaId gives a null Music, the store returns null for it, and the ID-only
		// fallback below is used.
		Music music = getMusic(mediaId);
		MusicInfo info = mMusicInfoStore.getMusicInfo(context, music, false);
		if (info != null) {
			return MediaCompatHelper.musicToMediaMetaData(info);
		}
		else {
			// 曲が存在しないため、mediaIdだけの空メタデータを返す
			return new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId).build();
		}
	}
	
	// IDからMusicオブジェクトの取得
	Music getMusic(String mediaId) {
		// The media ID is the song URL, the same key that setupMusicMap and MediaCompatHelper use.
		return mMusicMap.get(mediaId);
	}
	
	// IDからMusicInfoの取得
	MusicInfo getMusicInfo(Context context, String mediaId) {
		Music music = getMusic(mediaId);
		if (music == null) {
			// 見つからない
			return null;
		}
		
		return mMusicInfoStore.getMusicInfo(context, music, false);
	}

	// MetadataからMusicInfoの取得
	public MusicInfo getMusicInfoFromMetaData(Context context, MediaMetadataCompat metaData) {
		String mediaId = metaData.getDescription().getMediaId();
		return getMusicInfo(context, mediaId);
	}

	// MusicからMusicInfoの取得
	public MusicInfo getMusicInfoFromMusic(Context context, Music music) {
		String mediaId = music.getUrl();
		return getMusicInfo(context, mediaId);
	}

	/**
	 * The queue ID is computed the same way as in getQueueList.
	 */
	MediaSessionCompat.QueueItem getQueueItemFromMusic(Context context, Music music) {
		MediaBrowserCompat.MediaItem item = getMediaItem(context, music);
		if (item == null) {
			return null;
		}
		
		MediaDescriptionCompat desc = item.getDescription();
		// QueueのIdは、Descriptionのhashcodeをそのまま使う
		return new MediaSessionCompat.QueueItem(desc, desc.hashCode());
	}

	List<MediaSessionCompat.QueueItem> getQueueList(Context context) {
		// Built from getMediaItems, so queue order follows playlist order.
		List<MediaBrowserCompat.MediaItem> mitem = getMediaItems(context);
		List<MediaSessionCompat.QueueItem> ret = new ArrayList<>(mitem.size());
		
		for (MediaBrowserCompat.MediaItem item: mitem) {
			MediaDescriptionCompat desc = item.getDescription();
			// QueueのIdは、Descriptionのhashcodeをそのまま使う
			ret.add(new MediaSessionCompat.QueueItem(desc, desc.hashCode()));
		}

		return ret;
	}
	

	static class MediaCompatHelper {
		
		/**
		 * Uses the URL as the media ID, so getMusicInfoFromMetaData can find the song in mMusicMap
		 * again. The album art URL fills both the art and the display icon keys.
		 */
		public static MediaMetadataCompat musicToMediaMetaData(MusicInfo musicInfo) {
			MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();
            metaData.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, musicInfo.getUrl());
			metaData.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, musicInfo.getAlbum());
			metaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, musicInfo.getArtist());
			metaData.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, musicInfo.getTimeLength());
			metaData.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, musicInfo.getAlbumArtUrl());
			metaData.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, musicInfo.getAlbumArtUrl());
            metaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE, musicInfo.getTitle());
			
			MediaMetadataCompat metaDataCompat = metaData.build();
			return metaDataCompat;
		}
	}

	public void updateMusic(Context context, String oldUrl, Music music) {
        // The entry under oldUrl is replaced by one under music.getUrl(), where the cache is
        // refreshed too.
        mMusicMap.remove(oldUrl);
        mMusicMap.put(music.getUrl(), music);

		// music has already been dereferenced above, so this call gets a non-null Music. Only the
		// new URL's cache entry is rebuilt; an entry under oldUrl stays until the LRU evicts it.
		MusicInfo musicInfo = mMusicInfoStore.getMusicInfoIgnoreCache(context, music);
		notifyChangeMusicInfo(musicInfo);
	}

	void addUpdateListener(OnUpdateLibraryListener listener) {
		mListeners.add(listener);
	}

	void removeUpdateListener(OnUpdateLibraryListener listener) {
		// Removes the first listener equal to the argument; nothing happens when it isn't
		// registered.
		mListeners.remove(listener);
	}
	
	private void notifyChangeOrder() {
		for (OnUpdateLibraryListener l: mListeners) {
			l.onChangeOrder(this);
		}
	}
	
	private void notifyChangeMusicInfo(MusicInfo musicInfo) {
		for (OnUpdateLibraryListener l: mListeners) {
			l.onUpdateMusicInfo(this, musicInfo);
		}
	}
	
	private void notifyUpdate() {
		for (OnUpdateLibraryListener l: mListeners) {
			l.onUpdateAll(this);
		}
	}
	
	/**
	 * Each listener gets onAddMusic for the song that was added.
	 */
	private void notifyUpdateMusic(Music music) {
		for (OnUpdateLibraryListener l: mListeners) {
			l.onAddMusic(this, music);
		}
	}

	// DBなどで楽曲情報が変更された際に、現在のMusicLibraryに存在するMetaDataを更新する
	private class MyContentObserver extends ContentObserver {
		private Context mContext;
		
		public MyContentObserver(Context context, Handler handler) {
			super(handler);
			
			mContext = context;
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);

			String lastpath = uri.getLastPathSegment();
			
			// ルートパスの場合は無視
			if (NeMediaStore.Audio.CONTENT_URI.equals(uri)) {
				return;
			}

			// 未設定の場合も戻る
			if (mMusicMap.isEmpty()) {
				return;
			}

			try {
				// Returns -1 when the URI has no path segment; a last segment that isn't a number
				// throws NumberFormatException, which is caught below.
				long id = ContentUris.parseId(uri);
				if (id != -1) {
					// Only songs whose URL is already in the map are refreshed; changes to other
					// rows are ignored.
					Music music = MusicList.createMusicWithId(mContext, id);
					// 同じURLのmusicがあるかどうかを検索
					if (music != null && mMusicMap.containsKey(music.getUrl())) {
						// MusicLibraryのMap情報を更新
                        mMusicMap.put(music.getUrl(), music);
						
						// musicInfoも更新
						MusicInfo musicInfo = mMusicInfoStore.getMusicInfoIgnoreCache(mContext, music);
						
						// On a null result, the map is updated but no listener is told.
						if (musicInfo != null) {
							notifyChangeMusicInfo(musicInfo);
						}
					}
				}
			} catch (NumberFormatException e) {
				LogExt.printStackTrace(e);
			}
		}
	}

	// 楽曲情報を取得し、保持しておくクラス
	// 容量が多くなるため、一定数の楽曲分だけ保持して、それ以上の楽曲は都度取得するようにして割り切る
	static class MusicInfoStore {
		/**
		 * At most 100 MusicInfo objects are kept; a song evicted from the cache is rebuilt the
		 * next time it is asked for.
		 */
		private static final int MAX_CACHE_COUNT = 100;

		private LruCache<String, MusicInfo> mCache = new LruCache<>(MAX_CACHE_COUNT);
		
		// キャッシュにない曲のMusicInfoを作成する
		private static MusicInfo createMusicInfo(Context context, Music music, boolean z) {
			MusicInfo musicInfo = new MusicInfo();
			if (music == null) {
				return musicInfo;
			}
			
			Uri uri = Uri.parse(music.getUrl());
			File file = new File(music.getUrl());
			try {
				musicInfo = new MusicInfo(context, file, music, z);
			} catch (IOException e) {
				// 設定の情報にアクセスできない時に呼ばれることがある
				LogExt.printStackTrace(e);
			}
			return musicInfo;
		}

		// 指定のMusicを元にmusicInfoを取得する(必要に応じて取得する)
		synchronized public MusicInfo getMusicInfo(Context context, Music music, boolean z) {
			if (music == null) {
				return null;
			}
			String url = music.getUrl();
			MusicInfo musicInfo = mCache.get(url);
			if (musicInfo == null) {
				// キャッシュに見つからない曲の場合は作成する
				musicInfo = createMusicInfo(context, music, z);
				mCache.put(url, musicInfo);
			}
			return musicInfo;
		}

		// キャッシュを無視して、強制的に再取得して新しい情報に更新する
		synchronized public MusicInfo getMusicInfoIgnoreCache(Context context, Music music) {
			if (music == null) {
				return null;
			}
			
			// 強制的に削除した後で取得する
			mCache.remove(music.getUrl());
			return getMusicInfo(context, music, false);
		}

	}
	
	
	/**
	 * Callbacks from the content observer run on the main looper thread; the others run on the
	 * caller's thread.
	 */
	interface OnUpdateLibraryListener {
		void onUpdateAll(MusicLibrary library);
		// 順番を変更した時の要求
		void onChangeOrder(MusicLibrary library);
		// 楽曲情報を都度変更した場合の要求
		void onUpdateMusicInfo(MusicLibrary library, MusicInfo musicInfo);

		// MusicLibraryに楽曲を追加する
		void onAddMusic(MusicLibrary musicLibrary, Music music);
	}
	
	// 楽曲リストがインポートされた時やライブラリが再作成された時に再生リストを置き換える
	public void updatePlaylist(Context context, PlayContentEx ex) {
        // For query-based content the constructor can block this thread for up to 10 seconds.
        mPlaylist = new MusicPlaylist(context, ex);
		
		// Entries are only added, so songs from earlier playlists stay in the map and can still be
		// resolved by URL.
		setupMusicMap(mPlaylist.getPlayingList());

		// 作り終わったら通知を投げる
		notifyUpdate();
	}
	
	public void updateNextMusicList(List<Music> nextList) {
		// Copies nextList into the playlist's list, creating that list if the playlist was empty.
		mPlaylist.updateMusicList(nextList);

		// idからメタデータ取得するためのMapも一緒に更新
		setupMusicMap(mPlaylist.getPlayingList());
		
		// 一応、更新完了の通知も投げる
		notifyChangeOrder();
	}
	
	// 楽曲追加時にidと楽曲の対応Mapを更新
	private void setupMusicMap(List<Music> playList) {
		// Musicから情報を参照するためのMap作成
		for (Music music: playList) {
			mMusicMap.put(music.getUrl(), music);
		}
	}
	
	// 再生リストに楽曲を追加する
	public void addMusic(Music music) {
		// Appends to the end, creating the list if the playlist was empty; setupMusicMap then
		// re-puts every song.
		mPlaylist.addMusic(music);
		
		setupMusicMap(mPlaylist.getPlayingList());
		
		notifyUpdateMusic(music);
	}

}
