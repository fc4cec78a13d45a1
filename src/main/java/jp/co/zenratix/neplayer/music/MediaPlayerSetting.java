package jp.co.zenratix.neplayer.music;

import jp.co.zenratix.player.NeEqualizerSettings;

/**
 * メディア再生設定の受け渡しを行うデータクラス
 * 
 */
public class MediaPlayerSetting {

	private MediaPlayerSetting() {
	}

	/**
	 * Copies every field from the builder. Later builder changes do not reach the built setting,
	 * except through the equalizer object, which is the same reference.
	 */
	private MediaPlayerSetting(Builder builder) {
		fade = builder.fade;
		looping = builder.looping;
		doPPlaying = builder.doPPlaying;
		maxDacSamplingrate = builder.maxDacSamplingrate;
		resamplingMode = builder.resamplingMode;
		LHDCBps = builder.LHDCBps;
		volume = builder.volume;
		equalizer = builder.equalizer;
		equalizerEnabled = builder.equalizerEnabled;

		repeatMode = builder.repeatMode;
		shuffleMode = builder.shuffleMode;
		
		mediaPlayerMode = builder.mediaPlayerMode;
	}

	/**
	 * The setters below change these fields in place, so a setting handed to other code can still
	 * change after build().
	 */
	private boolean fade;

	private boolean looping;

	private boolean doPPlaying;
	private int maxDacSamplingrate;
	private int resamplingMode;
	private int LHDCBps;
	private float volume;
	private NeEqualizerSettings equalizer;
	private boolean equalizerEnabled;
	
	private int repeatMode;
	private boolean shuffleMode;
	
	private boolean mediaPlayerMode;

	/**
	 * @return the equalizer
	 */
	public NeEqualizerSettings getEqualizer() {
		return equalizer;
	}

	/**
	 * @return the lHDCBps
	 */
	public int getLHDCBps() {
		return LHDCBps;
	}

