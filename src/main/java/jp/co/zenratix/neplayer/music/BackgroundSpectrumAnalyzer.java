/*
 * Runs spectrum analysis of an audio file on a background thread and pushes the results into a
 * CustomVisualizerView. open() starts an FFTThread. The thread builds a SpectrumAnalyzer for the
 * file, reports its sampling rate through onPrepare, then polls the playback position and analyzes
 * each new one. It paces itself by mProcessingTime after work and by mIdleTime when the position
 * is unknown or unchanged. View updates go through mLock, the same lock setVisualizerView takes,
 * so the view can be swapped while the thread runs. setVisualizerView must come before open(), and
 * close() stops the thread and waits for it.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.zenratix.neplayer.debug.DebugTimeProfiler;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.view.CustomVisualizerView;

/**
 * FFT解析を別スレッドで定周期に行うクラス
 */
@Deprecated
public class BackgroundSpectrumAnalyzer {

	/**
	 * Band boundaries handed to every non-null view given to setVisualizerView.
	 */
	private static final float[] BAND_TABLE = new float[] {
			0,
			40.0f, 80.0f, 120.0f, 160.0f, 200.0f, 400.0f, 800.0f, 1200.0f,
			1600.0f, 2000.0f, 4000.0f,
			9012.0f, 14024.0f, 19036.0f, 22050.0f, 22440.0f, 22830.0f, 23220.0f,
			23610.0f, 24000.0f, 26400.0f, 28800.0f, 31200.0f, 33600.0f, 36000.0f,
			38400.0f, 40800.0f, 43200.0f, 45600.0f, 48000.0f, 51200.0f, 54400.0f,
			57600.0f, 60800.0f, 64000.0f, 67200.0f, 70400.0f, 73600.0f, 76800.0f,
			80000.0f, 83200.0f, 86400.0f, 89600.0f, 92800.0f
	};

	/**
	 * バックグランドでFFT演算を行う
	 */
	public static class FFTThread extends Thread {

		/**
		 * The FFT thread calls all three of these hooks from its own thread.
		 */
		public interface DecodeCallback {
			void onPrepare(int samplingRate);
			/**
			 * 周波数解析結果の更新(FFTスレッド上で呼ばれる)
			 * @param fftResult 解析結果
			 * @param samplingRate 解析元のサンプリングレート
			 */
			void onUpdateVisualizer(float[] fftResult, int samplingRate);
			int getCurrentPosition();
		}

		private Context mContext;
		private DecodeCallback mDecodeCallback;
		private int mProcessingTime = 100;
		private int mIdleTime = 50;
		private SpectrumAnalyzer mSpectrumAnalyzer;
		private int mPrevPosition = -1;
		private File mFile = null;

	    /**
	     * Reused output array, reallocated only when the analyzer's output length changes. The
	     * same array goes to onUpdateVisualizer each time, so a receiver that keeps it sees it
	     * overwritten by the next result.
	     */
	    float[] mOutBufferCache = new float[0];

		/**
		 * Volatile, so a stopRequest from another thread is seen by the loop in run(). It is set
		 * true in the constructor so the loop runs as soon as the thread starts.
		 */
		private volatile boolean mRunning = false;

		public FFTThread(Context context, File file, DecodeCallback decodeCallback) throws IOException {
			mContext = context;
			mFile = file;
			mDecodeCallback = decodeCallback;
			mRunning = true;
		}

