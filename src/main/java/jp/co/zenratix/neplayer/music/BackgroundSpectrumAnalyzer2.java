/*
 * Computes spectrum data for two audio streams, input and output, on a background thread and hands
 * it to registered listeners. Playback code pushes sample buffers through addInputBuffer and
 * addOutputBuffer into two Analyzer instances. Each Analyzer keeps a sliding window of the newest
 * float samples. start submits an AnalyzeTask to a single-thread executor; about every 100 ms it
 * asks each Analyzer to analyze its window. When new buffers have arrived since the last pass, it
 * forwards the result through mAnalyzeCallback to every listener. stop cancels the task by
 * interrupting it, and close shuts the executor down.
 */
package jp.co.zenratix.neplayer.music;

import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.player.NeAudioBuffer;
import jp.co.zenratix.player.NeSpectrumAnalyzer;

public class BackgroundSpectrumAnalyzer2
{

    /**
     * Holds one stream's sample window and its latest spectrum. mBufferObject guards the window
     * that addBuffer writes, and mAnalyzeObject guards the result, so a copy of the result can be
     * taken while new samples keep arriving.
     */
    public static class Analyzer
    {

        /** ログ用タグ名. */
        @SuppressWarnings("unused")
        private static final String TAG = Analyzer.class.getSimpleName();

        /** 解析用のデータ. */
        private float[] mData = new float[0];
        /**
         * Fill level of mData; a value equal to mData.length means the window is full and analyze
         * may run. Reallocation and clearBuffer both set it to full, so a new window counts as
         * full of zeros.
         */
        private int mDataOffset = 0;

        /** 解析のために使う保存しておくデータ. */
        private float[] mAnalyzeData = new float[0];

        /** サンプリングレート. */
        private int mSamplingrate = 0;

        /** ビット数. */
        private int mBitCount = 32;

        /** チャンネル数. */
        private int mChannels = 0;

        /** バッファー更新回数. */
        private int mAddBufferCount = 0;

        /** 最大解析サンプリングレート. */
        private static final int MAX_ANALYZE_SAMPLINGRATE = 192000 * 4;

        /**
         * Guards mData, mDataOffset, mTmpData, the format fields and mAddBufferCount, which
         * addBuffer, analyze and clearBuffer may touch from different threads.
         */
        private final Object mBufferObject = new Object();

        /**
         * Guards mAnalyzeData and mSpectrumAnalyzer, so copyAnalyzeData never reads a half-written
         * result.
         */
        private final Object mAnalyzeObject = new Object();

        /**
         * Snapshot of mData that analyze works on outside mBufferObject, so addBuffer is not
         * blocked while the spectrum is computed.
         */
        private float[] mTmpData = new float[0];

        private NeSpectrumAnalyzer mSpectrumAnalyzer = new NeSpectrumAnalyzer();

        Analyzer()
        {
        }

        public void addBuffer(NeAudioBuffer buffer)
        {
            // The window length depends on the incoming bit count and channel count, so a format
            // change is detected on every call.
            int analyzeDataLength = mSpectrumAnalyzer.calcInputBufferLength(//
                    buffer.getAudioFormat().getBitCount(),//
                    buffer.getAudioFormat().getChannels()//
            );

            synchronized (mBufferObject)
            {
                if (mData.length != analyzeDataLength)
                {
                    mData = new float[analyzeDataLength];
                    // A fresh window starts out full of zeros, so analyze can run at once instead
                    // of waiting for a whole window of real samples.
                    mDataOffset = analyzeDataLength;
                }

                // The buffer's bytes are read as little-endian floats.
                FloatBuffer floatBuffer = buffer.getBuffer().order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
                int remaining = floatBuffer.limit();

                // Slides the window left to make room. For example, with length 1024, offset 1024
                // and 256 new floats, size is 256: floats 256..1023 move to 0..767 and the offset
                // becomes 768. When a buffer holds at least a whole window, size equals the offset
                // and all old samples are dropped.
                if (mDataOffset + remaining > mData.length)
                {
                    int size = Math.min(remaining - (mData.length - mDataOffset), mDataOffset);
                    System.arraycopy(mData, size, mData, 0, mDataOffset - size);
                    mDataOffset -= size;
                }

                // From a buffer larger than the window, only its first mData.length floats are
                // kept.
                int copyMax = Math.min(remaining, mData.length);
                int oldPos = floatBuffer.position();
                floatBuffer.get(mData, mDataOffset, copyMax);
                floatBuffer.position(oldPos);

                mDataOffset += copyMax;

                // The format is taken from the most recent buffer and used by the next analyze.
                mSamplingrate = Math.min(buffer.getAudioFormat().getSamplingRate(), MAX_ANALYZE_SAMPLINGRATE);
                mChannels = buffer.getAudioFormat().getChannels();

                // This counter lets AnalyzeTask tell whether new samples arrived since its
                // previous pass.
                ++mAddBufferCount;
            }
        }

