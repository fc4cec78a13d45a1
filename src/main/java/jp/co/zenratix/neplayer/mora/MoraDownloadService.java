/*
 * Downloads purchased music tracks in the background, one at a time, for several store back ends.
 * onStartCommand appends the parcelled items to a shared queue and posts a message to a worker
 * HandlerThread. That thread's handler drains the queue through download(), which writes each
 * track to a temporary document, checks its audio header and moves it into the library folder,
 * reporting progress and results through the store's API manager and app broadcasts. A cancel
 * broadcast, handled on the main thread, drops matching queued items or raises a volatile flag
 * that the running download checks on every progress callback. mListLock guards the queue, the
 * active item and the flag's reset.
 */
package jp.co.zenratix.neplayer.mora;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import androidx.core.os.OperationCanceledException;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.media.AudioHeader;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.FileUtils;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;

public class MoraDownloadService extends Service {
    private static final String DEFAULT_TAG = "MoraDownloadServiceTag";
    public static final String ACTION_MORA_DOWNLOADED = "jp.co.zenratix.neplayer.mora.MoraDownloadService.ACTION_MORA_DOWNLOADED";
    public static final String ACTION_MORA_DOWNLOAD_ERROR = "jp.co.zenratix.neplayer.mora.MoraDownloadService.ACTION_MORA_DOWNLOAD_ERROR";
    public static final String EXTRA_DOWNLOAD_ITEM = "EXTRA_DOWNLOAD_ITEM";
    public static final String EXTRA_DOWNLOAD_ITEMLIST = "EXTRA_DOWNLOAD_ITEMLIST";
    public static final String EXTRA_DESTFILE = "EXTRA_DESTFILE";
    public static final String EXTRA_ERRORCODE = "EXTRA_ERRORCODE";

    public static final int ERROR_CODE_UNKNOWN = 1;
    public static final int ERROR_CODE_TEMPORARY_IO = 2;
    public static final int ERROR_CODE_DEST_IO = 3;
    public static final int ERROR_CODE_DEST_NOTENOUGHDISK = 4;
    public static final int ERROR_CODE_DOWNLOAD = 5;
    public static final int ERROR_CODE_NOTSUPPORTED = 6;
    public static final int ERROR_CODE_CANCEL = 7;

    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;


    /**
     * Pending items, shared by onStartCommand (main thread), the worker thread and the cancel
     * receiver; every access is made while holding mListLock.
     */
    private LinkedList<MoraDownloadItem> mParchaseItems = new LinkedList<>();
    /**
     * Item currently inside download(), set and cleared under mListLock so the cancel receiver can
     * tell whether a cancel targets the running transfer rather than the queue.
     */
    private MoraDownloadItem mActiveItem = null;
    /**
     * Volatile because the receiver writes it on the main thread while the progress callback reads
     * it on the worker thread; it is reset to false whenever a new item is taken.
     */
    private volatile boolean mDownloadCancelRequest = false;
    private MoraDownloadCancelReceiver mDownloadCancelReceiver = null;
    private final Object mListLock = new Object();

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
            // stopSelf(startId) stops the service only if no newer start request has arrived; a
            // message that finds the queue already drained by an earlier one returns at once and
            // just stops with its own id.
            stopSelf(msg.arg1);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    	super.onCreate();
        mDownloadCancelReceiver = new MoraDownloadCancelReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.co.zenratix.neplayer.mora.MoraAPIManager.ACTION_MORA_DOWNLOAD_CANCEL");
        registerReceiver(mDownloadCancelReceiver, intentFilter);

