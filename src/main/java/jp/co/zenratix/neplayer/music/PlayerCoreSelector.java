/*
 * Chooses which playback engine should play a track and builds the matching PlayerCoreAdapter.
 * Both public entry points first run analyze, which sorts the track into Apple Music, Spotify, OS
 * media player or the default engine and picks the URL to play. That result then goes to
 * createPlayerCoreAdapter, which builds the adapter and reports it through an
 * AdapterInitializeListener. Results and failures reach the caller only through the Callback, not
 * as return values. nextPlayer differs from createPlayer by keeping the current adapter when its
 * type already matches.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.co.zenratix.neplayer.applemusic.api.models.PlayParams;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.util.AppleMusicUtil;
import jp.co.zenratix.neplayer.util.Music;

public class PlayerCoreSelector {
    private final Context mContext;
    /**
     * Passed unchanged into every adapter this class creates, so playback events from any engine
     * reach the same listener.
     */
    private final PlayerCoreAdapter.EventListener mEventListener;
    private final Handler mHandler;

    public PlayerCoreSelector(final Context context, final PlayerCoreAdapter.EventListener eventListener) {
        mContext = context;
        mEventListener = eventListener;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 音源の解析
     * @param currentMusic
     * @param setting
     * @param callback
     */
    private void analyze(final Music currentMusic, final MediaPlayerSetting setting, final AnalyzeCallback callback) {
        // Apple Music tracks are accepted only if their URL yields play parameters and those
        // parameters yield a store id. If either step fails, onError gets an
        // IllegalArgumentException and no adapter is created.
        if (currentMusic.isAppleMusic()) {
            PlayParams params = AppleMusicUtil.getDefault().getPlayParameterFromAppleMusicUrl(currentMusic.getUrl());
            if (params == null) {
                callback.onError(new IllegalArgumentException("PlayParams not found."));
                return;
            }
            String playable = AppleMusicUtil.getDefault().getStoreId(params);
            if (playable == null) {
                callback.onError(new IllegalArgumentException("SongList not playable."));
            } else {
                // The store id only serves as a playability check; the original track URL, not the
                // id, is passed on as the playback URL.
                callback.onCompleted(PlayerCoreType.APPLE, currentMusic.getUrl(), currentMusic);
            }
        } else if(SpotifyUtils.isSpotifyURL(currentMusic.getUrl())) {
            // For Spotify the album URL wins when present, so a track that has both URLs is played
            // through its album URL.
            if(currentMusic.getAlbumUrl() != null) {
                callback.onCompleted(PlayerCoreType.SPOTIFY, currentMusic.getAlbumUrl(), currentMusic);
            } else {
                callback.onCompleted(PlayerCoreType.SPOTIFY, currentMusic.getUrl(), currentMusic);
            }
        } else {
            // Any other source goes to the OS media player only when the setting asks for it;
            // otherwise it falls to the DEFAULT engine.
            if (setting.isMediaPlayerMode()) {
                // OSのメディアプレイヤー
                callback.onCompleted(PlayerCoreType.OSMEDIAPLAYER, currentMusic.getUrl(), currentMusic);
            } else {
                callback.onCompleted(PlayerCoreType.DEFAULT, currentMusic.getUrl(), currentMusic);
            }
        }
    }


    /**
     * 指定したPlayerCoreTypeに応じたオブジェクトを作成する
     * @param type
     * @param setting
     * @param listener
     */
    private void createPlayerCoreAdapter(final @PlayerCoreType int type, final MediaPlayerSetting setting, final PlayerCoreAdapter.AdapterInitializeListener listener) {
        LogExt.d("createPlayerCoreAdapter = " + type);
        PlayerCoreAdapter adapter = null;
        // Every branch except SPOTIFY calls listener.onCompleted before this method returns. The
        // Spotify adapter receives the listener and calls it itself once it has initialised, so
        // its completion or error may arrive later.
        switch(type) {
            case PlayerCoreType.APPLE:
                adapter = new AppleMusicPlayerCoreAdapter(mContext, setting, mEventListener);
                listener.onCompleted(adapter);
                break;

            case PlayerCoreType.SPOTIFY:
                // 初期化完了はlistenerへ通知される
                adapter = new SpotifyPlayerCoreAdapter(mContext, setting, mEventListener, listener);
                break;

            case PlayerCoreType.HTTP:
                adapter = new HttpMusicPlayerCoreAdapter(mContext, setting, mEventListener);
                listener.onCompleted(adapter);
                break;

            case PlayerCoreType.OSMEDIAPLAYER:
                adapter = new OSMediaPlayerCoreAdapter(mContext, setting, mEventListener);
                listener.onCompleted(adapter);
                break;

            case PlayerCoreType.DEFAULT:
            // Type values that match no case fall through to the default engine instead of
            // failing.
            default:
                adapter = new NeMediaCorePlayerAdapter(mContext, setting, mEventListener);
                listener.onCompleted(adapter);
                break;
        }
    }

    /**
     * 新しいPlayerCoreAdapterを作成する
     * @param currentMusic
     * @param setting
     * @param callback
     */
    public void createPlayer(final Music currentMusic, final MediaPlayerSetting setting, final Callback callback) {
        // createPlayer always reports a null old adapter, since there is no earlier engine to hand
        // back.
        analyze(currentMusic, setting, new AnalyzeCallback() {
            @Override
            public void onCompleted(int type, String playbackURL, Music music) {
                createPlayerCoreAdapter(type, setting, new PlayerCoreAdapter.AdapterInitializeListener() {
                    @Override
                    public void onCompleted(final PlayerCoreAdapter adapter) {
                        callback.onCompleted(adapter, null, playbackURL, music);
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        callback.onError(throwable);
                    }
                });
            }

            @Override
            public void onError(final Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    /**
     * 次の曲のPlayerCoreAdapterを用意する。現在と同じ種類ならそのまま使う
     * @param currentMusic
     * @param setting
     * @param currentAdapter
     * @param callback
     */
    public void nextPlayer(final Music currentMusic, final MediaPlayerSetting setting, final PlayerCoreAdapter currentAdapter, final Callback callback) {
        analyze(currentMusic, setting, new AnalyzeCallback() {
            @Override
            public void onCompleted(int type, String playbackURL, Music music) {
                // Reuse is decided only by type. When currentAdapter is non-null and getType
                // matches, the same object is passed as both the new and the old adapter, so
                // callers can compare the two references to see that no switch happened. A null
                // currentAdapter always leads to a fresh adapter.
                if (currentAdapter != null && currentAdapter.getType() == type) {
                    // 今と同じならそのまま
                    callback.onCompleted(currentAdapter, currentAdapter, playbackURL, music);
                } else {
                    // 違うなら、新しいPlayerCoreAdapterを作成する
                    createPlayerCoreAdapter(type, setting, new PlayerCoreAdapter.AdapterInitializeListener() {
                        @Override
                        public void onCompleted(final PlayerCoreAdapter adapter) {
                            // The replaced adapter is handed back as oldAdapter so the caller can
                            // release it; nothing here stops or closes it.
                            callback.onCompleted(adapter, currentAdapter, playbackURL, music);
                        }

                        @Override
                        public void onError(final Throwable throwable) {
                            callback.onError(throwable);
                        }
                    });
                }
            }

            @Override
            public void onError(final Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    /**
     * Internal result of analyze: the chosen PlayerCoreType value, the URL to play and the track
     * itself.
     */
    private interface AnalyzeCallback {
        void onCompleted(int type, String playbackURL, Music music);
        void onError(final Throwable throwable);
    }
    /**
     * adapter is the engine to use next and oldAdapter the one it replaces: null from
     * createPlayer, and the same object as adapter when nextPlayer keeps it.
     */
    interface Callback {
        void onCompleted(PlayerCoreAdapter adapter, PlayerCoreAdapter oldAdapter, String playbackURL, Music music);
        void onError(final Throwable throwable);
    }
}
