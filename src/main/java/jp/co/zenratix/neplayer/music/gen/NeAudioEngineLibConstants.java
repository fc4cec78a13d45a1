/*
 * Defines two int constants that the engine library class inherits.
 */
package jp.co.zenratix.neplayer.music.gen;

public interface NeAudioEngineLibConstants {
  public static final int NE_OPTION_GETCOVERART = 1;
  public static final int NE_OPTION_SKIP_FINDSTREAM = 2;
}
