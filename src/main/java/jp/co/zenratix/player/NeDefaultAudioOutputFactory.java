/*
 * Ignores the player and returns a device output opened in the requested format.
 */
package jp.co.zenratix.player;

/**
 * デバイスにオーディオ出力する場合のデフォルトの Factory
 */
public class NeDefaultAudioOutputFactory extends NeAbstractAudioOutputFactory {

    @Override
    public NeAudioOutput createAudioOutput(NeMediaPlayer player, NeAudioFormat format) {
        return new NeDeviceAudioOutput(format);
    }
}
