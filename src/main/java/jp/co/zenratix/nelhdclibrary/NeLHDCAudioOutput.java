/*
 * Adapts the NeAudioOutput interface to the shared NeLHDCManager singleton: start, stop, write and
 * the buffer-size query all forward to it, while this object only keeps the format it was built
 * with.
 */
package jp.co.zenratix.nelhdclibrary;

import java.nio.ByteBuffer;

import jp.co.zenratix.player.NeAudioFormat;
import jp.co.zenratix.player.NeAudioOutput;

public class NeLHDCAudioOutput implements NeAudioOutput {
	private static final String TAG = NeLHDCAudioOutput.class.getSimpleName();
	
	private static final boolean DLOG = false;
	
	private NeAudioFormat mAudioFormat;
	
	public NeLHDCAudioOutput(NeAudioFormat audioFormat) {
		mAudioFormat = audioFormat;
	}
	
	@Override
	public NeAudioFormat getAudioFormat() {
		return mAudioFormat;
	}
	
	@Override
	public int getRequireBufferSize() {
		return NeLHDCManager.getInstance().getMinBufferSize();
	}

	@Override
	public void start() {
		NeLHDCManager.getInstance().start(mAudioFormat);
	}

	@Override
	public void stop() {
		NeLHDCManager.getInstance().stop();
	}
	
	@Override
	public int write(ByteBuffer data) {
		// Always passes non-blocking, since the manager's write throws
		// UnsupportedOperationException when blocking is true.
		return NeLHDCManager.getInstance().write(data, false);
	}
	@Override
	public String getTag() {
		return "lhdc";
	}
}
