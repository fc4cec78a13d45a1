/*
 * Exposes the shared Spotify audio manager as an NeMediaSource with a reference count. open sets
 * up the manager with the Config stored by setConfig when it is uninitialized, and each open or
 * reuseSource adds a reference. close drops a reference and closes the manager when the count
 * reaches zero. Reads, seeks and position queries pass straight to the manager.
 */
package jp.co.zenratix.nespotifylibrary;

import com.spotify.sdk.android.player.Config;

import java.io.IOException;

import jp.co.zenratix.player.NeAudioBuffer;
import jp.co.zenratix.player.NeAudioFormat;
import jp.co.zenratix.player.NeMediaSource;

public class NeSpotifyMediaSource implements NeMediaSource {
    private static final String TAG = NeSpotifyMediaSource.class.getSimpleName();
    private static final boolean DLOG = false;
    private static NeSpotifyMediaSource smMediaSource = new NeSpotifyMediaSource();

    private Config mConfig;
    /**
     * Counts open and reuseSource calls not yet matched by a close.
     */
    private int mRefCount = 0;
    private NeSpotifyAudioManager mSpotifyAudioManager = NeSpotifyAudioManager.getInstance();

    public static NeSpotifyMediaSource sharedSource() {
        return smMediaSource;
    }

    public void addCallback(NeSpotifyAudioManager.PlaybackCallback playbackCallback) {
        mSpotifyAudioManager.addCallback(playbackCallback);
    }

    public void addUri(String fileUri) {
        mSpotifyAudioManager.addUrl(fileUri);
    }

    @Override
    public void close() throws IOException {
        // Extra closes at zero are ignored rather than taking the count negative.
        if (mRefCount == 0) {
            return;
        }
        mRefCount--;
        if (mRefCount == 0) {
            mSpotifyAudioManager.close();
        }
    }

    public NeAudioFormat decodeFormat() {
        return mSpotifyAudioManager.decodeFormat();
    }

    public Config getConfig() {
        return mConfig;
    }

    @Override
    public long getPosition() throws IOException {
        // Reports frames handed to readers, not bytes.
        return mSpotifyAudioManager.getPositionFrames();
    }

    public long getPositionMs() {
        return mSpotifyAudioManager.getPositionMs();
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long length() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void open() throws IOException {
        if (mSpotifyAudioManager.getState() == NeSpotifyAudioManager.STATE_UNINITIALIZE) {
            // setConfig must come first; while the manager is initializing or ready, open only
            // adds a reference.
            mSpotifyAudioManager.setup(getConfig());
        }
        mRefCount++;
    }

    @Override
    public int read(byte[] buffer, int offset, int size) throws IOException {
        int readSize = mSpotifyAudioManager.read(buffer, offset, size);
        return readSize;
    }

    public int readBuffer(NeAudioBuffer buffer) {
        return mSpotifyAudioManager.readBuffer(buffer);
    }

    public void removeCallback(NeSpotifyAudioManager.PlaybackCallback playbackCallback) {
        mSpotifyAudioManager.removeCallback(playbackCallback);
    }

    @Override
    public NeMediaSource reuseSource() {
        // Always hands back the shared instance, whichever object it is called on, so each reuse
        // needs its own close.
        NeSpotifyMediaSource source = sharedSource();
        source.mRefCount++;
        return source;
    }

    @Override
    public void seek(long position, int seekMode) throws IOException {
        switch (seekMode) {
            // Mode 0 passes position on as milliseconds; modes 1 and 2 throw, and any other mode
            // seeks to 0.
            case 0: {
                break;
            }
            case 1: {
                throw new UnsupportedOperationException();
            }
            case 2: {
                throw new UnsupportedOperationException();
            }
            default: {
                position = 0;
                break;
            }
        }
        mSpotifyAudioManager.seekTo(position);
    }

    public void setConfig(Config config) {
        mConfig = config;
    }

    public void setLooping(boolean loop) {
        mSpotifyAudioManager.setLooping(loop);
    }

    public void startUri(String fileUri) {
        mSpotifyAudioManager.playUrl(fileUri);
    }
}
