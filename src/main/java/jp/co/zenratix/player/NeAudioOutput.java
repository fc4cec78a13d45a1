package jp.co.zenratix.player;

import java.nio.ByteBuffer;

public interface NeAudioOutput {
	int NOT_REQUIRE_BUFFER_SIZE = -1;
	
	NeAudioFormat getAudioFormat();
	
	/**
	 * require a buffer size on write
	 */
	int getRequireBufferSize();
	
	/**
	 * print log tag
	 */
	String getTag();
	
	void start();
	
	void stop();
	
	/**
	 *  write data.
	 * @param data pcm data.
	 * @return write bytes
	 */
	int write(final ByteBuffer data);
}
