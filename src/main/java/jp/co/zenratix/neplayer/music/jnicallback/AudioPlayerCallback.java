/*
 * Relays the native player's completion, error and seek-complete events. Each override first calls
 * the superclass method, then passes the same arguments to the listener if there is one.
 */
package jp.co.zenratix.neplayer.music.jnicallback;

import jp.co.zenratix.neplayer.music.gen.IAudioPlayerCallback;

public class AudioPlayerCallback extends IAudioPlayerCallback {
	/**
	 * May be null; events then reach only the superclass.
	 */
	private AudioPlayerCallbackListener mListener;

	public AudioPlayerCallback(AudioPlayerCallbackListener listener) {
		super();
		mListener = listener;
	}

	@Override
	public void onCompletion() {
		super.onCompletion();
		if (mListener != null) {
			mListener.onCompletion();
		}
	}

	@Override
	public void onError(int what) {
		super.onError(what);
		if (mListener != null) {
			mListener.onError(what);
		}
	}

	@Override
	public void onSeekComplete(int position) {
		super.onSeekComplete(position);
		if (mListener != null) {
			mListener.onSeekComplete(position);
		}
	}

	public interface AudioPlayerCallbackListener {
		public void onSeekComplete(int position);

		public void onError(int what);

		public void onCompletion();
	}
}
