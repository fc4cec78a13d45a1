/*
 * Contract for a decoder that opens an NeMediaSource, prepares with a listener, decodes into
 * NeAudioBuffer, reports format, position and metadata, seeks, and closes.
 */
package jp.co.zenratix.player;

import android.os.Handler;

import java.io.Closeable;

public interface NeAudioDecoder extends Closeable {
	int decode(NeAudioBuffer audioBuffer);
	
	NeAudioFormat decodeFormat();
	
	long getDecodePosition();
	
	NeMediaSource getMediaSource();
	
	NeMetaData getMetaData();
	
	int open(NeMediaSource mediaSource) throws InterruptedException;
	
	void prepare(Handler handler, NeAudioDecoderPrepareListener listener);
	
	boolean seekTo(long timeMs);
	
}
