/*
 * Marks the playing song in Spotify song lists. A media browser connection to MusicService3
 * reports metadata and playback changes, and each change makes the adapter record the playing
 * Spotify track's ID and redraw. The connection is built in onCreate and started and stopped in
 * step with onStart and onStop. Subclasses supply the adapter through getBaseSonListAdapter.
 */
package jp.co.zenratix.neplayer.spotify.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.music.MediaBrowserHelper;
import jp.co.zenratix.neplayer.music.MusicService3;
import jp.co.zenratix.neplayer.spotify.view.adapter.SpotifyBaseSongListAdapter;
import jp.co.zenratix.neplayer.util.Music;

/**
 * 親クラス
 */
public abstract class SpotifyBaseSongListFragment extends SpotifyBaseFragment {
    private MediaBrowserHelper mMediaBrowserHelper;

    /**
     * Reads the playing Music from the application's spectrum analyzer, not from the metadata or
     * state handed to the callbacks.
     */
    private void showSongPlayingIndicator() {
        SpotifyBaseSongListAdapter adapter = getBaseSonListAdapter();
        Activity activity = getActivity();
        if( adapter == null || activity == null ){
            return;
        }

        // 再生中のミュージック(ID)を取得
        NePlayerApplication app = (NePlayerApplication) activity.getApplication();
        Music playingMusic = app.getSpectrumAnalyzer().getCurrentMusic();
        // Returns early when nothing is playing or the adapter already marks this ID, so repeated
        // callbacks for the same song cause no redraw.
        if( playingMusic == null ||
                adapter.getCurrentMusicId() == playingMusic.getID() ){
            return;
        }

        // Spotifyの曲のみ対象
        boolean spotifyMusic = false;
        String url = playingMusic.getUrl();
        if( url != null && url.startsWith("spotify:") ){
            spotifyMusic = true;
        }

        // IDを保存
        long ID = -1;
        // Any song whose url lacks the "spotify:" prefix stores -1, which clears the marker
        // without posting a redraw.
        if( spotifyMusic ){
            ID = playingMusic.getID();
        }
        adapter.setCurrentMusicId(ID);

        if( spotifyMusic ) {
            // The redraw is posted through runOnUiThread so that the adapter is refreshed on the
            // UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // アイコン表示更新
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * May return null before the subclass builds its adapter, and showSongPlayingIndicator then
     * does nothing.
     */
    public abstract SpotifyBaseSongListAdapter getBaseSonListAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMediaBrowserHelper = new MediaBrowserHelper(getContext(), MusicService3.class);
        mMediaBrowserHelper.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
                showSongPlayingIndicator();
            }

            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                super.onPlaybackStateChanged(state);
                showSongPlayingIndicator();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mMediaBrowserHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();
    }

}