		/**
		 * Skips negative positions and pending stops. An IllegalArgumentException from the
		 * analysis is printed and dropped, so the loop keeps going.
		 */
		private void processing(int currentPosition) {
			if (currentPosition < 0 || !mRunning) {
				return;
			}
			int outBufferSize = mSpectrumAnalyzer.calcOutBufferLength();
			if (mOutBufferCache.length != outBufferSize) {
				mOutBufferCache = new float[outBufferSize];
			}
			float[] outBuffer = mOutBufferCache;
			if (!mRunning) {
				return;
			}

			try {
				DebugTimeProfiler.startStatic();
				mSpectrumAnalyzer.process(currentPosition, outBuffer, 0, outBufferSize);
				DebugTimeProfiler.endStatic("process fft");
				mDecodeCallback.onUpdateVisualizer(outBuffer, mSpectrumAnalyzer.getSamplingRate());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		public File getFile() {
			return mFile;
		}

		@Override
		public void run() {
			try {
				// The analyzer is created on this thread, so opening the file does not block
				// open().
				mSpectrumAnalyzer = new SpectrumAnalyzer(mContext, mFile);
				
				mDecodeCallback.onPrepare(mSpectrumAnalyzer.getSamplingRate());

				long time = System.nanoTime();
				while (mRunning) {
					int currentPosition = mDecodeCallback.getCurrentPosition();
					if (currentPosition != -1 && mPrevPosition != currentPosition) {
						processing(currentPosition);
						mPrevPosition = currentPosition;
						try {
							// Sleeps for what is left of mProcessingTime since the last wake, at
							// least 1 ms. For example, if 30 ms have passed since time was taken,
							// it sleeps 70 ms.
							Thread.sleep(Math.max(mProcessingTime - (int)((System.nanoTime() - time) / 1000000), 1));
							time = System.nanoTime();
						} catch (InterruptedException e) {
							LogExt.printStackTrace(e);
						}
					} else {
						try {
							Thread.sleep(mIdleTime);
						} catch (InterruptedException e) {
							LogExt.printStackTrace(e);
						}
					}
				}
			} catch (Exception e) {
				LogExt.printStackTrace(e);
			} finally {
				if (mSpectrumAnalyzer != null) {
					try {
						mSpectrumAnalyzer.close();
					} catch (IOException e) {
						LogExt.printStackTrace(e);
					}
					mSpectrumAnalyzer = null;
				}
			}
		}

		public void stopRequest() {
			mRunning = false;
		}
	}


	public interface OnCurrentPositionCallback {
		/**
		 * get current position of audio source.
		 * @return negative number if the position is unknown.
		 */
		int getCurrentPosition();
	}

	private CustomVisualizerView mVisualizerView;
	private FFTThread mThread;
	private OnCurrentPositionCallback mOnCurrentPositionCallback;
	private Lock mLock = new ReentrantLock();

	/**
	 * Stops the view's animation, then asks the thread to stop. mThread is cleared once join
	 * returns, even if the thread is still running when the timeout passes, but it stays set if
	 * the wait is interrupted.
	 */
	public void close(long timeout) {
		if (mVisualizerView != null) {
			mVisualizerView.requireStopAnimation(true);
		}

		if (mThread != null) {
			mThread.stopRequest();
			try {
				mThread.join(timeout);
				mThread = null;
			} catch (InterruptedException e) {
				LogExt.printStackTrace(e);
			}
		}
	}

	public File getFile() {
		return mThread == null ? null : mThread.getFile();
	}

	public CustomVisualizerView getVisualizerView() {
		return mVisualizerView;
	}

	public boolean isOpened() {
		return mThread != null;
	}

	/**
	 * Throws IllegalStateException when no view is set. mThread is overwritten, so a thread from
	 * an earlier open() can no longer be reached through close().
	 */
	public void open(Context context, File file) throws IOException {
		if (mVisualizerView == null) {
			throw new IllegalStateException("must set the CustomVisualizerView.");
		}

		mVisualizerView.forceStopAnimation();
		mVisualizerView.startAnimation();

		mThread = new FFTThread(context, file, new FFTThread.DecodeCallback() {
			@Override
			public void onUpdateVisualizer(float[] fftResult, int samplingRate) {
				mLock.lock();
				try {
					if (mVisualizerView != null) {
						mVisualizerView.updateVisualizerInput(fftResult, samplingRate);
					}
				} finally {
					mLock.unlock();
				}
			}

			@Override
			public void onPrepare(int samplingRate) {
				mLock.lock();
				try {
					if (mVisualizerView != null) {
						mVisualizerView.setInputSamplingrate(samplingRate);
					}
				} finally {
					mLock.unlock();
				}
			}

			@Override
			public int getCurrentPosition() {
				// A missing callback or any exception gives -1, which the thread treats as an
				// unknown position and idles.
				try {
					return mOnCurrentPositionCallback == null ? -1 : mOnCurrentPositionCallback.getCurrentPosition();
				} catch (Exception e) {
					LogExt.printStackTrace(e);
					return -1;
				}
			}
		});
		mThread.start();
	}

	public void setDeviceSamplingrate(int maxSamplingrate) {
		mVisualizerView.setOutputSamplingrate(maxSamplingrate);
	}

	public void setOnCurrentPositionCallback(OnCurrentPositionCallback currentPositionCallback) {
		mOnCurrentPositionCallback = currentPositionCallback;
	}

	public void setOtherDAC(boolean enabled) {
		mVisualizerView.setOtherDAC(enabled);
	}

	/**
	 * Holding mLock means a callback already inside the old view finishes first. After that,
	 * callbacks reach the new view, or are dropped if it is null.
	 */
	public void setVisualizerView(CustomVisualizerView visualizerView) {
		mLock.lock();
		try {
			if (visualizerView != null) {
				visualizerView.setBandTable(BAND_TABLE);
			}
			mVisualizerView = visualizerView;
		} finally {
			mLock.unlock();
		}
	}

}