        /**
         * Returns true only when a result was computed into mAnalyzeData. The window is copied
         * under mBufferObject and the spectrum is computed under mAnalyzeObject, and the two locks
         * are never held together.
         */
        public boolean analyze()
        {
            int samplingrate;
            int bitCount;
            int channels;

            synchronized (mBufferObject)
            {
                // Before the first addBuffer both lengths are 0, so this check passes and the zero
                // samplingrate check below returns false instead.
                if (mDataOffset < mData.length)
                {
                    return false;
                }

                if (mData.length != mTmpData.length)
                {
                    mTmpData = new float[mData.length];
                }

                System.arraycopy(mData, 0, mTmpData, 0, mTmpData.length);

                samplingrate = mSamplingrate;
                // mBitCount is never reassigned, so it is always 32, matching the float samples.
                bitCount = mBitCount;
                channels = mChannels;
            }

            if (samplingrate == 0)
            {
                return false;
            }

            synchronized (mAnalyzeObject)
            {
                int size = mSpectrumAnalyzer.calcOutBufferLength();
                // A zero output length leaves the previous result untouched and reports that no
                // analysis was done.
                if (size == 0)
                {
                    return false;
                }

                if (mAnalyzeData.length != size)
                {
                    mAnalyzeData = new float[size];
                }
                mSpectrumAnalyzer.analyze(//
                        mTmpData, //
                        samplingrate,//
                        bitCount,//
                        channels,//
                        mTmpData.length,//
                        mAnalyzeData,//
                        size//
                );
            }

            return true;
        }

        /**
         * Zeroes the window but marks it full, so analysis keeps running on silence; the buffer
         * counter restarts at 0.
         */
        public void clearBuffer()
        {
            synchronized (mBufferObject)
            {
                Arrays.fill(mData, 0);
                mDataOffset = mData.length;

                mAddBufferCount = 0;
            }
        }

        /**
         * Copies length values of the latest result into data at dstPos and returns the buffer
         * counter. If the copy fails, for example because length exceeds the result, the exception
         * is printed and the counter is still returned, so the return value does not show the
         * failure.
         */
        public int copyAnalyzeData(float[] data, int dstPos, int length)
        {
            try
            {
                synchronized (mAnalyzeObject)
                {
                    System.arraycopy(mAnalyzeData, 0, data, dstPos, length);
                    return mAddBufferCount;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return mAddBufferCount;
        }

        public int getAnalyzeDataLength()
        {
            synchronized (mAnalyzeObject)
            {
                return mAnalyzeData.length;
            }
        }

        public int getBitCount()
        {
            return mBitCount;
        }

        public int getChannels()
        {
            return mChannels;
        }

        public int getSamplingrate()
        {
            return mSamplingrate;
        }

    }

    /**
     * One Analyzer per stream. Each lives as long as this object and is shared with every
     * AnalyzeTask that start submits.
     */
    private Analyzer mInputAnalyzer = new Analyzer();
    private Analyzer mOutputAnalyzer = new Analyzer();

    /** 現在再生中の音楽. */
    private Music mMusic = null;

    /**
     * A copy-on-write list lets listeners be added or removed while the analysis thread iterates
     * over it.
     */
    private List<OnAnalyzeDataListener> mOnAnalyzeDataCallbackList = new CopyOnWriteArrayList<>();
    /**
     * Non-null between start and stop; start and isRunning use it to tell whether a task is
     * active.
     */
    private Future<Void> mAnalyzeFuture;
    private ExecutorService mAnalyzeExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory()
    {

        @Override
        public Thread newThread(Runnable r)
        {
            return new Thread(r, "BackgroundSpectrumAnalyzer - Analyze");
        }
    });

