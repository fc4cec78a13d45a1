/*
 * Plays Spotify tracks through the `NeAudioDecoder` interface. `open` opens a
 * `NeSpotifyMediaSource` and registers this object as its playback callback. `prepare` then either
 * reports ready at once, when the source already has a format, or keeps the listener until a
 * callback arrives. Initialization and metadata callbacks post `onInitialized`, and error
 * callbacks post `onError`, both on the prepare handler; the listener is cleared after one
 * delivery. Decoding, position and seeking go to the source, while format and metadata come from
 * the `NeSpotifyAudioManager` singleton. `open` must come first, because the other methods
 * dereference `mSource`.
 */
package jp.co.zenratix.nespotifylibrary;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import jp.co.zenratix.player.NeAudioBuffer;
import jp.co.zenratix.player.NeAudioDecoder;
import jp.co.zenratix.player.NeAudioDecoderPrepareListener;
import jp.co.zenratix.player.NeAudioFormat;
import jp.co.zenratix.player.NeFFMpegUtil;
import jp.co.zenratix.player.NeMediaSource;
import jp.co.zenratix.player.NeMetaData;

public class NeSpotifyAudioDecoder implements NeAudioDecoder, NeSpotifyAudioManager.PlaybackCallback
{
    private static final String TAG = NeSpotifyAudioDecoder.class.getSimpleName();
    private static final boolean DLOG = false;

    /**
     * Spotify楽曲再生用のソースクラス
     */
    private NeSpotifyMediaSource mSource = null;

    /**
     * 初期化完了リスナ
     */
    private NeAudioDecoderPrepareListener mAudioDecoderPrepareListener = null;

    private Handler mInitializeHandler = null;


    static {
        // The native libraries load once, when the class is initialized, before any instance
        // exists.
        NeFFMpegUtil.loadLibraries();
    }


    /**
     * 初期化完了
     */
    private void sendInitialize()
    {
        // No listener is pending before prepare() sets mInitializeHandler.
        if (mInitializeHandler == null) {
            return;
        }
        // The runnable runs on the handler's thread and checks the listener there, because an
        // earlier post may already have consumed it; clearing it afterwards makes delivery
        // one-shot.
        mInitializeHandler.post(() -> {
            if (mAudioDecoderPrepareListener != null) {
                mAudioDecoderPrepareListener.onInitialized();
                mAudioDecoderPrepareListener = null;
            }
        });
    }

    /**
     * 初期化時エラーが起きた場合
     */
    private void sendInitializeError(int error)
    {
        if (mInitializeHandler == null) {
            return;
        }
        mInitializeHandler.post(() -> {
            if (mAudioDecoderPrepareListener != null) {
                // close() may already have released the source
                if (mSource != null) {
                    try {
                        // On an error the source is closed before the listener hears about it.
                        mSource.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mAudioDecoderPrepareListener.onError(error);
                mAudioDecoderPrepareListener = null;
            }
        });
    }

    @Override
    public void close() throws IOException {
        if(DLOG) Log.d(TAG, "close");
        if (mSource != null) {
            // A pending prepare listener gets -11. The posted runnable reads `mSource` when it
            // runs, so if `close` has already set it to null, the inner check skips a second
            // close.
            sendInitializeError(-11);
            // The callback is removed before closing, so later playback events no longer reach
            // this decoder.
            mSource.removeCallback(this);
            mSource.close();
            mSource = null;
        }
    }

    @Override
    public int decode(NeAudioBuffer buffer) {
        // Requires a successful `open`; `mSource` is null before it and after `close`.
        return mSource.readBuffer(buffer);
    }

    @Override
    public NeAudioFormat decodeFormat() {
        return NeSpotifyAudioManager.getInstance().decodeFormat();
    }

    @Override
    public long getDecodePosition() {
        return mSource.getPositionMs();
    }


    @Override
    public NeMediaSource getMediaSource() {
        return mSource;
    }

    @Override
    public NeMetaData getMetaData() {
        return NeSpotifyAudioManager.getInstance().getMetaData();
    }

    @Override
    public int open(NeMediaSource source)
    {
        if (DLOG) Log.d(TAG, "open");
        // A source of any other type throws rather than returning an error code.
        if (source instanceof NeSpotifyMediaSource == false)
        {
            throw new IllegalArgumentException();
        }

        try {
            // `mSource` is assigned only after `source.open()` succeeds, so a failed open returns
            // -1 and leaves the previous source in place.
            source.open();

            mSource = (NeSpotifyMediaSource) source;
            mSource.addCallback(this);
        } catch (Exception e) {
            return -1;
        }

        return 0;
    }

    @Override
    public void prepare(Handler handler, NeAudioDecoderPrepareListener listener) {
        if (DLOG) Log.d(TAG, "prepare");
        try
        {
            // A null handler falls back to the main looper for the later callbacks.
            mInitializeHandler = handler == null ? new Handler(Looper.getMainLooper()) : handler;

            // If the format is already known, the listener is called at once on the caller's
            // thread and is never stored.
            if (mSource.decodeFormat() != null) {
                listener.onInitialized();
            } else {
                mAudioDecoderPrepareListener = listener;
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a null `mSource` when `open` was not called, is reported as
            // -1 on the calling thread.
            listener.onError(-1);
        }
    }

    @Override
    public boolean seekTo(long positionMs) {
        boolean ret = false;
        try {
            // An `IOException` from the source makes this return false; any other exception
            // propagates.
            mSource.seek(positionMs, 0);
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onTrackChanged(String trackId, NeAudioFormat audioFormat) {
        if (DLOG) Log.d(TAG, "onTrackChanged");
        // do nothing
    }

    @Override
    public void onMetaDataChanged(String songName, NeMetaData metaData) {
        if (DLOG) Log.d(TAG, "onMetaDataChanged");
        // A metadata change also counts as completing initialization; once the listener is
        // consumed, this does nothing.
        sendInitialize();
    }

    @Override
    public void onInitialized() {
        if (DLOG) Log.d(TAG, "onInitialized");
        sendInitialize();
    }

    @Override
    public void onError(com.spotify.sdk.android.player.Error error) {
        if (DLOG) Log.d(TAG, "onError");
        // The error code given to the listener is the ordinal of the Spotify Error enum.
        sendInitializeError(error.ordinal());
    }
}
