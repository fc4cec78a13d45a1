/*
 * Wraps one android.media.MediaPlayer behind IAudioPlayer and passes most calls straight through.
 * Its seek, error and completion callbacks are passed on to the IAudioPlayer listeners, with this
 * wrapper as the source. It also keeps the data source string, a count of seekTo calls since the
 * last prepare, and a caller-owned tag. Callers must follow MediaPlayer's own call order
 * (setDataSource, prepare, start).
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import jp.co.zenratix.neplayer.debug.LogExt;

/**
 * Android標準のオーディオプレイヤー
 *
 */
@Deprecated
public class AndroidAudioPlayer implements IAudioPlayer {

	/**
	 * Listener fields are read each time a callback fires, so a listener set after construction
	 * still takes effect; a null listener means the event is only logged.
	 */
	private OnCompletionListener mOnCompletionListener;
	private android.media.MediaPlayer mPlayer;
	private OnErrorListener mOnErrorListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
	private String mDataSource = "";
	/**
	 * Reset by prepare; after prepare, seekTo(1000) and seekTo(2000), getUserSeekCount returns 2.
	 */
	private int mSeekCount = 0;
	private Object mTag = null;

	public AndroidAudioPlayer(Context currentContext) {
		mPlayer = new android.media.MediaPlayer();

		mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				LogExt.d("AndroidAudioPlayer", "onSeekComplete");
                if (mOnSeekCompleteListener != null) {
                	mOnSeekCompleteListener.onSeekComplete(AndroidAudioPlayer.this);
                }
			}
		});
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogExt.d("AndroidAudioPlayer", "onError");
				// With no listener this returns false, and by MediaPlayer's contract the platform
				// then calls the completion listener.
				if (mOnErrorListener != null) {
					return mOnErrorListener.onError(AndroidAudioPlayer.this, what, extra);
				} else {
				return false;
			}
		}
		});
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LogExt.d("AndroidAudioPlayer", "onCompletion");
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(AndroidAudioPlayer.this);
				}
			}
		});
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
					LogExt.d("AndroidAudioPlayer", "onInfo what=" + what + " what=" + what);
                return false;
			}
		});
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				LogExt.d("AndroidAudioPlayer", "onPrepared");
			}
		});

		// The stream type is set while the player is still idle, before any data source is set or
		// prepared.
		mPlayer.reset();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void pause() {
		mPlayer.pause();
	}

	@Override
	public void seekTo(int pos) {
		// Incremented before the call, so a seekTo that throws is still counted.
		mSeekCount++;
		mPlayer.seekTo(pos);
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		mPlayer.setVolume(leftVolume, rightVolume);
	}

	@Override
	public void setDataSource(String dataSource) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		mPlayer.setDataSource(dataSource);
		// Stored only after the player accepts the source, so a throwing call keeps the previous
		// value.
		mDataSource = dataSource;
	}

	public void setNextAudioPlayer(IAudioPlayer nextPlayer) {
		// Null clears the chained next player; any IAudioPlayer that is not an AndroidAudioPlayer
		// is ignored without error, since only a raw MediaPlayer can be chained.
		if (nextPlayer == null) {
			mPlayer.setNextMediaPlayer(null);
		} else if (nextPlayer instanceof AndroidAudioPlayer){
			mPlayer.setNextMediaPlayer(((AndroidAudioPlayer) nextPlayer).mPlayer);
		}
	}

	@Override
	public boolean isPlaying() {
		return mPlayer.isPlaying();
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
	public void release() {
		// After this the wrapped MediaPlayer is unusable, and getDataSource returns an empty
		// string.
		mDataSource = "";
		mPlayer.release();
	}

	@Override
	public void stop() {
		mPlayer.stop();
	}

	@Override
	public void prepare() throws IllegalStateException, IOException {
		mSeekCount = 0;
		mPlayer.prepare();
	}

	@Override
	public int getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	@Override
	public String getDataSource() {
		return mDataSource;
	}

	@Override
	public int getDuration() {
		return mPlayer.getDuration();
	}

	@Override
	public int getUserSeekCount() {
		return mSeekCount;
	}

	@Override
	public void setLooping(boolean isLoop) {
		mPlayer.setLooping(isLoop);
	}

	@Override
	public void start() {
		mPlayer.start();
	}

	@Override
	public void setTag(Object tag) {
		mTag = tag;
	}

	@Override
	public Object getTag() {
		return mTag;
	}
}
