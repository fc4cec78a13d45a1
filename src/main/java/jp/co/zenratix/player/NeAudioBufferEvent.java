/*
 * Callback carried by an NeAudioBuffer through its event field.
 */
package jp.co.zenratix.player;

public interface NeAudioBufferEvent {
	void onWriteEvent();
}
