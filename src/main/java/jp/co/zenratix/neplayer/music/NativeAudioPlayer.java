/*
 * Adapts a native-backed NeAudioPlayer to the IAudioPlayer interface. The constructor builds
 * decoder and player callbacks, reads the device's output sample rate and buffer size, then
 * initializes the native player and attaches both callbacks. Control methods pass the native
 * result code to NeResultHelper, which may turn it into an exception. Completion and error events
 * are reposted to a Handler created in the constructor, while seek completion calls its listener
 * directly on the thread that delivers it. The class also tracks the last data source and a seek
 * count that prepare resets.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.music.gen.NeAudioPlayer;
import jp.co.zenratix.neplayer.music.jnicallback.AudioDecoderCallback;
import jp.co.zenratix.neplayer.music.jnicallback.AudioPlayerCallback;

@Deprecated
public class NativeAudioPlayer implements IAudioPlayer {

    private NeAudioPlayer mAudioPlayer;
    private AudioDecoderCallback mAudioDecoderCallback;
    private AudioPlayerCallback mAudioPlayerCallback;
    private String mDataSource;
    private int mSeekCount = 0;
    private Object mTag = null;

    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private Handler mHandler;
    private OnSeekCompleteListener mOnSeekCompleteListener;

    public NativeAudioPlayer(Context context) {
        mAudioDecoderCallback = new AudioDecoderCallback(context);
        mAudioPlayerCallback = new AudioPlayerCallback(new AudioPlayerCallback.AudioPlayerCallbackListener() {

            @Override
            public void onCompletion() {
                // Posting moves the listener call onto the handler's thread rather than the thread
                // the native callback arrives on.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(NativeAudioPlayer.this);

                        }
                    }

                });
            }

            @Override
            public void onError(final int what) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnErrorListener != null) {
                            // The native error code becomes the what argument, and extra is always
                            // passed as 0.
                            mOnErrorListener.onError(NativeAudioPlayer.this, what, 0);
                        }
                    }

                });
            }

            @Override
            public void onSeekComplete(int what) {
                try {
                    // The listener is read once into a local, so a concurrent change to the field
                    // between the null check and the call cannot make it null.
                    final OnSeekCompleteListener l = mOnSeekCompleteListener;
                    if (l != null) {
                        l.onSeekComplete(NativeAudioPlayer.this);
                    }
                } catch (Exception e) {
                    // Exceptions thrown by the listener are logged and swallowed, so they never
                    // propagate back into the callback caller.
                    LogExt.printStackTrace(e);
                }

            }
        });
        // A no-argument Handler binds to the constructing thread's Looper, so that thread must
        // have one. The callbacks only read mHandler when an event fires.
        mHandler = new Handler();

        int sampleRate = 0;
        int bufferSize = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            final String sampleRateStr = am.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
            final String framesPerBufferStr = am.getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
            // If the property is missing, the value stays 0 and 0 is passed to init.
            if (sampleRateStr != null) {
                sampleRate = Integer.parseInt(sampleRateStr, 10);
            }

            if (framesPerBufferStr != null) {
                bufferSize = Integer.parseInt(framesPerBufferStr, 10);
            }
        } else {
            sampleRate = 48000;
            // The minimum buffer size is in bytes, and a 16-bit stereo frame is 4 bytes, so
            // dividing by 4 gives frames. For example, 3840 bytes gives 960 frames.
            bufferSize = AudioTrack.getMinBufferSize(48000,
                    AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT) / 4;
        }
        mAudioPlayer = new NeAudioPlayer();
        mAudioPlayer.init(sampleRate, bufferSize);

        mAudioPlayer.setAudioDecoderCallback(mAudioDecoderCallback);
        mAudioPlayer.setAudioPlayerCallback(mAudioPlayerCallback);
    }

    /**
     * Intentionally empty: this player ignores a next-player chain.
     */
    public void setNextAudioPlayer(IAudioPlayer player) {
    }

    @Override
    public void start() {
        NeResultHelper.checkException(mAudioPlayer.play());
    }

    @Override
    public void stop() {
        // Stopping a player that is not playing is a no-op, so no native result is checked.
        if (mAudioPlayer.isPlaying()) {
            NeResultHelper.checkException(mAudioPlayer.stop());
        }
    }

    @Override
    public void pause() {
        NeResultHelper.checkException(mAudioPlayer.pause());
    }

    @Override
    public void setLooping(boolean looping) {
        NeResultHelper.checkException(mAudioPlayer.setLooping(looping));
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        NeResultHelper.checkException(mAudioPlayer.setVolume(leftVolume, rightVolume));
    }

    @Override
    public void release() {
        // After release, getDataSource returns an empty string rather than null.
        mDataSource = "";
        // The null check makes repeated release calls harmless.
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer.delete();
            mAudioPlayer = null;
        }
    }

    @Override
    public void setDataSource(String path) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        NeResultHelper.checkExceptionWithIO(mAudioPlayer.setDataSource(path));
        // The path is recorded only after the check returns, so if it throws, the previous path is
        // kept.
        mDataSource = path;
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        // Resets the count so getUserSeekCount reports seeks since the last prepare.
        mSeekCount = 0;
        NeResultHelper.checkExceptionWithIO(mAudioPlayer.prepare());
    }

    @Override
    public int getCurrentPosition() {
        return mAudioPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mAudioPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mAudioPlayer.isPlaying();
    }

    /**
     * シーク回数をカウントします。
     */
    @Override
    public void seekTo(int msec) {
        // The counter is incremented before the native call, so an attempt whose result check
        // throws is still counted.
        mSeekCount++;
        NeResultHelper.checkException(mAudioPlayer.seekTo(msec));
    }

    @Override
    public int getUserSeekCount() {
        return mSeekCount;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public Object getTag() {
        return mTag;
    }

    @Override
    public void setTag(Object tag) {
        mTag = tag;
    }


}