    public static interface OnAnalyzeDataListener
    {

        void inputAnalyze(float[] data, int samplingrate);

        void outputAnalyze(float[] data, int samplingrate);

    }

    /**
     * Fans results out to the listeners on the analysis thread. The arrays passed are the task's
     * reused buffers and are overwritten on the next pass.
     */
    private AnalyzeTask.OnAnalyzeCallback mAnalyzeCallback = new AnalyzeTask.OnAnalyzeCallback()
    {

        @Override
        public void inputAnalyze(float[] analyzeData, int samplingrate)
        {
            for (OnAnalyzeDataListener listener : mOnAnalyzeDataCallbackList)
            {
                listener.inputAnalyze(analyzeData, samplingrate);
            }
        }

        @Override
        public void outputAnalyze(float[] analyzeData, int samplingrate)
        {
            for (OnAnalyzeDataListener listener : mOnAnalyzeDataCallbackList)
            {
                listener.outputAnalyze(analyzeData, samplingrate);
            }
        }
    };

    public void addAnalyzeDataListener(OnAnalyzeDataListener listener)
    {
        mOnAnalyzeDataCallbackList.add(listener);
    }

    /**
     * Synchronized on this object, so buffers and clearBuffer calls from different threads are
     * applied one at a time.
     */
    public synchronized void addInputBuffer(NeAudioBuffer buffer)
    {
        mInputAnalyzer.addBuffer(buffer);
    }

    public synchronized void addOutputBuffer(NeAudioBuffer buffer)
    {
        mOutputAnalyzer.addBuffer(buffer);
    }

    public synchronized void clearBuffer()
    {
        mInputAnalyzer.clearBuffer();
        mOutputAnalyzer.clearBuffer();
    }

