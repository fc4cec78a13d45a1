/*
 * Declares a deprecated audio player contract that has the same shape as Android's MediaPlayer:
 * set a data source, prepare, then start, pause, seek or stop. Three nested listener interfaces
 * report errors, finished seeks and finished playback. Times and durations are int milliseconds,
 * and setDataSource and prepare declare the checked IOException. It also exposes a user seek count
 * and a free tag object.
 */
package jp.co.zenratix.neplayer.music;

import java.io.IOException;

@Deprecated
public interface IAudioPlayer {
	public void start();
	public void pause();
	public void prepare() throws IllegalStateException, IOException;
	public void release();
	public void seekTo(int msec);
	public void setDataSource(String path) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;
	public void setVolume(float leftVolume, float rightVolume);
	public void stop();
	public int getDuration();
	public int getCurrentPosition();
	public boolean isPlaying();
	public void setLooping(boolean looping);
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener);
	public void setOnErrorListener(OnErrorListener listener);
	public void setOnCompletionListener(OnCompletionListener listener);
	public int getUserSeekCount();
	public Object getTag();
	public void setTag(Object tag);
	public String getDataSource();

	static interface OnErrorListener {
		public boolean onError(IAudioPlayer player, int what, int extra);
	}

	static interface OnSeekCompleteListener {
		public void onSeekComplete(IAudioPlayer player);
	}

	static interface OnCompletionListener {
		public void onCompletion(IAudioPlayer player);
	}

}
