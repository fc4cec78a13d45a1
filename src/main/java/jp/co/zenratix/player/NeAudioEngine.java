/*
 * Plays audio through three worker threads. The decode thread fills DecodeTask's queue of decoded
 * buffers. The process thread takes each buffer, runs it through the optional chain of process
 * nodes and copies the result into AudioTask's queue. The output thread, at urgent audio priority,
 * gathers queued bytes into chunks of the size the output asks for and writes them. Each stage
 * recycles buffers between a free queue and a filled queue, so fixed buffer counts limit memory
 * and a slow output blocks the stages before it. prepare must run before start; stop cancels only
 * the process and output threads, while release also ends decoding and shuts down every executor.
 */
package jp.co.zenratix.player;

import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import jp.co.zenratix.usbaudio.UsbException;

/**
 * Holds one DecodeTask per prepare call and one AudioTask per start call, and runs each on its own
 * single-thread executor.
 */
final class NeAudioEngine {
	private static final boolean DLOG = false;
	private static final String TAG = NeAudioEngine.class.getSimpleName();

	private AudioTask mAudioTask;
	private DecodeTask mDecodeTask;

	private ExecutorService mDecodeExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(final Runnable r) {
			return new Thread(r, "NeAudioEngine - Decode");
		}
	});
	/**
	 * The priority is raised inside run, so it applies to the worker thread itself and not to the
	 * thread that calls newThread.
	 */
	private ExecutorService mOutputExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(final Runnable r) {
			return new Thread(r, "NeAudioEngine - Output") {
				@Override
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
					super.run();
				}
			};
		}
	});
	private ExecutorService mProcessExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(final Runnable r) {
			return new Thread(r, "NeAudioEngine - Process");
		}
	});

	private Future<Void> mDecodeFuture;
	private Future<Void> mOutputFuture;
	private Future<Void> mProcessFuture;

	private Callable<Void> mProcessTask;

	private EventListener mEventListener;

	private NeAbstractAudioProcessNode mProcessNode = null;

	/**
	 * Changed only through changeState, so listeners hear about a state once, even when it is set
	 * again.
	 */
	private NePlaybackState mState = NePlaybackState.STATE_UNINITIALIZE;

	private boolean mSeeking = false;

	/**
	 * A value of -1 means no seek is pending. After prepare applies a pending seek it stores 0,
	 * not -1, so each later prepare without a new seek starts decoding at position 0.
	 */
	private long mFirstSeekPos = -1;
	private boolean mLooping = false;
	/**
	 * Stays -1 until the first write or seek. The loop and next-track events reset it to 0.
	 */
	private long mLastPositionMs = -1L;

	/**
	 * Runs on the process thread inside takeDecodeBuffer, just before the decoded buffer goes back
	 * to the decode task's free queue. When the node chain returns the same object it is copied,
	 * because the decoder refills that buffer next. A buffer a node creates is passed on
	 * unchanged.
	 */
	private DecodeTask.BufferListener<NeAudioBuffer> mBufferListener = new DecodeTask.BufferListener<NeAudioBuffer>() {
		@Override
		public NeAudioBuffer onReady(final NeAudioBuffer audioBuffer) {
			final NeAudioBuffer audioBuf = audioProcess(audioBuffer);
			if (audioBuf != audioBuffer) {
				return audioBuf;
			}
			return new NeAudioBuffer(audioBuf);
		}
	};

	/**
	 * Both events are attached to decoded packets and fire on the output thread once that data has
	 * been written.
	 */
	private NeNextDecodeAudioBufferEvent mNextDecodeAudioBufferEvent = new NeNextDecodeAudioBufferEvent(this);
	private NeLoopDecodeAudioBufferEvent mLoopDecodeAudioBufferEvent = new NeLoopDecodeAudioBufferEvent(this);

	interface EventListener {
		void onFinishPlaying(NeAudioEngine audioEngine);
		void onStateChanged(NeAudioEngine audioEngine, NePlaybackState state);
		void onPlaybackPositionChanged(NeAudioEngine audioEngine, long positionMs, boolean seeked);
		void onLoop(NeAudioEngine audioEngine);

		void onNextPlaying(NeAudioEngine audioEngine);
	}

	/**
	 * Each takeDecodeBuffer call blocks until decoded data exists, and putAudioBuffer blocks while
	 * the output queue is full. A full output queue therefore also holds back the decode thread.
	 * cancel(true) interrupts a blocking take or put, and the InterruptedException ends the loop.
	 */
	private void audioLoop() throws InterruptedException {
		while (!Thread.currentThread().isInterrupted()) {
			if (mDecodeTask != null) {
				final NeAudioBuffer audioBuffer = mDecodeTask.takeDecodeBuffer(mBufferListener);
				if (mAudioTask != null) {
					mAudioTask.putAudioBuffer(audioBuffer);
				}
			}
		}
	}

	/**
	 * End and next-track markers skip the chain, so nodes only see audio data. Each node's output
	 * feeds the next node. For a chain A then B, the result is B.process(A.process(buffer)).
	 */
	private NeAudioBuffer audioProcess(final NeAudioBuffer audioBuffer) {
		NeAudioBuffer buffer = audioBuffer;
		if (buffer.isFinishBuffer() || buffer.isNextMusicBuffer()) {
			return audioBuffer;
		}
		NeAbstractAudioProcessNode processNode = mProcessNode;
		if (processNode == null)
			return audioBuffer;

		while (processNode != null) {
			buffer = processNode.process(buffer);

			processNode = processNode.getNextNode();
		}
		return buffer;
	}

	/**
	 * Listener calls run on the thread that changes the state: the caller's thread, or the output
	 * thread through onStarted, onStopped and onWriteError.
	 */
	private void changeState(final NePlaybackState newState) {
		if (mState == newState)
			return;

		mState = newState;
		if (mEventListener != null) {
			mEventListener.onStateChanged(NeAudioEngine.this, newState);
		}
	}

	/**
	 * Decoding keeps running, so decoded buffers stay queued for the next start. The output task's
	 * finally block reports onStopped, which moves the state on from STOPPING to STOPPED.
	 */
	private void stopInternal() {
		if (mState != NePlaybackState.STATE_ENDED && mState != NePlaybackState.STATE_STOPPED) {
			changeState(NePlaybackState.STATE_STOPPING);
		}
		if (mProcessFuture != null) {
			mProcessFuture.cancel(true);
			mProcessFuture = null;
		}
		if (mOutputFuture != null) {
			mOutputFuture.cancel(true);
			mOutputFuture = null;
		}
	}

	public NeAudioDecoder getCurrentDecoder() {
		if (mDecodeTask == null)
			return null;

		return mDecodeTask.getCurrentDecoder();
	}

	public NeMediaSource getCurrentMediaSource() {
		if (mDecodeTask == null)
			return null;

		final NeAudioDecoder currentDecoder = mDecodeTask.getCurrentDecoder();
		if (currentDecoder == null)
			return null;

		return currentDecoder.getMediaSource();
	}

	public long getCurrentPosition() {
		return mLastPositionMs;
	}

	/**
	 * Throws instead of returning null when there is no state, task or format.
	 */
	public NeAudioFormat getDecodeFormat() {
		if (!mState.isAvailable())
			throw new IllegalStateException("not available state.");
		if (mDecodeTask == null)
			throw new IllegalStateException("mDecodeTask == null");

		final NeAudioFormat format = mDecodeTask.getDecodeFormat();
		if (format == null)
			throw new RuntimeException ("format == null");
		return format;
	}

	public NeMetaData getMetaData() {
		if (!mState.isAvailable())
			throw new IllegalStateException("not available state.");
		if (mDecodeTask == null)
			throw new IllegalStateException("mDecodeTask == null");
		final NeMetaData metaData = mDecodeTask.getMetaData();
		if (metaData == null)
			throw new RuntimeException ("metaData == null");
		return metaData;
	}

	public NeAudioFormat getOutputAudioFormat() {
		if (mAudioTask == null)
			return null;

		return mAudioTask.getAudioFormat();
	}

	public NePlaybackState getState() {
		return mState;
	}

	/**
	 * The state check comes first so that getDecodeFormat does not throw because of an unavailable
	 * state.
	 */
	public boolean isDSDNative() {
		if (!mState.isAvailable())
			return false;

		final NeAudioFormat decodeFormat = getDecodeFormat();
		if (decodeFormat == null)
			return false;

		return decodeFormat.isDSDNative();
	}

	public boolean isLooping() {
		return mLooping;
	}

	public boolean isSeeking() {
		return mSeeking;
	}

	/**
	 * A pending seek is applied before the task is submitted, so the first decoded packet comes
	 * from that position. If submit throws, for example because release has shut down the
	 * executor, the decoder is closed; the state still becomes STOPPED.
	 */
	public void prepare(final NeAudioDecoder decoder) {
		mLastPositionMs = -1;

		mDecodeTask = new DecodeTask(decoder);
		mDecodeTask.setEvents(mNextDecodeAudioBufferEvent, mLoopDecodeAudioBufferEvent);
		mDecodeTask.setLooping(mLooping);

		if (mFirstSeekPos != -1) {
			mDecodeTask.seekTo(mFirstSeekPos, true);
			mFirstSeekPos = 0;
			mSeeking = false;
		}

		try {
			mDecodeFuture = mDecodeExecutorService.submit(mDecodeTask);
		} catch (Exception e) {
			try {
				decoder.close();
			} catch (IOException ignore) {}
		}

		changeState(NePlaybackState.STATE_STOPPED);
	}

	/**
	 * Runs in this order: stop output and processing, cancel decoding (DecodeTask's finally block
	 * closes its decoders), then shut down each executor and wait up to 3 seconds for each one. A
	 * shut-down executor accepts no new tasks, so after release the engine cannot be prepared or
	 * started again.
	 */
	public void release() {
		stopInternal();

		if (mDecodeFuture != null) {
			mDecodeFuture.cancel(true);
			mDecodeFuture = null;
		}
		mDecodeTask = null;
		mProcessTask = null;
		mAudioTask = null;

		mDecodeExecutorService.shutdown();
		mProcessExecutorService.shutdown();
		mOutputExecutorService.shutdown();

		try {
			mDecodeExecutorService.awaitTermination(3, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			mProcessExecutorService.awaitTermination(3, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			mOutputExecutorService.awaitTermination(3, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		changeState(NePlaybackState.STATE_ENDED);
	}

	/**
	 * With a decode task, the seek runs on the caller's thread under the decoder lock, and
	 * flushBuffers drops any decoded audio still queued. Without a decode task, the position is
	 * kept for prepare, and isSeeking stays true until prepare applies it.
	 */
	public void seekTo(final long positionMs, final boolean flushBuffers) {
		if (mDecodeTask != null) {
			mSeeking = true;
			mDecodeTask.seekTo(positionMs, flushBuffers);
			mSeeking = false;
			mLastPositionMs = positionMs;
			if (mEventListener != null) {
				mEventListener.onPlaybackPositionChanged(this, positionMs, true);
			}
		} else {
			mSeeking = true;
			mFirstSeekPos = positionMs;
		}
	}

	public void setEventListener(final EventListener eventListener) {
		mEventListener = eventListener;
	}

	public void setLooping(final boolean looping) {
		mLooping = looping;
		if (mDecodeTask != null)
			mDecodeTask.setLooping(looping);
	}

	public void setNextDecoder(final NeAudioDecoder nextDecoder) {
		if (mDecodeTask != null) {
			mDecodeTask.setNextAudioDecoder(nextDecoder);
		}
	}

	public void setProcessNode(final NeAbstractAudioProcessNode processNode) {
		if (!mState.isAvailable())
			throw new IllegalStateException("not supported playing state.");
		if (mState.isPlaying())
			throw new IllegalStateException("not supported playing state.");

		mProcessNode = processNode;
	}

	/**
	 * The state becomes PLAYING at once, and PLAYED only when the output thread has started the
	 * output. The position field is updated only while a listener is set. onWriteError cancels
	 * only the process thread; the output task itself rethrows, and its finally block stops the
	 * output.
	 */
	public void start(final NeAudioOutput audioOutput) {
		changeState(NePlaybackState.STATE_PLAYING);

		mAudioTask = new AudioTask(audioOutput, new AudioTask.AudioEventListener() {
			@Override
			public void didWriteBuffer(final ByteBuffer byteBuffer, final int writeCount, final long positionMs) {
				if (mEventListener != null) {
					mLastPositionMs = positionMs;
					mEventListener.onPlaybackPositionChanged(NeAudioEngine.this, positionMs, false);
				}
			}

			@Override
			public void onFinishPlaying() {
				if (mEventListener != null) {
					mEventListener.onFinishPlaying(NeAudioEngine.this);
				}
			}

			@Override
			public void onStarted() {
				changeState(NePlaybackState.STATE_PLAYED);
			}

			@Override
			public void onStopped() {
				changeState(NePlaybackState.STATE_STOPPED);
			}

			@Override
			public void onWriteError(final int code) {
				changeState(NePlaybackState.STATE_STOPPING);
				if (mProcessFuture != null) {
					mProcessFuture.cancel(true);
					mProcessFuture = null;
				}
			}
		});
		// Swallowing the interrupt lets cancel(true) end the task with a normal return.
		mProcessTask = new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				try {
					audioLoop();
				} catch (InterruptedException e) {
				}
				return null;
			}
		};
		mProcessFuture = mProcessExecutorService.submit(mProcessTask);
		mOutputFuture = mOutputExecutorService.submit(mAudioTask);
	}

	public void stop() {
		stopInternal();
	}

	public static class NeNextDecodeAudioBufferEvent implements NeAudioBufferEvent {

		private WeakReference<NeAudioEngine> mEngine;

		NeNextDecodeAudioBufferEvent(final NeAudioEngine engine) {
			mEngine = new WeakReference<>(engine);
		}

		@Override
		public void onWriteEvent() {
			final NeAudioEngine engine = mEngine.get();
			if (engine != null) {
				engine.mLastPositionMs = 0;
				Log.d("MusicService", "onWriteEvent audioEngine.mLastPositionMs = " + engine.mLastPositionMs);
				if (engine.mEventListener != null) {
					engine.mEventListener.onNextPlaying(engine);
				}
				Log.d("MusicService", "onNextPlaying Exit");
			}
		}
	}

	static class NeLoopDecodeAudioBufferEvent implements NeAudioBufferEvent {

		private WeakReference<NeAudioEngine> mEngine;

		NeLoopDecodeAudioBufferEvent(final NeAudioEngine engine) {
			mEngine = new WeakReference<>(engine);
		}

		@Override
		public void onWriteEvent() {
			final NeAudioEngine engine = mEngine.get();
			if (engine != null) {
				engine.mLastPositionMs = 0L;
				if (engine.mEventListener != null) {
					engine.mEventListener.onLoop(engine);
				}
			}
		}
	}

	/**
	 * The two 4-slot queues share four buffers. putAudioBuffer takes a free buffer, fills it and
	 * queues it; setupAudioPacket hands each consumed buffer back. At most four packets are
	 * waiting for output at any time.
	 */
	private static class AudioTask implements Callable<Void> {
		private static final boolean DLOG = false;
		private static final String TAG = AudioTask.class.getSimpleName();

		private static final int DEFAULT_AUDIO_QUEUE_SIZE = 4;
		private final int mAudioBufferCount = DEFAULT_AUDIO_QUEUE_SIZE;

		private final ArrayBlockingQueue<NeAudioBuffer> mCachedAudioPacketQueue = new ArrayBlockingQueue<>(DEFAULT_AUDIO_QUEUE_SIZE);
		private final ArrayBlockingQueue<NeAudioBuffer> mAudioPacketQueue = new ArrayBlockingQueue<>(DEFAULT_AUDIO_QUEUE_SIZE);
		private final NeAudioOutput mOutput;
		private final AudioEventListener mAudioEventListener;
		private byte[] mSilentBuffer = new byte[0];

		/**
		 * Gathers bytes from several packets. It grows to the gathered total and never shrinks.
		 * clear() at the start of each gathering reuses its full capacity.
		 */
		private ByteBuffer mWorkBuffer;

		public AudioTask(final NeAudioOutput audioOutput, final AudioEventListener audioEventListener) {
			mOutput = audioOutput;
			mAudioEventListener = audioEventListener;

			for (int i = 0; i < mAudioBufferCount; i++) {
				mCachedAudioPacketQueue.add(NeAudioBuffer.createEmptyBuffer());
			}

			mWorkBuffer = ByteBuffer.allocate(0);
		}

		/**
		 *
		 * 指定サイズ分のAudioPacketがキューに入るのを待ってから返す
		 *
		 * @param packetSize 集める最小バイト数
		 * @throws InterruptedException
		 */
		private void setupAudioPacket(int packetSize, final PacketResult result) throws InterruptedException {
			result.reset();
			int total = 0;

			mWorkBuffer.clear();

			// With packetSize -1 the first non-empty packet ends the loop. An empty packet such
			// as the next-track marker only passes its event on to the gathered result.
			for (;;) {
				final NeAudioBuffer audioPacket = mAudioPacketQueue.take();

				final NeAudioBufferEvent event = audioPacket.getEvent();
				if (event != null) {
					result.addAudioBufferEvent(event);
				}

				if (audioPacket.isFinishBuffer()) {
					result.setPacketSize(0);
					break;
				}

				final ByteBuffer buf = audioPacket.getBuffer();
				result.setLastPosition(audioPacket.getPositionMs());

				total += buf.limit();
				// Example: an empty work buffer and two 4096-byte packets. The first packet grows
				// it to 4096. The second makes the total 8192, which is more than the limit of
				// 4096, so the 4096 bytes already held are copied into a new 8192-byte buffer.
				if (total > mWorkBuffer.limit()) {
					final ByteBuffer newBuf = ByteBuffer.allocate(total);
					mWorkBuffer.flip();
					newBuf.put(mWorkBuffer);
					mWorkBuffer = newBuf;
				}
				mWorkBuffer.put(buf);

				// Returning the packet after its bytes are copied unblocks putAudioBuffer on the
				// process thread.
				mCachedAudioPacketQueue.put(audioPacket);

				// Example: with a requested size of 8192 and 4096-byte packets, the loop gathers
				// two packets and ends with a packet size of 8192.
				if (total >= packetSize && total > 0) {
					result.setPacketSize(total);
					break;
				}
			}
		}

		private void writeProcess() throws InterruptedException {
			PacketResult result = new PacketResult();

			int requireBufferSize = mOutput.getRequireBufferSize();

			setupAudioPacket(requireBufferSize, result);
			// A size of 0 means the end marker came first. The method then returns without calling
			// onFinishPlaying.
			if (result.getPacketSize() == 0)
				return;

			if (requireBufferSize == -1) {
				// サイズ指定が必要なければ受け取ったバッファサイズを出力する
				requireBufferSize = result.getPacketSize();
			}
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(requireBufferSize);

			int pos = 0;
			while (!Thread.currentThread().isInterrupted()) {
				// Bytes left over carry into the next write through pos. Example: a requested size
				// of 6000 and a gathered chunk of 8192. The first pass copies 6000 bytes and
				// writes them. The next pass copies the remaining 2192 bytes, which is less than
				// 6000, so a new chunk is gathered and pos restarts at 0. The next pass then
				// copies up to 3808 more bytes.
				final int size = Math.min(result.getPacketSize() - pos, byteBuffer.remaining());
				if (size > 0) {
					mWorkBuffer.position(pos);
					mWorkBuffer.limit(pos + size);
					byteBuffer.put(mWorkBuffer);
					pos += size;
				}

				if (requireBufferSize <= byteBuffer.position()) {
					// バッファを書き込み
					byteBuffer.flip();
					final int written = mOutput.write(byteBuffer);
					// Events fire only after a successful write. When write returns a negative
					// value they are not fired, and the next gathering clears them.
					if (written >= 0) {
						mAudioEventListener.didWriteBuffer(byteBuffer, written, result.getLastPosition());

						result.invokeAudioBufferEvent();
					}
					// The requested size is read again after every write, so it may change between
					// writes. With -1, the next chunk is gathered at once and its size becomes the
					// target.
					requireBufferSize = mOutput.getRequireBufferSize();
					if (requireBufferSize == -1) {
						setupAudioPacket(requireBufferSize, result);
						pos = 0;
						requireBufferSize = result.getPacketSize();
					}

					if (byteBuffer.capacity() < requireBufferSize) {
						byteBuffer = ByteBuffer.allocateDirect(requireBufferSize);
					}
					byteBuffer.position(0);
					byteBuffer.limit(requireBufferSize);

				} else {
					// 再度バッファをキューからセットアップ
					setupAudioPacket(requireBufferSize, result);
					pos = 0;
				}
				// A packet size of 0 here means the end marker was reached.
				if (result.getPacketSize() != 0)
					continue;

				// 出力データ終了
				if (mAudioEventListener != null) {
					mAudioEventListener.onFinishPlaying();
				}
				break;
			}
		}

		public NeAudioFormat getAudioFormat() {
			return mOutput.getAudioFormat();
		}

		/**
		 * The output is stopped, and onStopped reported, on every exit. Errors other than an
		 * interrupt report the UsbException's code (its swigValue), or -99 for other errors. The
		 * error is then rethrown so the future holds it.
		 */
		@Override
		public Void call() throws Exception {
			mOutput.start();
			if (mAudioEventListener != null) {
				mAudioEventListener.onStarted();
			}

			try {
				writeProcess();
			} catch (InterruptedException e) {
			} catch (Exception e) {
				e.printStackTrace();
				if (mAudioEventListener != null) {
					if (e instanceof UsbException) {
						mAudioEventListener.onWriteError(((UsbException) e).getCode().swigValue());
					} else {
						mAudioEventListener.onWriteError(-99);
					}
				}
				throw e;
			} finally {
				mOutput.stop();
				if (mAudioEventListener != null) {
					mAudioEventListener.onStopped();
				}
			}
			return null;
		}

		/**
		 * Blocks while all four buffers are queued. Copying into the task's own buffer lets the
		 * caller's buffer be reused straight away.
		 */
		public void putAudioBuffer(final NeAudioBuffer audioPacket) throws InterruptedException {
			final NeAudioBuffer queuePacket = mCachedAudioPacketQueue.take();
			queuePacket.copyBuffer(audioPacket);
			mAudioPacketQueue.put(queuePacket);
		}

		interface AudioEventListener {
			void onWriteError(int code);
			void didWriteBuffer(ByteBuffer audioBuffer, int writeCount, long positionMs);
			void onFinishPlaying();
			void onStarted();
			void onStopped();
		}

		/**
		 * Collects the events from every packet in one gathered chunk, so they fire together after
		 * that chunk is written.
		 */
		private static class PacketResult {
			private long mLastPosition;
			private int mPacketSize;
			private List<NeAudioBufferEvent> mAudioBufferEventList = new ArrayList<>();

			void addAudioBufferEvent(final NeAudioBufferEvent event) {
				mAudioBufferEventList.add(event);
			}

			long getLastPosition() {
				return mLastPosition;
			}

			int getPacketSize() {
				return mPacketSize;
			}

			void invokeAudioBufferEvent() {
				for (int i = 0; i < mAudioBufferEventList.size(); i++) {
					final NeAudioBufferEvent event = mAudioBufferEventList.get(i);
					if (event != null) {
						event.onWriteEvent();
					}
				}
				// Clearing after the calls makes each event fire once.
				mAudioBufferEventList.clear();
			}

			public void reset() {
				mPacketSize = 0;
				mLastPosition = 0;
				mAudioBufferEventList.clear();
			}

			void setLastPosition(final long lastPosition) {
				mLastPosition = lastPosition;
			}

			void setPacketSize(final int packetSize) {
				mPacketSize = packetSize;
			}
		}
	}

	/**
	 * Ten buffers move between a free queue and a decoded queue. call decodes into free buffers,
	 * and takeDecodeBuffer hands each decoded buffer to a listener and then returns it to the free
	 * queue.
	 */
	private static class DecodeTask implements Callable<Void> {
		private static final boolean DLOG = false;
		private static final String TAG = DecodeTask.class.getSimpleName();

		interface BufferListener<T> {
			T onReady(NeAudioBuffer audioBuffer);
		}

		private static final int DEFAULT_DECODE_NUM = 10;

		private int mDecodeBufferCount = DEFAULT_DECODE_NUM;

		private NeAudioDecoder mAudioDecoder;

		private boolean mIsFinished = false;
		private final Object mLockDecode = new Object();

		private ArrayBlockingQueue<NeAudioBuffer> mCachedAudioQueue;

		private ArrayBlockingQueue<NeAudioBuffer> mDecodedAudioQueue;

		private boolean mLooping = false;
		private NeAudioDecoder mNextAudioDecoder = null;

		private NeNextDecodeAudioBufferEvent mNextDecodeEvent = null;
		private NeLoopDecodeAudioBufferEvent mLoopDecodeEvent = null;

		public DecodeTask(final NeAudioDecoder decoder) {
			mAudioDecoder = decoder;

			mCachedAudioQueue = new ArrayBlockingQueue<>(mDecodeBufferCount);
			mDecodedAudioQueue = new ArrayBlockingQueue<>(mDecodeBufferCount);
		}

		private void inqueueDecodeBuffer(final NeAudioBuffer audioPacket) throws InterruptedException, IOException {
			// 1 means decode again into the same packet
			int retry = 0;
			NeAudioBufferEvent audioBufferEvent = null;

			do {
				// seekTo takes the same lock, so a seek never happens in the middle of a decode
				// call.
				synchronized (mLockDecode) {
					final long decodeLength = mAudioDecoder.decode(audioPacket);

					if (decodeLength <= 0) {
						if (audioPacket.isInterruptBuffer()) {
							throw new InterruptedException();
						} else if (audioPacket.isTimeoutBuffer()) {
							retry = 1;
						} else if (mLooping) {
							mAudioDecoder.seekTo(0);
							audioBufferEvent = mLoopDecodeEvent;
							retry++;
						} else if (audioPacket.isNextMusicBuffer()) {
							audioPacket.setEvent(mNextDecodeEvent);
							mDecodedAudioQueue.put(audioPacket);
							retry = 0;
						} else if (mNextAudioDecoder != null) {
							mAudioDecoder.close();
							mAudioDecoder = mNextAudioDecoder;
							mNextAudioDecoder = null;
							audioBufferEvent = mNextDecodeEvent;
							retry++;
						} else {
							// The emptied packet is queued as the end marker that tells the output
							// to finish.
							audioPacket.changeBufferIfNeeds(0, audioPacket.getAudioFormat(), 0, -1, null);
							mDecodedAudioQueue.put(audioPacket);
							mIsFinished = true;
							retry = 0;
						}
					} else {
						audioPacket.setEvent(audioBufferEvent);
						mDecodedAudioQueue.put(audioPacket);
						retry = 0;
					}
				}
			} while (retry == 1);
		}

		private void setNextAudioDecoder(final NeAudioDecoder nextAudioDecoder) {
			mNextAudioDecoder = nextAudioDecoder;
		}

		@Override
		public Void call() throws Exception {
			try {
				for (int i = 0; i < mDecodeBufferCount; i++) {
					mCachedAudioQueue.add(new NeAudioBuffer(ByteBuffer.allocateDirect(0), mAudioDecoder.decodeFormat(), 0, 0L));
				}

				while (!Thread.currentThread().isInterrupted()) {
					final NeAudioBuffer audioPacket = mCachedAudioQueue.take();
					inqueueDecodeBuffer(audioPacket);
				}
			} catch (InterruptedException e) {
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				// Whatever decoder is current is closed on every exit; after a switch, that is the
				// next-track decoder. A pending next-track decoder is closed as well.
				try {
					mAudioDecoder.close();
				} finally {
					if (mNextAudioDecoder != null) {
						mNextAudioDecoder.close();
						mNextAudioDecoder = null;
					}
				}
			}
			return null;
		}

		public NeAudioDecoder getCurrentDecoder() {
			return mAudioDecoder;
		}

		public int getDecodeBufferCount() {
			return mDecodeBufferCount;
		}

		public NeAudioFormat getDecodeFormat() {
			return mAudioDecoder.decodeFormat();
		}

		public NeMetaData getMetaData() {
			return mAudioDecoder.getMetaData();
		}

		public boolean isDecodeFinished() {
			return mIsFinished;
		}

		public boolean isLooping() {
			return mLooping;
		}

		public void seekTo(final long positionMs, final boolean flushBuffers) {
			mIsFinished = false;
			// Drained buffers go back to the free queue and are decoded again from the new
			// position. Only ten buffers exist, so offer cannot find the free queue full.
			synchronized (mLockDecode) {
				mAudioDecoder.seekTo(positionMs);
				if (flushBuffers) {
					final List<NeAudioBuffer> buffers = new ArrayList<>();
					mDecodedAudioQueue.drainTo(buffers);

					for (final NeAudioBuffer audioBuffer : buffers) {
						mCachedAudioQueue.offer(audioBuffer);
					}
				}
			}
		}

		public void setEvents(final NeNextDecodeAudioBufferEvent nextDecodeEvent, final NeLoopDecodeAudioBufferEvent loopDecodeEvent) {
			mNextDecodeEvent = nextDecodeEvent;
			mLoopDecodeEvent = loopDecodeEvent;
		}

		public void setLooping(final boolean looping) {
			mLooping = looping;
		}

		/**
		 * The buffer goes back to the free queue even if the listener throws. The listener's
		 * result must not share that buffer, which is why mBufferListener copies it.
		 */
		public <T> T takeDecodeBuffer(final BufferListener<T> bufferListener) throws InterruptedException {
			final NeAudioBuffer audioBuffer = mDecodedAudioQueue.take();

			try {
				return bufferListener.onReady(audioBuffer);
			} finally {
				mCachedAudioQueue.add(audioBuffer);
			}
		}

	}
}
