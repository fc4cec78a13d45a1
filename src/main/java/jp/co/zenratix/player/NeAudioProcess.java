/*
 * One processing step: takes an NeAudioBuffer and returns the buffer to pass on.
 */
package jp.co.zenratix.player;

public interface NeAudioProcess {
	NeAudioBuffer process(final NeAudioBuffer audioBuffer);
}