	/**
	 * @return the maxDacSamplingrate
	 */
	public int getMaxDacSamplingrate() {
		return maxDacSamplingrate;
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	/**
	 * @return the resamplingMode
	 */
	public int getResamplingMode() {
		return resamplingMode;
	}

	/**
	 * @return the volume
	 */
	public float getVolume() {
		return volume;
	}

	/**
	 * @return the doPPlaying
	 */
	public boolean isDoPPlaying() {
		return doPPlaying;
	}

	/**
	 * @return the equalizerEnabled
	 */
	public boolean isEqualizerEnabled() {
		return equalizerEnabled;
	}

	/**
	 * @return the fade
	 */
	public boolean isFade() {
		return fade;
	}

	/**
	 * @return the looping
	 */
	public boolean isLooping() {
		return looping;
	}

	public boolean isMediaPlayerMode() {
		return mediaPlayerMode;
	}

	public boolean isShuffleMode() {
		return shuffleMode;
	}

	/**
	 * @param doPPlaying
	 *            the doPPlaying to set
	 */
	public void setDoPPlaying(boolean doPPlaying) {
		this.doPPlaying = doPPlaying;
	}

	/**
	 * @param equalizer
	 *            the equalizer to set
	 */
	public void setEqualizer(NeEqualizerSettings equalizer) {
		this.equalizer = equalizer;
	}

	/**
	 * @param equalizerEnabled
	 *            the equalizerEnabled to set
	 */
	public void setEqualizerEnabled(boolean equalizerEnabled) {
		this.equalizerEnabled = equalizerEnabled;
	}

	/**
	 * @param fade
	 *            the fade to set
	 */
	public void setFade(boolean fade) {
		this.fade = fade;
	}

	/**
	 * @param lHDCBps
	 *            the lHDCBps to set
	 */
	public void setLHDCBps(int lHDCBps) {
		LHDCBps = lHDCBps;
	}

	/**
	 * @param looping
	 *            the looping to set
	 */
	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/**
	 * @param maxDacSamplingrate
	 *            the maxDacSamplingrate to set
	 */
	public void setMaxDacSamplingrate(int maxDacSamplingrate) {
		this.maxDacSamplingrate = maxDacSamplingrate;
	}

	public void setMediaPlayerMode(boolean mediaPlayerMode) {
		this.mediaPlayerMode = mediaPlayerMode;
	}

	public void setRepeatMode(int repeatMode) {
		this.repeatMode = repeatMode;
	}

	/**
	 * @param resamplingMode
	 *            the resamplingMode to set
	 */
	public void setResamplingMode(int resamplingMode) {
		this.resamplingMode = resamplingMode;
	}

	public void setShuffleMode(boolean shuffleMode) {
		this.shuffleMode = shuffleMode;
	}

	/**
	 * @param volume
	 *            the volume to set
	 */
	public void setVolume(float volume) {
		this.volume = volume;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Starts a builder from an existing setting so only the changed values need setting. The
	 * equalizer object is shared with source, not duplicated, so changing its contents affects
	 * both.
	 */
	public static Builder newBuilder(MediaPlayerSetting source) {

		Builder builder = new Builder();
		builder.setFade(source.isFade());
		builder.setLooping(source.isLooping());
		builder.setDoPPlaying(source.isDoPPlaying());
		builder.setMaxDacSamplingrate(source.getMaxDacSamplingrate());
		builder.setResamplingMode(source.getResamplingMode());
		builder.setLHDCBps(source.getLHDCBps());
		builder.setVolume(source.getVolume());

		builder.setLHDCBps(source.getLHDCBps());
		builder.setVolume(source.getVolume());
		builder.setEqualizer(source.getEqualizer());
		// A boolean argument selects the setVolume(boolean) overload, which stores
		// equalizerEnabled. The volume itself was already copied above.
		builder.setVolume(source.isEqualizerEnabled());
		builder.setRepeatMode(source.getRepeatMode());
		builder.setShuffleMode(source.isShuffleMode());
		
		builder.setMediaPlayerMode(source.isMediaPlayerMode());

		return builder;
	}

	/**
	 * build() can be called repeatedly. Each call gives a new setting that shares only the
	 * equalizer reference with the others.
	 */
	public static final class Builder {

		// ビルダークラス初期化
		private Builder() {
		}

		// 設定値生成
		public MediaPlayerSetting build() {
			return new MediaPlayerSetting(this);
		}

		// ----------------------------------------

		private boolean fade = false;

		private boolean looping = false;

		private boolean doPPlaying = false;
		/**
		 * Unlike the other numeric fields this starts at -1, so a builder that never sets it
		 * passes -1 through build().
		 */
		private int maxDacSamplingrate = -1;
		private int resamplingMode = 0;
		private int LHDCBps = 0;
		private float volume = 0.0f;
		private NeEqualizerSettings equalizer = null;
		private boolean equalizerEnabled = false;
		
		/**
		 * No initializer here, so Java defaults apply: repeatMode is 0, and shuffleMode and
		 * mediaPlayerMode are false.
		 */
		private int repeatMode;
		private boolean shuffleMode;
		
		private boolean mediaPlayerMode;

		// Builderのsetter類実装

		public Builder setDoPPlaying(boolean doPPlaying) {
			this.doPPlaying = doPPlaying;
			return this;
		}

		/**
		 * @param equalizer
		 *            the equalizer to set
		 */
		public Builder setEqualizer(NeEqualizerSettings equalizer) {
			this.equalizer = equalizer;
			return this;
		}

		/**
		 * @param fade
		 *            the fade to set
		 */
		public Builder setFade(boolean fade) {
			this.fade = fade;
			return this;
		}

		/**
		 * @param lHDCBps
		 *            the lHDCBps to set
		 */
		public Builder setLHDCBps(int lHDCBps) {
			LHDCBps = lHDCBps;
			return this;
		}

		/**
		 * @param looping
		 *            the looping to set
		 */
		public Builder setLooping(boolean looping) {
			this.looping = looping;
			return this;
		}

		/**
		 * @param maxDacSamplingrate
		 *            the maxDacSamplingrate to set
		 */
		public Builder setMaxDacSamplingrate(int maxDacSamplingrate) {
			this.maxDacSamplingrate = maxDacSamplingrate;
			return this;
		}

		public Builder setMediaPlayerMode(boolean mediaPlayerMode) {
			this.mediaPlayerMode = mediaPlayerMode;
			return this;
		}

		public Builder setRepeatMode(int repeatMode) {
			this.repeatMode = repeatMode;
			return this;
		}

		/**
		 * @param resamplingMode
		 *            the resamplingMode to set
		 */
		public Builder setResamplingMode(int resamplingMode) {
			this.resamplingMode = resamplingMode;
			return this;
		}

		public Builder setShuffleMode(boolean shuffleMode) {
			this.shuffleMode = shuffleMode;
			return this;
		}

		/**
		 * @param volume
		 *            the volume to set
		 */
		public Builder setVolume(float volume) {
			this.volume = volume;
			return this;
		}

		/**
		 * @param equalizerEnabled
		 *            the equalizerEnabled to set
		 */
		public Builder setVolume(boolean equalizerEnabled) {
			this.equalizerEnabled = equalizerEnabled;
			return this;
		}
	}
}