    /**
     * shutdown does not interrupt a running task. Unless stop was called first, this waits up to
     * three seconds for the loop to end; an interrupt while waiting is only printed.
     */
    public void close()
    {
        mAnalyzeExecutorService.shutdown();
        try
        {
            mAnalyzeExecutorService.awaitTermination(3, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public Music getCurrentMusic()
    {
        return mMusic;
    }

    public boolean isRunning()
    {
        return mAnalyzeFuture != null;
    }

    public void removeAnalyzeDataListener(OnAnalyzeDataListener listener)
    {
        mOnAnalyzeDataCallbackList.remove(listener);
    }

    public void setCurrentMusic(Music music)
    {
        mMusic = music;
    }

    /**
     * Does nothing if a task is already submitted; after close, the executor rejects new tasks.
     */
    public void start()
    {
        if (mAnalyzeFuture != null)
        {
            return;
        }

        mAnalyzeFuture = mAnalyzeExecutorService.submit(new AnalyzeTask(mInputAnalyzer, mOutputAnalyzer,
                mAnalyzeCallback));
    }

    /**
     * cancel(true) interrupts the analysis thread. The loop then ends either at its interrupt
     * check or through an InterruptedException from Thread.sleep.
     */
    public void stop()
    {
        if (mAnalyzeFuture != null)
        {
            mAnalyzeFuture.cancel(true);
            mAnalyzeFuture = null;
        }
    }

    public static class AnalyzeTask implements Callable<Void>
    {

        /** ログ用タグ名. */
        private static final String TAG = AnalyzeTask.class.getSimpleName();

        private static final boolean DLOG = false;

        interface OnAnalyzeCallback
        {

            void inputAnalyze(float[] data, int samplingrate);

            void outputAnalyze(float[] data, int samplingrate);

        }

        private OnAnalyzeCallback mOnAnalyzeCallback;

        private Analyzer mInputAnalyzer;
        private Analyzer mOutputAnalyzer;

        /**
         * Result buffers owned by the task, reallocated only when the analyzer's result length
         * changes.
         */
        private float[] mInputAnalyzeData = new float[0];
        private float[] mOutputAnalyzeData = new float[0];

        @Override
        public Void call() throws Exception
        {
            long startTime = System.nanoTime();
            // A stored counter is never -1, so the first successful analysis is always delivered.
            int oldInputAddBufferCount = -1;
            int oldOutputAddBufferCount = -1;

            while (!Thread.currentThread().isInterrupted())
            {
                boolean isInputAnalyze = mInputAnalyzer.analyze();
                int inputAddBufferCount = -1;
                if (isInputAnalyze)
                {
                    int size = mInputAnalyzer.getAnalyzeDataLength();
                    if (mInputAnalyzeData.length != size)
                    {
                        mInputAnalyzeData = new float[size];
                    }

                    inputAddBufferCount = mInputAnalyzer.copyAnalyzeData(mInputAnalyzeData, 0, size);
                }

                boolean isOutputAnalyze = mOutputAnalyzer.analyze();
                int outputAddBufferCount = -1;
                if (isOutputAnalyze)
                {
                    int size = mOutputAnalyzer.getAnalyzeDataLength();
                    if (mOutputAnalyzeData.length != size)
                    {
                        mOutputAnalyzeData = new float[size];
                    }

                    outputAddBufferCount = mOutputAnalyzer.copyAnalyzeData(mOutputAnalyzeData, 0, size);
                }

                // Delivers only when the counter changed since the previous pass, so a window that
                // got no new buffers is not reported twice; for example, counter 7 followed by 7
                // again skips the second delivery. A listener exception is printed and does not
                // stop the loop.
                if (isInputAnalyze && (inputAddBufferCount != oldInputAddBufferCount))
                {
                    try
                    {
                        mOnAnalyzeCallback.inputAnalyze(mInputAnalyzeData, //
                                mInputAnalyzer.getSamplingrate()//
                        );
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (isOutputAnalyze && (outputAddBufferCount != oldOutputAddBufferCount))
                {
                    try
                    {
                        mOnAnalyzeCallback.outputAnalyze(mOutputAnalyzeData, //
                                mOutputAnalyzer.getSamplingrate()//
                        );
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Storing -1 after a failed pass means the next successful pass is delivered, even
                // if its counter equals the one from before the failure.
                oldOutputAddBufferCount = outputAddBufferCount;
                oldInputAddBufferCount = inputAddBufferCount;

                // Aims at one pass per 100 ms by subtracting the time spent analyzing; for
                // example, 30 ms of work gives a 70 ms sleep. Passes that take 100 ms or more run
                // back to back.
                long sleepTime = (100 * 1000000) - (System.nanoTime() - startTime);
                sleepTime /= 1000000;
                if (0 < sleepTime)
                {
                    Thread.sleep(sleepTime);
                }
                // Taken after sleeping, so the next pass's elapsed time counts only its own work.
                startTime = System.nanoTime();
            }

            return null;
        }

        AnalyzeTask(Analyzer inputAnalyzer, Analyzer outputAnalyzer, OnAnalyzeCallback onAnalyzeCallback)
        {
            mInputAnalyzer = inputAnalyzer;
            mOutputAnalyzer = outputAnalyzer;

            mOnAnalyzeCallback = onAnalyzeCallback;
        }
    }

}
