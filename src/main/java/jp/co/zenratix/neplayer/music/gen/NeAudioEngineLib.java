/*
 * Exposes the engine constants through the class by inheriting them.
 */
package jp.co.zenratix.neplayer.music.gen;

public class NeAudioEngineLib implements NeAudioEngineLibConstants {
}
