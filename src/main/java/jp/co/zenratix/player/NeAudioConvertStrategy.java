/*
 * Decides which output format to use for a decoded audio format.
 */
package jp.co.zenratix.player;

public interface NeAudioConvertStrategy {
	NeAudioFormat decisionOutputFormat(NeAudioFormat decodeFormat);
}
