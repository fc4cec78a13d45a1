/*
 * Single-method factory returning an NeAudioDecoder from create.
 */
package jp.co.zenratix.player;

public interface NeAudioDecoderFactory {
	NeAudioDecoder create();
}
