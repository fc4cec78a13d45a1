/*
 * Preparation outcome callbacks: an int error code, or initialization.
 */
package jp.co.zenratix.player;

public interface NeAudioDecoderPrepareListener {
	void onError(int error);
	
	void onInitialized();
}