        // Messages run in order on this single thread, so at most one download is in progress and
        // the main thread never blocks on network or file work.
        HandlerThread thread = new HandlerThread("MoraDownloadServiceTag");
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the worker thread; the receiver registered in onCreate must be
        // unregistered here to avoid a leak.
        mServiceLooper.quit();
        unregisterReceiver(mDownloadCancelReceiver);
        super.onDestroy();
    }

    /**
     * Drains the whole queue regardless of which start request posted the message; the intent
     * argument is not read.
     */
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        MoraDownloadItem item;
        while(true) {
            // Taking the item, publishing it as active and clearing any earlier cancel flag happen
            // atomically, so a cancel aimed at the previous item cannot leak into this one.
            synchronized (mListLock) {
                item = mParchaseItems.pollFirst();
                mActiveItem = item;
                mDownloadCancelRequest = false;
            }
            if(item == null)
                return;

            // A failure caused by a cancel request moves on to the next item; any other failure
            // breaks out and abandons everything still queued.
            if(!download(context, item)) {
                if(!mDownloadCancelRequest) {
                    break;
                }
            }
        }
        // A download failed: reset the state of all remaining queued items
        synchronized (mListLock) {
            // Each abandoned item's state is reset to 0 through its store's API manager before the
            // queue is emptied.
            for(MoraDownloadItem cancelItem:mParchaseItems) {
                updateDownloadState(context, cancelItem, 0, 0, null);
            }
            mParchaseItems.clear();
            mActiveItem = null;
            mDownloadCancelRequest = false;
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogExt.d("MoraDownloadService", "onStartCommand startId=" + startId);
        // Without an item list nothing is queued and no message is posted.
        Parcelable[] parcels = intent.getParcelableArrayExtra(EXTRA_DOWNLOAD_ITEMLIST);
        if(parcels == null)
            return START_NOT_STICKY;
        MoraDownloadItem[] items = new MoraDownloadItem[parcels.length];
        for(int i = 0; i < parcels.length; ++i) {
            items[i] = (MoraDownloadItem)parcels[i];
        }

        synchronized (mListLock) {
            Collections.addAll(mParchaseItems, items);
        }

        // For each start request, send a message to start a job and deliver the
        // start ID so we know which request we're stopping when we finish the job
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);

		return START_NOT_STICKY;
	}

	/**
	 * Carries one of the ERROR_CODE_ constants so download() can broadcast the specific failure
	 * reason.
	 */
	private static class MoraDownloadServiceException extends Exception {
        private static final long serialVersionUID = -6703149011332573535L;
		private int mErrorCode = 0;
		public MoraDownloadServiceException(int errorcode) {
			super();
			mErrorCode = errorcode;
		}
		public int getErrorCode() {
			return mErrorCode;
		}
	}

    /**
     * Routes the state change to the API manager of the item's store type, keyed by purchase id
     * and track number.
     */
    private boolean updateDownloadState(Context context, MoraDownloadItem item, int state, int progress, String destfile) {
        return getAPIManager(item.getStoreType())
                .updateDownloadState(context, item.getPurchaseId(),
                        item.getTrackNo(), state, progress, destfile);
    }
    
    /**
     * Returns true only when the file reached its final folder and success was reported; on any
     * failure it resets the item's state, reports failure to the store, broadcasts an error code
     * and returns false.
     */
    private boolean download(Context context, final MoraDownloadItem item) {
        DocumentFile destfile = null;
        DocumentFile tempfile = null;
        boolean completed = false;
    	try {
            NePlayerStorageInfo storageInfo = ((NePlayerApplication)getApplication()).getAllStorageInfo();
            int mode = AppPreferenceManager.sharedManager(context)
                    .getImportMode();
            // The folder for the preferred import mode is tried first; if it cannot be created,
            // mode 0 is used instead, and rootMode and tempMode record which mode each folder
            // actually resolved with.
            DocumentFile rootfolder = MoraUtil.createDownloadRootFolder(context, storageInfo, mode);
            int rootMode;
            int tempMode;
            if(rootfolder == null) {
                rootfolder = MoraUtil.createDownloadRootFolder(getApplicationContext(), storageInfo, 0);
                if(rootfolder == null)
                    throw new MoraDownloadServiceException(ERROR_CODE_DEST_IO);
                mode = 0;
                rootMode = 0;
                tempMode = 0;
            } else {
                rootMode = mode;
                tempMode = mode;
            }

            // The temporary folder falls back to mode 0 separately, so it can end up in a
            // different mode from the root folder.
            DocumentFile temproot = MoraUtil.createDownloadTempFolder(getApplicationContext(), storageInfo, mode);
            if(temproot == null) {
                temproot = MoraUtil.createDownloadTempFolder(getApplicationContext(), storageInfo, 0);
                if(temproot == null)
                    throw new MoraDownloadServiceException(ERROR_CODE_TEMPORARY_IO);
                tempMode = 0;
            }

            // For purchase id "A1" and album track 3 the name is "A1_3" followed by the format's
            // extension, so a retry of the same track reuses the same name.
            String tempfilename = item.getPurchaseId() + "_" + item.getAlbumTrackNo() + MoraUtil.getExtension(item.getFormat());

            // A stale file from an earlier attempt is removed first; if it cannot be deleted the
            // download fails rather than writing beside it.
            DocumentFile existingTempFile = temproot.findFile(tempfilename);
            if(existingTempFile != null && !existingTempFile.delete()) {
                throw new MoraDownloadServiceException(ERROR_CODE_TEMPORARY_IO);
            }
            tempfile = temproot.createFile(null, tempfilename);
            if (tempfile == null) {
                throw new MoraDownloadServiceException(ERROR_CODE_TEMPORARY_IO);
            }
            try {
                getAPIManager(item.getStoreType()).downloadUrl(context, item.getFileUrl(), tempfile,
                		new OnDownloadProgressCallback() {
                	// Starting at -1 makes the first callback always report, even at 0%.
                	private int prevPercent = -1;
					@Override
					public void progress(long progress, long maxvalue) {
						// Throwing from inside the callback aborts downloadUrl; the catch below
						// turns it into ERROR_CODE_CANCEL.
						if(mDownloadCancelRequest)
							throw new OperationCanceledException();
			    		// For 512 bytes of 2048 this gives 25; the state is updated only when the
			    		// integer percent changes, limiting the updates sent per track.
			    		int percent = (int)((double)progress / maxvalue * 100.0);
			    		if(prevPercent != percent) {
                            updateDownloadState(context, item, 2, percent, null);
                            prevPercent = percent;
			    		}
					}
                });
            } catch(SocketException | SocketTimeoutException e) {
                throw new MoraDownloadServiceException(ERROR_CODE_DOWNLOAD);
            } catch(IOException e) {
                throw new MoraDownloadServiceException(ERROR_CODE_TEMPORARY_IO);
            } catch(OperationCanceledException e) {
                throw new MoraDownloadServiceException(ERROR_CODE_CANCEL);
            }
            getAPIManager(item.getStoreType()).sendDownloadCompleted(context, item.getFileUrl(), true, null);
            File realFile = storageInfo.getRealFile(context, tempfile);
            if (realFile == null) {
                throw new MoraDownloadServiceException(ERROR_CODE_TEMPORARY_IO);
            }
            AudioHeader header = AudioHeader.readHeader(context, realFile, false);
            // A missing header or format 0 means the file cannot be used as audio.
            if (header == null || header.getAudioFormat() == 0)
                throw new MoraDownloadServiceException(ERROR_CODE_NOTSUPPORTED);
            switch (header.getAudioFormat()) {
                // For format 2 the destination name comes from the purchase metadata; for other
                // formats it comes from tags read from the file.
                case 2:
                    // Name the file from the purchase item's metadata
                    destfile = MoraUtil.createDownloadSongFile(context, rootfolder, item.getAlbumArtist(),
                            item.getAlbum(), item.getAlbumTrackNo(), item.getTitle(), header.getAudioFormat());
                    break;
                default:
                    destfile = MoraUtil.createDownloadSongFile(context, rootfolder, header.getAlbumArtist(), header.getAlbum(),
                            header.getTrack(), header.getTitle(), header.getAudioFormat());

                    break;
            }
            if (destfile == null) {
                throw new MoraDownloadServiceException(ERROR_CODE_DEST_IO);
            }

            File destRealFile = storageInfo.getRealFile(context, destfile);
            if (destRealFile == null) {
                throw new MoraDownloadServiceException(ERROR_CODE_DEST_IO);
            }

            //DownloadDB更新
            moveDownloadFile(context, storageInfo, tempfile, destfile, tempMode == rootMode);
            updateDownloadState(context, item, 3, 0, destRealFile.getPath());
            //通信
            sendDownloaded(item, destRealFile);
            // Set before returning so the finally block keeps the destination file.
            completed = true;
            return true;
		} catch (MoraDownloadServiceException e) {
            // State 0 and a failed completion report undo the progress reported during the
            // transfer.
            updateDownloadState(context, item, 0, 0, null);
            getAPIManager(item.getStoreType()).sendDownloadCompleted(context, item.getFileUrl(), false, null);
			sendDownloadError(item, e.getErrorCode());
		} catch(Exception e) {
            LogExt.printStackTrace(e);
            updateDownloadState(context, item, 0, 0, null);
            getAPIManager(item.getStoreType()).sendDownloadCompleted(context, item.getFileUrl(), false, null);
            sendDownloadError(item, ERROR_CODE_UNKNOWN);
        } finally {
			// The temporary file is deleted whether the download succeeded or not; after a
			// successful move it is normally already gone.
			if(tempfile != null && tempfile.exists()) {
				tempfile.delete();
			}
			// A partly written destination is removed only on failure.
			if(!completed && destfile != null && destfile.exists()) {
				destfile.delete();
			}
		}
	    return false;
    }

    private StoreAPIManager getAPIManager(int storeType) {
        // Store types 1 to 3 select a store-specific API manager; any other value throws
        // IllegalArgumentException.
        switch(storeType) {
            case 1:
                return MoraAPIManager.getInstance();
            case 2:
                return EOnkyoAPIManager.getInstance();
            case 3:
                return OtotoyAPIManager.getInstance();
            default:
                throw new IllegalArgumentException();
        }
    }

    @Deprecated
    private boolean makeAndCheckValidFolder(DocumentFile folder, String[] invalidPathList) {
        if (folder == null) {
            return false;
        }
        DocumentFile actualFolder = FileUtils.createDirectories(folder, invalidPathList);
        if (actualFolder == null) {
            return false;
        } else if(!folder.canWrite()) {
            return false;
        }
        return true;
    }

    /**
     * Moves the temporary file into place, then asks the media scanner to index the result.
     */
    private void moveDownloadFile(Context context, NePlayerStorageInfo storageInfo, DocumentFile tempfile, DocumentFile destfile, boolean useRename) throws MoraDownloadServiceException {
        // The rename is tried only when allowed and both URIs use the file scheme; if any check
        // fails or the rename returns false, the file is copied through the content resolver
        // instead.
        if(!useRename
                || !"file".equalsIgnoreCase(tempfile.getUri().getScheme())
                || !"file".equalsIgnoreCase(destfile.getUri().getScheme())
                || !new File(tempfile.getUri().getPath()).renameTo(new File(destfile.getUri().getPath()))) {
            int result = FileUtils.moveFile3(getContentResolver(), tempfile,
                    destfile);
            // Result 2 is reported as a destination I/O error, any other nonzero result as a lack
            // of disk space, and 0 as success.
            if (result == 2) {
                throw new MoraDownloadServiceException(ERROR_CODE_DEST_IO);
            }
            if (result != 0) {
                throw new MoraDownloadServiceException(ERROR_CODE_DEST_NOTENOUGHDISK);
            }
        }
        File destRealFile = storageInfo.getRealFile(context, destfile);
        File srcRealFile = storageInfo.getRealFile(context, tempfile);
        // The scan needs a real path, so documents without one are moved but not scanned.
        if (destRealFile != null) {
            //ファイルを登録
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(destRealFile));
            sendBroadcast(intent);
        }

        // The parent folder is also rescanned through the application, but only when both
        // documents resolve to real files.
        if (srcRealFile != null && destRealFile != null) {
            ((NePlayerApplication) getApplication()).requestMediaScan(new String[]{destRealFile.getParent()});
        }
    }
    
    /**
     * Receivers get the failed item and one of the ERROR_CODE_ constants; a cancelled download
     * also arrives here, with ERROR_CODE_CANCEL.
     */
    private void sendDownloadError(MoraDownloadItem item, int errorcode) {
    	Intent intent = new Intent();
    	intent.setAction(ACTION_MORA_DOWNLOAD_ERROR);
    	intent.putExtra(EXTRA_DOWNLOAD_ITEM, item);
    	intent.putExtra(EXTRA_ERRORCODE, errorcode);
    	sendBroadcast(intent);
    }
    
    /**
     * Reports success with the item and the real path of the moved file.
     */
    private void sendDownloaded(MoraDownloadItem item, File outputfile) {
    	Intent intent = new Intent();
    	intent.setAction(ACTION_MORA_DOWNLOADED);
    	intent.putExtra(EXTRA_DOWNLOAD_ITEM, item);
    	intent.putExtra(EXTRA_DESTFILE, outputfile.getPath());
    	sendBroadcast(intent);
    }

    /**
     * Runs on the main thread; it never stops a transfer directly, only removes queued items or
     * sets the flag the progress callback checks.
     */
    private class MoraDownloadCancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("jp.co.zenratix.neplayer.mora.MoraAPIManager.ACTION_MORA_DOWNLOAD_CANCEL".equals(intent.getAction())) {
                String purchaseId = intent.getStringExtra("EXTRA_PURCHASE_ID");
                // Replacing null avoids calling equals on null; only items with exactly the given
                // purchase id and track number match.
                if(purchaseId == null)
                    purchaseId = "";
                int trackNo = intent.getIntExtra("EXTRA_TRACKNO", 0);
                synchronized(mListLock) {
                    Iterator<MoraDownloadItem> it = mParchaseItems.iterator();
                    while(it.hasNext()) {
                        MoraDownloadItem item = it.next();
                        if(purchaseId.equals(item.getPurchaseId())) {
                            if(item.getTrackNo() == trackNo) {
                                // Each matching queued item is removed and its state reset to 0,
                                // so it is never downloaded.
                                it.remove();
                                updateDownloadState(context,
                                        item, 0, 0, null);
                            }
                        }
                    }
                    // A matching active item is only flagged; the worker sees the flag at its next
                    // progress callback.
                    if(mActiveItem != null && purchaseId.equals(mActiveItem.getPurchaseId())) {
                        if(mActiveItem.getTrackNo() == trackNo) {
                            mDownloadCancelRequest = true;
                        }
                    }
                }
            }
        }
    }
}
