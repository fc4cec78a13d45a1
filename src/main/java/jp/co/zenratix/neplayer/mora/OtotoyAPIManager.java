/*
 * Syncs a music store account's purchase history and downloads into the app's store database,
 * through one shared instance. The instance owns a request object, a cache of tracks and artists,
 * and the server's last-download stamp that decides when the cache is refetched. requestHistories
 * refreshes the cache and writes one purchase row per album code. requestHistoryAlbums then reads
 * that cache to write per-track album rows, so it finds tracks only after a history request has
 * filled the cache in this process. downloadRequest turns those album rows into download items for
 * MoraDownloadService, and signin and signOut reset the cache and the stored rows.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.SparseArray;

import androidx.collection.SparseArrayCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.mora.model.OtotoyArtist;
import jp.co.zenratix.neplayer.mora.model.OtotoyArtistsResult;
import jp.co.zenratix.neplayer.mora.model.OtotoyLastDownloadResult;
import jp.co.zenratix.neplayer.mora.model.OtotoyTrack;
import jp.co.zenratix.neplayer.mora.model.OtotoyTracksResult;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer_ver2.R;

public class OtotoyAPIManager extends StoreAPIManager {
    /**
     * Returned by getRequestTag and passed to the history tasks; the signin, signOut, download and
     * completion tasks are built without a tag.
     */
    private static final String TAG_REQUESTHISTORIES 		= "RequestHistoriesOtotoy";

    private static final String TAG = "OtotoyAPIManager";
    /**
     * Created eagerly and returned by getInstance, so every caller and every queued task shares
     * the cache fields below.
     */
    private static final OtotoyAPIManager sManager = new OtotoyAPIManager();

    /**
     * Replaced by a fresh object in signOut; getSession reads from whichever object is current.
     */
    private OtotoyAPIRequest mRequest;
    /**
     * Last tracks response, replaced whole by getLatestTracks and read by requestHistoryAlbums for
     * one album's tracks.
     */
    private List<OtotoyTrack> mTracks;
    /**
     * Artists keyed by artist code, rebuilt together with mTracks.
     */
    private SparseArray<OtotoyArtist> mArtists;
    /**
     * Server last-download stamp that matches the cached lists; cleared with them in crearTracks.
     */
    private String mTrackGetLastTime;

    private OtotoyAPIManager() {
        mTracks = new ArrayList<>();
        mArtists = new SparseArray<>();
        mTrackGetLastTime = "";
        mRequest = new OtotoyAPIRequest();
    }

    public String getSession() {
        return mRequest.getSeesion();
    }

    /**
     * Carries a server result string or a user message; callers catch it apart from other
     * exceptions so its message becomes the Result description instead of the generic network
     * error.
     */
    private static final class OtotoyException extends Exception {
        private static final long serialVersionUID = -6277338135157145216L;

        public OtotoyException(String description) {
            super(description);
        }
    }

    /**
     * Clears the lists and the stamp together, so the cache and its stamp never disagree.
     */
    private void crearTracks() {
        mTracks.clear();
        mArtists.clear();
        mTrackGetLastTime = "";
    }

    // 最新のデータを取得する
    private List<OtotoyTrack> getLatestTracks() throws IOException, OtotoyException {
        // Asks only for the last-download stamp first; tracks and artists are fetched again only
        // when that stamp differs from the cached one, otherwise the cached list is returned as
        // is. Any response whose result is not "OK" throws with that result string.
        OtotoyLastDownloadResult lastResponse = mRequest.lastDownload();
        if (!"OK".equals(lastResponse.result)) {
            throw new OtotoyException(lastResponse.result);
        }

        if (mTrackGetLastTime.equals(lastResponse.lastDownload) == false) {
            OtotoyTracksResult tracksResponse = mRequest.tracks();
            if (!"OK".equals(tracksResponse.result)) {
                throw new OtotoyException(tracksResponse.result);
            }
            OtotoyArtistsResult artistsResponse = mRequest.artists();
            if (!"OK".equals(artistsResponse.result)) {
                throw new OtotoyException(artistsResponse.result);
            }

            // Fields are assigned only after all three responses passed their checks, so a failed
            // fetch leaves the old cache and stamp in place.
            mTracks = tracksResponse.tracks;
            mArtists = new SparseArray<>();
            for (OtotoyArtist a : artistsResponse.artists) {
                // SparseArray.append falls back to put for keys that are not increasing, so a
                // later artist with the same code replaces an earlier one.
                mArtists.append(a.code, a);
            }
            // Stored last so the stamp records only a fetch that fully succeeded.
            mTrackGetLastTime = lastResponse.lastDownload;
        }

        return mTracks;
    }


    /**
     * Returns null when the track's acode has no artist entry; callers then write empty artist
     * fields.
     */
    private OtotoyArtist getArtist(OtotoyTrack t) {
        return mArtists.get(t.acode);
    }

    /**
     * Maps purchased_format to a numeric format code: "flac" gives 1, "wav" 2, "aac" 3, "mp3" 6,
     * "dsd" 8. Any other value, null included since equals is called on the literal, gives 0,
     * which both callers treat as a track to skip.
     */
    private int getFormatType(OtotoyTrack track) {
        int formatType;
        if ("flac".equals(track.purchased_format)) {
            formatType = 1;
        } else if ("aac".equals(track.purchased_format)) {
            formatType = 3;
        } else if ("wav".equals(track.purchased_format)) {
            formatType = 2;
        } else if ("mp3".equals(track.purchased_format)) {
            formatType = 6;
        } else if ("dsd".equals(track.purchased_format)) {
            formatType = 8;
        } else {
            return 0;
        }
        return formatType;
    }

    /**
     * A frequency of 0 counts as missing: 96000 is kept, 0 becomes 44100.
     */
    private int getSamplingRate(OtotoyTrack track) {
        return track.freq != 0 ? track.freq : 44100;
    }

    /**
     * A bit depth of 0 counts as missing and becomes 16; any other value is kept.
     */
    private int getBit(OtotoyTrack track) {
        return track.bit_depth != 0 ? track.bit_depth : 16;
    }

    /**
     * The error argument is not read; the same formatted message is built every time.
     */
    private static String getErrorDescription(Resources res, @SuppressWarnings("unused") String error) {
        return String.format(Locale.getDefault(), res.getString(R.string.IDS_LBL_STORE_DIALOG_NO_GET_LIST), res.getString(R.string.IDS_LBL_OTOTOY_CONTACT));
    }

    private static String getNetworkError(Resources res) {
        return res.getString(R.string.IDS_LBL_NETWORK_ERROR_RECONFIRM);
    }

    public static OtotoyAPIManager getInstance() {
        return sManager;
    }

    @Override
    public String getRequestTag() {
        return TAG_REQUESTHISTORIES;
    }

    /**
     * Written into every STORE_TYPE column and used as a filter in the album row lookup.
     */
    @Override
    public int getStoreType() {
        return 3;
    }

    @Override
    public void requestHistories(final Context context, final StoreHistoriesParameter param, ResultCallback callback) {
        LogExt.d(TAG, "requestHistories - Start");
        // The work runs inside a StoreFutureTask queued by executeTask, and its Result goes to the
        // given callback.
        executeTask(new StoreFutureTask(getRequestTag(), new Callable<Result>() {

            @Override
            public Result call() throws Exception {
                Result historyResult;
                try {
                    ContentResolver resolver = context.getContentResolver();
                    param.build();

                    List<OtotoyTrack> tracks = getLatestTracks();

                    // Dates are parsed at day precision; a date that fails to parse ends in the
                    // generic catch and is reported as a network error.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SparseArrayCompat<ContentValues> list = new SparseArrayCompat<>();
                    SparseArrayCompat<Date> dateList = new SparseArrayCompat<>();
                    // Tracks sharing a pcode collapse into one album row. The first track with a
                    // known format creates the row; later tracks of that pcode only move DATE
                    // forward. For example, if the first track's day is older and a later one's is
                    // newer, the row's DATE ends up with the newer day. A skipped first track
                    // leaves no date entry, so the next track of that pcode may still create the
                    // row.
                    for (OtotoyTrack ototoytrack : tracks) {
                        Date trackdate = sdf.parse(ototoytrack.purchase_date);
                        Date comDate = dateList.get(ototoytrack.pcode);
                        if (comDate == null) {
                            int formatType = getFormatType(ototoytrack);
                            if (formatType == 0) {
                                //no process
                                continue;
                            }

                            // アルバムの情報をセット
                            ContentValues cv = new ContentValues();
                            // When the purchase is already stored, its row id is put in the
                            // values; otherwise _id is left out.
                            Long purchaseTableId = getPurchaseTableIdOrNull(context, String.valueOf(ototoytrack.pcode));
                            if (purchaseTableId != null) {
                                cv.put("_id", purchaseTableId);
                            }
                            cv.put("PURCHASE_ID", String.valueOf(ototoytrack.pcode));
                            cv.put("TITLE", ototoytrack.ptitle);
                            OtotoyArtist artist = getArtist(ototoytrack);
                            if (artist != null) {
                                cv.put("ARTIST", artist.name);
                                // The sort name is uppercased with the Japanese locale for the
                                // ARTIST_KANA column.
                                cv.put("ARTIST_KANA", artist.name_for_sort.toUpperCase(Locale.JAPANESE));
                            } else {
                                cv.put("ARTIST", "");
                                cv.put("ARTIST_KANA", "");
                            }

                            cv.put("FORMAT", formatType);
                            cv.put("SAMPLIGRATE", getSamplingRate(ototoytrack));
                            cv.put("BIT", getBit(ototoytrack));
                            cv.put("DATE", ototoytrack.purchase_date);
                            cv.put("THUMBNAIL_URL", mRequest.getAlbumArtUrl(ototoytrack));
                            cv.put("ALBUM_FLG", true);
                            cv.put("STORE_TYPE", getStoreType());
                            // Both maps are keyed by pcode so later tracks of the same album can
                            // find this row and its date.
                            list.append(ototoytrack.pcode, cv);
                            dateList.append(ototoytrack.pcode, trackdate);
                        } else if (trackdate.getTime() > comDate.getTime()) {
                            // 今回チェックしているデータのＰＣＯＤＥが、前回評価した値でなおかつその時間が今回のほうが新しい場合は時間を変更する
                            ContentValues cv = list.get(ototoytrack.pcode);
                            if (cv != null) {
                                cv.put("DATE", ototoytrack.purchase_date);
                            }
                            // put replaces the stored date so later comparisons use the newest day
                            // seen.
                            dateList.put(ototoytrack.pcode, trackdate);
                        }
                    }

                    // SparseArrayCompat.valueAt walks keys in ascending order, so rows are
                    // inserted in ascending pcode order.
                    List<ContentValues> ret = new ArrayList<>(list.size());
                    for (int i = 0, n = list.size(); i < n; i++) {
                        ret.add(list.valueAt(i));
                    }
                    //values list
                    resolver.bulkInsert(MoraStore.Purchase.CONTENT_URI, ret.toArray(new ContentValues[ret.size()]));


                    historyResult = new Result(true, "");
                } catch (OtotoyException e) {
                    LogExt.printStackTrace(e);
                    // Here the description is the server result string or the sign-in message
                    // carried by the exception.
                    historyResult = new Result(false, e.getMessage());
                } catch (Exception e) {
                    LogExt.printStackTrace(e);
                    historyResult = new Result(false, getNetworkError(context.getResources()));
                }
                LogExt.d(TAG, "requestHistories - End" + " result=" + historyResult.getDescription());
                return historyResult;
            }
        }, callback));
    }

    @Override
    public void requestHistoryAlbums(final Context context, final MoraHistory history, ResultCallback callback) {
        LogExt.d(TAG, "requestHistoryAlbums - Start");
        // Read before the task is queued; the task compares it against each track's pcode as a
        // string.
        final String pcode = history.getPurchaseId();
        executeTask(new StoreFutureTask(getRequestTag(), new Callable<Result>() {

            @Override
            public Result call() throws Exception {
                Result albumsResponseResult;
                try {
                    ContentResolver resolver = context.getContentResolver();

                    List<OtotoyTrack> trackList = new ArrayList<>();
                    // Uses the cache without contacting the server; if it is empty, for example
                    // after signin cleared it, an empty array is inserted and the result is still
                    // success.
                    for (OtotoyTrack t : mTracks) {
                        if (String.valueOf(t.pcode).equals(pcode)) {
                            trackList.add(t);
                        }
                    }
                    // Orders tracks by ascending track_num; Collections.sort is stable, so equal
                    // numbers keep response order.
                    Collections.sort(trackList, new Comparator<OtotoyTrack>() {
                        @Override
                        public int compare(OtotoyTrack lhs, OtotoyTrack rhs) {
                            if (lhs.track_num > rhs.track_num) {
                                return 1;
                            } else if (lhs.track_num < rhs.track_num) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });

                    List<ContentValues> cvList = new ArrayList<>();
                    for (OtotoyTrack track : trackList) {
                        int formatType = getFormatType(track);
                        if (formatType == 0) {
                            //no process
                            continue;
                        }

                        ContentValues cv = new ContentValues();
                        // Looks up an existing album row by purchase id, track code and store type
                        // to reuse its _id; the cursor is closed whether or not a row matched.
                        Cursor c = context.getContentResolver().query(MoraStore.Album.CONTENT_URI, new String[]{"_id", "PURCHASE_ID", "TRACKNO", "STORE_TYPE"},
                                "PURCHASE_ID=? AND TRACKNO=? AND STORE_TYPE=?",
                                new String[]{pcode, String.valueOf(track.code), String.valueOf(getStoreType())}, null);
                        if (c != null) {
                            if (c.moveToFirst()) {
                                // データベースにすでにある場合は、IDを加味してデータを保存する
                                cv.put("_id", c.getLong(0));
                            }
                            c.close();
                        }

                        cv.put("PURCHASE_ID", pcode);
                        // TRACKNO holds track.code, the same key used in the lookup above, while
                        // track_num goes to EXTRA4 as text.
                        cv.put("TRACKNO", track.code);
                        cv.put("TITLE", track.title);
                        cv.put("FORMAT", formatType); //formatType 1.flac 2.wav 3.aac 6.mp3 8.dsd
                        cv.put("SAMPLIGRATE", getSamplingRate(track));
                        cv.put("BIT", getBit(track));
                        cv.put("THUMBNAIL_URL", mRequest.getAlbumArtUrl(track));

                        // downloadRequest reads these back: EXTRA1 identifies the track to
                        // getDownloadUrl, EXTRA2 (the album title) becomes the file name, EXTRA3
                        // (the artist name) the file path, and EXTRA4 is passed to
                        // MoraDownloadItem.
                        cv.put("EXTRA1", track.code);
                        cv.put("EXTRA2", track.ptitle);
                        OtotoyArtist artist = getArtist(track);
                        if (artist != null) {
                            cv.put("EXTRA3", artist.name);
                        } else {
                            cv.put("EXTRA3", "");
                        }
                        cv.put("EXTRA4", String.valueOf(track.track_num));
                        cv.put("STORE_TYPE", getStoreType());

                        cvList.add(cv);

                        // Called for each kept track before the album rows themselves are bulk
                        // inserted.
                        insertDownloadInfo(resolver, pcode, track.code);
                    }
                    resolver.bulkInsert(MoraStore.Album.CONTENT_URI,
                            cvList.toArray(new ContentValues[cvList.size()]));
                    albumsResponseResult = new Result(true, "");
                } catch (Exception e) {
                    LogExt.printStackTrace(e);
                    albumsResponseResult = new Result(false, getNetworkError(context.getResources()));
                }
                LogExt.d(TAG, "requestHistoryAlbums - End");
                return albumsResponseResult;
            }
        }, callback));
    }

    @Override
    public void sendDownloadCompleted(Context context, String purchaseId, boolean isAll, ResultCallback callback) {
        LogExt.d(TAG, "sendDownloadCompleted - Start");
        // Makes no server call; completion is always reported as success.
        executeTask(new StoreFutureTask(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                LogExt.d(TAG, "sendDownloadCompleted - End");
                return new Result(true, "");
            }
        }, callback));
    }

    public void signin(final Context context, final String mailAddress, final String password, ResultCallback callback) {
        LogExt.d(TAG, "signin - Start");
        executeTask(new StoreFutureTask(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                Result signinResult = null;
                try {
                    // A failed login becomes a wrong id or password message for the user rather
                    // than the server's result string.
                    if (!"OK".equals(mRequest.auth(mailAddress, password).result)) {
                        throw new OtotoyException(context.getString(R.string.IDS_LBL_WRONG_ID_PWD));
                    }
                    // Cleanup runs only after a successful login: stored rows first, then the
                    // in-memory cache, then the temp folders of every storage.
                    cleanUpDatabase(context);
                    crearTracks();

                    NePlayerStorageInfo info = ((NePlayerApplication) context.getApplicationContext()).getAllStorageInfo();
                    MoraUtil.clearAllTempFolder(context, info);

                    signinResult = new Result(true, "");
                } catch (OtotoyException e) {
                    LogExt.printStackTrace(e);
                    signinResult = new Result(false, e.getMessage());
                } catch (Exception e) {
                    LogExt.printStackTrace(e);
                    signinResult = new Result(false, getNetworkError(context.getResources()));
                }
                LogExt.d(TAG, "signin - End");
                return signinResult;
            }
        }, callback));
    }

    @Override
    public void signOut(final Context context, final ResultCallback callback) {
        executeTask(new StoreFutureTask(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                // Only the logout result decides the success flag passed on to the caller.
                if (!"OK".equals(mRequest.logout().result)) {
                    return new Result(false, "");
                }
                return new Result(true, "");
            }
        }, new CallbackFutureTask.Callback<Result>() {
            @Override
            public void onResult(Result value) {
                // The request object is replaced and stored rows removed whatever the logout
                // result was, so a later sign-in starts with a new request object.
                cancel();

                mRequest = new OtotoyAPIRequest();
                cleanUpDatabase(context);

                OtotoyPreferenceManager.sharedManager(context).signout();
                if (callback != null) {
                    callback.onResult(value);
                }
            }

            @Override
            public void onCancelled() {
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        }));
    }

    @Override
    public void downloadRequest(final Context context, final MoraHistory history, final MoraHistoryAlbum[] historyAlbumList, ResultCallback callback) {
        LogExt.d(TAG, "downloadRequest - Start");
        final String pcode = history.getPurchaseId();

        // Reserved tracks get download state 1 before the task is queued; the task sets them back
        // to 0 if it fails.
        int[] reservedTrackIds = getTrackNoList(history, historyAlbumList);
        updateDownloadState(context, pcode, reservedTrackIds, 1, 0, null);

        executeTask(new StoreFutureTask(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                Result downloadRequestResult;
                try {
                    List<MoraDownloadItem> items = new ArrayList<>();

                    // With a null album list no items are built, and the service still receives an
                    // empty array.
                    if (historyAlbumList != null) {
                        for (MoraHistoryAlbum album : historyAlbumList) {
                            // getExtra1 is the track code written to EXTRA1 by
                            // requestHistoryAlbums.
                            String download = mRequest.getDownloadUrl(album.getExtra1(), album.getFormat());
                            String filename = album.getExtra2();
                            String filepath = album.getExtra3();
                            items.add(new MoraDownloadItem(pcode, album.getTrackNo(), download, filepath, filename, album.getTitle(), getStoreType(), album.getFormat(), album.getExtra4()));
                        }
                    } else {
                        LogExt.d(TAG, "downloadRequest - Single");
                    }

                    // The items travel to MoraDownloadService as an array extra; the service is
                    // started from inside the task.
                    Intent intent = new Intent(context, MoraDownloadService.class);
                    intent.putExtra("EXTRA_DOWNLOAD_ITEMLIST", items.toArray(new MoraDownloadItem[items.size()]));
                    context.startService(intent);


                    downloadRequestResult = new Result(true, "");
                } catch (Exception e) {
                    LogExt.printStackTrace(e);
                    downloadRequestResult = new Result(false, getNetworkError(context.getResources()));
                }
                LogExt.d(TAG, "downloadRequest - End");

                // On failure each reserved track's download is cancelled and its state reset to 0,
                // undoing the marking done before the task.
                if (!downloadRequestResult.isSuccessed()) {
                    int[] reservedTrackIds = getTrackNoList(history, historyAlbumList);
                    for (int trackNo : reservedTrackIds) {
                        cancelDownload(context, pcode, trackNo);
                    }
                    updateDownloadState(context, pcode, reservedTrackIds, 0, 0, null);
                }
                return downloadRequestResult;
            }
        }, callback));
    }

    @Override
    public void downloadUrl(Context context, String downloadUrl, DocumentFile file, OnDownloadProgressCallback listener) throws IOException {
        LogExt.d(TAG, "downloadUrl - Start");
        // Delegates the transfer to the current request object; unlike the other methods, an
        // IOException goes straight to the caller instead of becoming a Result.
        mRequest.download(context, downloadUrl, file, listener);
        LogExt.d(TAG, "downloadUrl - End");
    }
}
