/*
 * Abstract factory that builds an NeAudioOutput for a player and format; its convert-strategy hook
 * returns null unless a subclass overrides it.
 */
package jp.co.zenratix.player;

public abstract class NeAbstractAudioOutputFactory {
	
	abstract NeAudioOutput createAudioOutput(NeMediaPlayer player, NeAudioFormat format);
	
	public NeAudioConvertStrategy overrideAudioConvertStrategy(NeMediaPlayer player, NeMediaPlayer.NeAudioConvertStrategyParams params) {
		return null;
	}
}
