/*
 * Processing node that converts each incoming buffer to one fixed output format through an
 * FfmpegResampler. The resampler is rebuilt whenever the input format changes. Every call returns
 * the same internal buffer, which the next call overwrites, so callers must use or copy it first.
 */
package jp.co.zenratix.player;

import jp.co.zenratix.ffmpeg.gen.FfmpegResampler;

public class NeAutoResamplerAudioProcessNode extends NePCMAudioProcessNode {
	private NeAudioBuffer mAudioBuffer;
	private NeAudioFormat mOutputFormat;
	private NeAudioFormat mCurrentInputFormat;
	private FfmpegResampler mResampler;

	public NeAutoResamplerAudioProcessNode(NeAudioFormat outputFormat) {
		mOutputFormat = outputFormat;
		mAudioBuffer = NeAudioBuffer.createEmptyBuffer();
	}
	
	@Override
	public NeAudioBuffer process(final NeAudioBuffer audioBuffer) {
		// A format change deletes the old native resampler before a new one is built for the new
		// input format.
		if (mCurrentInputFormat != null && !audioBuffer.getAudioFormat().equals(mCurrentInputFormat)) {
			if (mResampler != null) {
				mResampler.delete();
			}
			mResampler = null;
		}
		
		if (mResampler == null) {
			mResampler = new FfmpegResampler(
					NeFFMpegUtil.audioFormatToFFmpegAudioFormat(audioBuffer.getAudioFormat()),
					NeFFMpegUtil.audioFormatToFFmpegAudioFormat(mOutputFormat));
			mCurrentInputFormat = new NeAudioFormat(audioBuffer.getAudioFormat());
		}
		
		// The byte length is bytesPerFrame times frames; for example, 1024 frames of 16-bit stereo
		// (4 bytes per frame) pass 4096 bytes.
		int outputBytes = mResampler.process(
				audioBuffer.getBuffer(), 0,
				audioBuffer.getBytesPerFrame() * audioBuffer.getSampleFrames(),
				audioBuffer.getSampleFrames());
		
		if (outputBytes > 0) {
			// The frame count comes from the output size: 8192 bytes at 8 bytes per frame is 1024
			// frames. Capacity for outputBytes is ensured before the resampler receives the
			// buffer.
			mAudioBuffer.changeBufferIfNeeds(
					outputBytes,
					mOutputFormat,
					outputBytes / mOutputFormat.getBytesPerFrame(),
					audioBuffer.getPositionMs(),
					audioBuffer.getEvent());
			
			mResampler.getBuffer(mAudioBuffer.getBuffer(), 0, outputBytes);
		} else {
			// With no output, an empty buffer in the output format carries the input's position
			// (including the negative markers) and event.
			mAudioBuffer.changeBufferIfNeeds(
					0,
					mOutputFormat,
					0,
					audioBuffer.getPositionMs(),
					audioBuffer.getEvent());
		}
		
		return mAudioBuffer;
	}
	
	@Override
	public void release() {
		// The field is not cleared after delete, so the node is not reused after release.
		if (mResampler != null) {
			mResampler.delete();
		}
	}
}
