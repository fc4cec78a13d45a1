/*
 * Tracks which Apple Music song is playing, so list rows can mark it, and refreshes the current
 * list when that changes. The constructor connects a MediaBrowserHelper to MusicService3. On every
 * metadata change it reads the current track from the application's spectrum analyzer. It stores
 * that track's id, or -1 when nothing plays or the track is not Apple Music. isPlaying compares a
 * SongData with the stored id, and setCurrentAdapter picks which adapter gets refreshed.
 */
package jp.co.zenratix.neplayer.applemusic.api;

import android.content.Context;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import java.lang.ref.WeakReference;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.applemusic.adapter.CommonDataBindingAdapter;
import jp.co.zenratix.neplayer.applemusic.api.models.song.SongData;
import jp.co.zenratix.neplayer.music.MediaBrowserHelper;
import jp.co.zenratix.neplayer.music.MusicService3;
import jp.co.zenratix.neplayer.util.AppleMusicUtil;
import jp.co.zenratix.neplayer.util.ApplePlayContentBuilder;
import jp.co.zenratix.neplayer.util.Music;

public class AppleSoundWaveHelper {
    private static AppleSoundWaveHelper instance;

    private MediaBrowserHelper mMediaBrowserHelper;

    /**
     * -1 marks "no Apple Music track"; isPlaying treats any id of zero or less as not playing.
     */
    private long mSongPlayingId = -1;

    private Context mAppContext;

    private Handler mMainThreadHandler;

    /**
     * Weak, so the singleton does not keep a closed screen's adapter alive; a cleared reference
     * simply skips the refresh.
     */
    private WeakReference<CommonDataBindingAdapter> mAdapterWeakReference;

    private AppleSoundWaveHelper(Context context) {
        mAppContext = context.getApplicationContext();
        // Main-looper handler used to run adapter refreshes on the UI thread, since the media
        // callback may arrive on another thread.
        mMainThreadHandler = new Handler(context.getMainLooper());
        mMediaBrowserHelper = new MediaBrowserHelper(mAppContext, MusicService3.class);

        mMediaBrowserHelper.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onMetadataChanged(final MediaMetadataCompat metadata) {
                // The cast requires the application context to be a NePlayerApplication.
                Music currentMusic =
                        ((NePlayerApplication) mAppContext).getSpectrumAnalyzer().getCurrentMusic();
                long previousSongId = mSongPlayingId;
                if (currentMusic == null) {
                    mSongPlayingId = -1;
                } else {
                    boolean isAppleMusic = currentMusic.getUrl() != null &&
                            AppleMusicUtil.getDefault().isAppleMusicURL(currentMusic.getUrl());
                    mSongPlayingId = isAppleMusic ? currentMusic.getID() : -1;
                }

                final CommonDataBindingAdapter adapter =
                        mAdapterWeakReference != null ? mAdapterWeakReference.get() : null;

                // Only a change of id triggers a refresh, so repeated metadata for the same track
                // does not redraw the list.
                if (adapter != null && previousSongId != mSongPlayingId) {
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    public static synchronized AppleSoundWaveHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppleSoundWaveHelper(context);
        }
        return instance;
    }

    public boolean isPlaying(SongData songData) {
        if (songData == null) {
            return false;
        }
        // Maps the SongData's id through AppleIdManager so it can be compared with the stored
        // playing id.
        long currentSongId = ApplePlayContentBuilder.AppleIdManager.retrieveAppIdFromAppleId(songData.id);
        return mSongPlayingId > 0 && (mSongPlayingId == currentSongId);
    }

    public void setCurrentAdapter(CommonDataBindingAdapter adapter) {
        if (adapter != null) {
            // Replaces any earlier adapter; a null argument is ignored and leaves the previous one
            // in place. Starting the browser here lets metadata callbacks refresh the new list.
            mAdapterWeakReference = new WeakReference<>(adapter);
            mMediaBrowserHelper.onStart();
        }
    }

    /**
     * startListening and stopListening forward to the browser helper's onStart and onStop.
     */
    public void startListening() {
        mMediaBrowserHelper.onStart();
    }

    public void stopListening() {
        mMediaBrowserHelper.onStop();
    }
}
