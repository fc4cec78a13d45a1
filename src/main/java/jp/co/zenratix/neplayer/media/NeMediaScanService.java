package jp.co.zenratix.neplayer.media;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.co.zenratix.neplayer.debug.LogExt;

/**
 * Keeps the library database (NeMediaProvider) in step with the storage. Each start request scans
 * the folders of EXTRA_SCAN_PATH (all mounted storage when absent) on a worker thread, and the
 * MediaStore watcher applies later file changes while the service runs. Progress goes out as local
 * ACTION_SCAN broadcasts.
 */
public class NeMediaScanService extends Service {
    private static final String TAG = "NeMediaScanService";
    public static final String ACTION_SCAN = "jp.co.zenratix.neplayer.media.NeMediaScanService.ACTION_SCAN";
    public static final String EXTRA_SCAN_PATH = "jp.co.zenratix.neplayer.media.NeMediaScanService.EXTRA_SCAN_PATH";
    private static final String EXTRA_SCAN_COMMAND = "jp.co.zenratix.neplayer.music.MusicService.SCAN_COMMAND";
    private static final String EXTRA_SCAN_COUNT = "jp.co.zenratix.neplayer.music.MusicService.SCAN_COUNT";
    private static final int MSG_SCAN = 1;

    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    private NeMediaScanManager mScanManager;
    /** Set in onDestroy; a running scan stops at its next batch. */
    private volatile boolean mCancelRequest = false;

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            sendScanBroadcast("SCAN_COMMAND_START", 0);
            mScanManager.requestMediaScan((String[]) msg.obj);
        }
    }

    private final NeMediaScanManager.OnFileScanListener mOnFileScanListener = new NeMediaScanManager.OnFileScanListener() {
        @Override
        public boolean onBeforeAnalyze() {
            return !mCancelRequest;
        }

        @Override
        public boolean onProgress(int position) {
            sendScanBroadcast("SCAN_COMMAND_PROGRESS", position);
            return !mCancelRequest;
        }

        @Override
        public void onCompleted(int position) {
            sendScanBroadcast("SCAN_COMMAND_COMPLETED", position);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        mScanManager = new NeMediaScanManager(getApplicationContext());
        mScanManager.setOnFileScanListener(mOnFileScanListener);
        // The watcher takes its first MediaStore snapshot on the worker thread, and its content
        // observer runs there as well.
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                mScanManager.startWatcher(mServiceHandler);
            }
        });
    }

    /**
     * Requests queue up on the worker thread and run one after another.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String[] paths = intent.getStringArrayExtra(EXTRA_SCAN_PATH);
        LogExt.d(TAG, "onStartCommand startId=" + startId + " paths=" + (paths == null ? "all" : paths.length));
        mServiceHandler.sendMessage(mServiceHandler.obtainMessage(MSG_SCAN, paths));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mCancelRequest = true;
        mServiceHandler.removeMessages(MSG_SCAN);
        // Runs after a scan in progress has stopped, so the main thread never waits for it.
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                mScanManager.scanCancelRequest();
                mScanManager.stopWatcher();
                mScanManager.release();
            }
        });
        mServiceLooper.quitSafely();
        super.onDestroy();
    }

    private void sendScanBroadcast(String command, int count) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.putExtra(EXTRA_SCAN_COMMAND, command);
        intent.putExtra(EXTRA_SCAN_COUNT, count);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
