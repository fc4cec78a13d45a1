/*
 * Empty class with no members, state or behaviour.
 */
package jp.co.zenratix.audiolib.gen;

public class NeAudioLib {
}
