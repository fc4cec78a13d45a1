/*
 * Empty public class; it declares no fields, constructors or methods.
 */
package jp.co.zenratix.ffmpeg.gen;

public class FfmpegdecoderLib {
}
