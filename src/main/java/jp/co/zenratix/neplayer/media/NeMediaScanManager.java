/*
 * Keeps the app's own audio database, reached through a content resolver at NeMediaStore URIs, in
 * step with the audio files on the device's storage volumes. requestMediaScan loads a path-to-row
 * map from the Audio table, stamps the rows whose files still exist, deletes the rows left
 * unstamped, and hands the scan roots to MediaScan. MediaScan reports files in batches to
 * mOnFileProgressListener, and a MediaFileObserver reports single changes to
 * mOnFileChangedListener. Both feed addOrUpdateFiles or deleteFiles, which use mMusicFileInfo to
 * choose between insert, update and delete. createAudioContentValues turns each file's header into
 * a row and resolves album, artist and genre ids through in-memory caches, lookups and inserts.
 */
package jp.co.zenratix.neplayer.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.media.cache.AlbumsData;
import jp.co.zenratix.neplayer.media.cache.ArtistsData;
import jp.co.zenratix.neplayer.media.cache.GenresData;
import jp.co.zenratix.neplayer.util.ExternalStorageManager;
import jp.co.zenratix.neplayer.util.NePlayerUtil;

class NeMediaScanManager {

    /**
     * Handed to MediaScan as its callback file count in the constructor.
     */
    private static final int FILE_CALLBACK_COUNT = 100;
    /**
     * Null until startWatcher runs, and set back to null by stopWatcher.
     */
    private MediaFileObserver mFileObserver = null;
    private MediaScan mMediaScan;
    private Context mContext;
    private OnFileScanListener mListener;
    private static final String TAG = "NeMediaManager";
    private ExternalStorageManager mStorageManager;
    /**
     * Album rows keyed by album name plus album artist, so equal album names by different album
     * artists map to different rows. These caches and the two below are filled across scans, and
     * nothing here clears them.
     */
    private HashMap<AlbumsKey, AlbumsData> mAlbumsCache;
    private HashMap<String, ArtistsData> mArtistsCache;
    private HashMap<String, GenresData> mGenresCache;
    /**
     * Maps an absolute file path to its Audio row id and stored file_modified value. It is null
     * until rebuildMusicInfo first runs, and every rebuild replaces it, so it must be rebuilt
     * before addOrUpdateFiles or deleteFiles read it.
     */
    private HashMap<String, MusicFileInfo> mMusicFileInfo;

    /**
     * If onBeforeAnalyze returns false, the current batch is not analyzed and false goes back to
     * MediaScan. The boolean from onProgress is also passed back to MediaScan unchanged.
     */
    public interface OnFileScanListener {
        boolean onBeforeAnalyze();

        boolean onProgress(int position);

        void onCompleted(int position);
    }

    /**
     * Sets up the scanner with the extension filter and progress bridge, and refreshes the storage
     * list once. It does not load mMusicFileInfo; requestMediaScan does that before any scan
     * starts.
     */
    public NeMediaScanManager(Context context) {
        mContext = context;
        mMediaScan = new MediaScan();

        mStorageManager = new ExternalStorageManager(context);
        mStorageManager.updateStorageList();

        mAlbumsCache = new HashMap<>();
        mArtistsCache = new HashMap<>();
        mGenresCache = new HashMap<>();

        mMediaScan.setCallbackFileCount(FILE_CALLBACK_COUNT);
        mMediaScan.setExtensions(sExtList);
        mMediaScan.setOnFileProgressListener(mOnFileProgressListener);
    }

    /**
     * Holds the row id and the file_modified time read from one Audio row. The path argument is
     * not kept here, because the path is the key under which the entry is stored.
     */
    private static class MusicFileInfo {
        public long id;
        public long modifytime;

        public MusicFileInfo(int id, String path, long modifytime) {
            this.id = id;
            this.modifytime = modifytime;
        }
    }

    /**
     * The file suffixes passed to MediaScan.setExtensions, which limits which files a scan
     * reports.
     */
    private static final String[] sExtList = {
            ".wav",
            ".flac",
            ".mp3",
            ".wma",
            ".m4a",
            ".aac",
            ".mp4",
            ".ogg",
            ".dff",
            ".dsf"
    };

    public void setOnFileScanListener(OnFileScanListener listener) {
        mListener = listener;
    }

    /**
     * Creates a new observer on each call, starts it on the given handler and then routes its
     * insert, update and delete events to mOnFileChangedListener.
     */
    public synchronized void startWatcher(Handler handler) {
        mFileObserver = new MediaFileObserver(mContext);
        mFileObserver.startWatcher(handler);
        mFileObserver.setOnFileChangedListener(mOnFileChangedListener);
    }

    /**
     * Detaches the listener before stopping the observer and dropping the reference. It does
     * nothing when no watcher is running.
     */
    public synchronized void stopWatcher() {
        if (mFileObserver != null) {
            mFileObserver.setOnFileChangedListener(null);

            mFileObserver.stopWatcher();
            mFileObserver = null;
        }
    }

    /**
     * Only detaches the progress bridge from the scanner; a running file watcher has to be stopped
     * separately with stopWatcher.
     */
    public synchronized void release() {
        mMediaScan.setOnFileProgressListener(null);
    }

    /**
     * Bridges MediaScan's batch callbacks to the database writes and to the outer
     * OnFileScanListener.
     */
    private OnFileProgressListener mOnFileProgressListener = new OnFileProgressListener() {

        @Override
        public void onCompleted(int mScanCount) {
            LogExt.d(TAG, "Scan Completed count=" + mScanCount);
            if (mListener != null) {
                mListener.onCompleted(mScanCount);
            }
        }

        @Override
        public boolean onProgress(int mScanCount, List< File > fileList) {
            if (mListener != null) {
                // Returning here skips addOrUpdateFiles, so a batch the outer listener rejects
                // writes nothing.
                if (!mListener.onBeforeAnalyze()) {
                    return false;
                }
            }

            File[] files = fileList.toArray(new File[0]);
            Context context = mContext;
            addOrUpdateFiles(context, files);

            // With no outer listener the scan is told to continue by returning true.
            if (mListener != null) {
                return mListener.onProgress(mScanCount);
            }
            return true;
        }
    };

    /**
     * Each event first reloads mMusicFileInfo from the database, so ids and modify times reflect
     * rows written by earlier scans or events.
     */
    private MediaFileObserver.OnFileChangedListener mOnFileChangedListener = new MediaFileObserver.OnFileChangedListener() {

        @Override
        public void onUpdate(List< MediaFileObserver.MediaItem > MediaItemList) {
            List< File > files = new ArrayList<>(MediaItemList.size());

            for (MediaFileObserver.MediaItem item : MediaItemList) {
                LogExt.d(TAG, "onUpdate file:" + item.data + " modify:" + item.modify);
                File file = new File(item.data);
                // A file that is gone by the time the event is handled is skipped rather than
                // read.
                if (file.exists()) {
                    files.add(file);
                }
            }

            // The reload must come first: without it a path inserted since the last reload would
            // be missing from the map and would be inserted a second time instead of updated.
            rebuildMusicInfo();
            addOrUpdateFiles(mContext, files.toArray(new File[0]));
        }

        @Override
        public void onInsert(List< MediaFileObserver.MediaItem > MediaItemList) {
            List< File > files = new ArrayList<>(MediaItemList.size());

            for (MediaFileObserver.MediaItem item : MediaItemList) {
                LogExt.d(TAG, "onInsert file:" + item.data + " modify:" + item.modify);
                File file = new File(item.data);
                if (file.exists()) {
                    files.add(file);
                }
            }

            rebuildMusicInfo();
            addOrUpdateFiles(mContext, files.toArray(new File[0]));
        }

        @Override
        public void onDelete(List< MediaFileObserver.MediaItem > MediaItemList) {
            // Deleted files no longer exist, so there is no existence check. Removal goes purely
            // by path lookup in mMusicFileInfo.
            List< File > files = new ArrayList<>(MediaItemList.size());

            for (MediaFileObserver.MediaItem item : MediaItemList) {
                LogExt.d(TAG, "onDelete file:" + item.data + " modify:" + item.modify);
                files.add(new File(item.data));
            }

            rebuildMusicInfo();
            deleteFiles(mContext, files.toArray(new File[0]));
        }
    };

    /**
     * Builds one delete of the form "_id IN(3,7)" from the ids of the paths found in
     * mMusicFileInfo. For example, for files a with id 3, b not in the map and c with id 7, b is
     * skipped and only rows 3 and 7 are deleted.
     */
    private void deleteFiles(Context context, File[] files) {
        StringBuilder whereparam = new StringBuilder();
        whereparam.append("_id").append(" IN(");
        int count = 0;
        for (File file : files) {
            MusicFileInfo mfi = mMusicFileInfo.get(file.getAbsolutePath());
            if (mfi != null) {
                if (count > 0) {
                    whereparam.append(",");
                }
                whereparam.append(String.valueOf(mfi.id));
                count++;
            }
        }
        whereparam.append(")");
        // When no path matched, the query would read "_id IN()", so nothing is sent to the
        // provider.
        if (count == 0) {
            return;
        }
        int result = context.getContentResolver()
                .delete(NeMediaStore.Audio.CONTENT_URI, whereparam.toString(), null);
        LogExt.v(TAG, "deleteFiles result=" + result);
    }

    public void scanCancelRequest() {
    }

    /**
     * The order matters. The map is rebuilt, then rows whose files still exist get
     * date_last_scanned set to now, and then rows with date_last_scanned before startTime are
     * deleted. Example: with startTime 1000, an existing file's row stamped 1005 survives, while
     * the row of a vanished file still carries its old stamp of 500 and is removed. Only after
     * this are the storage list refreshed and the scan started.
     */
    public synchronized void requestMediaScan(String[] paths) {
        long startTime = Calendar.getInstance().getTimeInMillis();
        Context context = mContext;

        rebuildMusicInfo();
        updateScanTime();
        deleteBeforeScanFiles(startTime);
        // Refreshed here so that the mount paths read below match the volumes present at scan
        // time.
        mStorageManager.updateStorageList();

        List< MediaScan.ScanPath > scanPathList = new ArrayList<>();
        String defaultExternalStoragePath = mStorageManager.getMountedDefaultStoragePath();
        String sdcardExternalStoragePath = mStorageManager.getMountedSDStoragePath();
        String usbExternalStoragePath = mStorageManager.getMountedUSBStoragePath();
        // Every mounted volume contributes both its Android folder and its own root to this list,
        // and four public media folders are always added. How each entry limits the walk is
        // decided by MediaScan.ScanPath.
        List< File > skipDir = new ArrayList<>();
        if (defaultExternalStoragePath != null) {
            // For the default volume the Android folder is taken from
            // Environment.getExternalStorageDirectory() rather than from the manager's path.
            skipDir.add(new File(Environment.getExternalStorageDirectory(), "Android"));
            skipDir.add(new File(defaultExternalStoragePath));
        }
        if (sdcardExternalStoragePath != null) {
            skipDir.add(new File(sdcardExternalStoragePath, "Android"));
            skipDir.add(new File(sdcardExternalStoragePath));
        }
        if (usbExternalStoragePath != null) {
            skipDir.add(new File(usbExternalStoragePath, "Android"));
            skipDir.add(new File(usbExternalStoragePath));
        }
        skipDir.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS));
        skipDir.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
        skipDir.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES));
        skipDir.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS));
        File[] skipDirAry = skipDir.toArray(new File[0]);

        // Explicit paths replace the default roots completely, but they share the same skip list.
        if (paths != null) {
            for (String path : paths) {
                scanPathList.add(new MediaScan.ScanPath(new File(path), skipDirAry));
            }
        } else {
            // The download folder is added as a separate root only when the default volume is
            // mounted.
            if (defaultExternalStoragePath != null) {
                scanPathList.add(new MediaScan.ScanPath(new File(defaultExternalStoragePath), skipDirAry));
                // ダウンロードフォルダ内もスキャンさせる
                File downloadFolder = NePlayerUtil.getDownloadFolder(context);
                if (downloadFolder != null) {
                    scanPathList.add(new MediaScan.ScanPath(downloadFolder, skipDirAry));
                }
            }

            if (sdcardExternalStoragePath != null) {
                scanPathList.add(new MediaScan.ScanPath(new File(sdcardExternalStoragePath), skipDirAry));
            }

            if (usbExternalStoragePath != null) {
                scanPathList.add(new MediaScan.ScanPath(new File(usbExternalStoragePath), skipDirAry));
            }
        }
        // Returns once the scan is handed over. Results arrive later through
        // mOnFileProgressListener's onProgress and onCompleted.
        mMediaScan.scanStart(context, scanPathList.toArray(new MediaScan.ScanPath[0]));
    }

    /**
     * Classifies a file by path prefix: 3 for USB, 2 for SD card, 1 for default storage, 0 for
     * none. USB is checked first, then SD card, then default storage, so if one mount path is a
     * prefix of another the earlier check wins. Example: a file under the USB mount path gives 3
     * even if the default path also matches. At most two attempts are made, and the storage list
     * is refreshed after each miss.
     */
    private int getStorageType(File file) {
        int storageType = 0;
        for (int i = 0; i < 2; i++) {
            // 結果がnullでも展開済みの可能性があるのでもう一度試す
            String defaultExternalStoragePath = mStorageManager.getMountedDefaultStoragePath();
            String sdcardExternalStoragePath = mStorageManager.getMountedSDStoragePath();
            String usbExternalStoragePath = mStorageManager.getMountedUSBStoragePath();
            if (usbExternalStoragePath != null && file.getAbsolutePath()
                    .startsWith(usbExternalStoragePath)) {
                // external USB
                storageType = 3;
                break;
            } else if (sdcardExternalStoragePath != null && file.getAbsolutePath()
                    .startsWith(sdcardExternalStoragePath)) {
                // external sd
                storageType = 2;
                break;
            } else if (defaultExternalStoragePath != null && file.getAbsolutePath()
                    .startsWith(defaultExternalStoragePath)) {
                // internal external
                storageType = 1;
                break;
            } else {
                // After a miss the list is reloaded and the loop tries once more. A miss on the
                // second pass still refreshes the list but returns 0.
                mStorageManager.updateStorageList();
            }
        }
        return storageType;
    }

    /**
     * Splits the files into inserts and updates using mMusicFileInfo. Directories are skipped, and
     * a known path whose lastModified equals the stored value is left alone. A changed known path
     * becomes an update of its row, and an unknown path becomes an insert. Files whose header
     * cannot be read give null values and are dropped from both lists.
     */
    private void addOrUpdateFiles(Context context, File[] files) {
        List< ContentValues > insertList = new ArrayList<>(files.length);
        List< ContentValues > updateList = new ArrayList<>(files.length);
        for (File file : files) {
            if (file.isFile()) {
                MusicFileInfo mfi = mMusicFileInfo.get(file.getAbsolutePath());
                if (mfi != null) {
                    // The stored value is the file_modified string that createAudioContentValues
                    // wrote from lastModified, parsed back by rebuildMusicInfo, so an untouched
                    // file compares equal.
                    if (mfi.modifytime != file.lastModified()) {
                        ContentValues values = createAudioContentValues(file);
                        if (values != null) {
                            // The row id travels inside the values so the update loop below can
                            // build the row URI from it. It is also part of the values written.
                            values.put("_id", mfi.id);
                            updateList.add(values);
                        }
                    }
                } else {
                    ContentValues values = createAudioContentValues(file);
                    if (values != null) {
                        insertList.add(values);
                    }
                }
            }
        }
        // 新規挿入分
        if (insertList.size() > 0) {
            // New rows go in one bulkInsert call, while updates are sent one row at a time.
            int insertCount = context.getContentResolver()
                    .bulkInsert(NeMediaStore.Audio.CONTENT_URI, insertList.toArray(new ContentValues[0]));
            LogExt.v(TAG, "addFile result=" + insertCount);
        }
        // アップデート分
        if (updateList.size() > 0) {
            for (ContentValues values : updateList) {
                int updateCount = context.getContentResolver()
                        .update(ContentUris.withAppendedId(NeMediaStore.Audio.CONTENT_URI, values.getAsLong("_id")), values, null, null);
                LogExt.v(TAG, "update result=" + updateCount);
            }
        }
    }

    /**
     * Builds the Audio row for one file, or returns null when the header cannot be read, when the
     * format is 0, or when any step throws. A storage type of 0 is turned into an IOException on
     * purpose so that it reaches the same null path. As side effects it may insert album, artist
     * and genre rows and fill the caches.
     */
    private ContentValues createAudioContentValues(File file) {
        Context context = mContext;
        ContentValues result = new ContentValues();
        try {
            // 現在の時間(追加,更新日用)
            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();

            AudioHeader audioHeader = AudioHeader.readHeader(context, file, false);
            if (audioHeader == null) {
                return null;
            }
            int format_type = audioHeader.getAudioFormat();
            if (format_type == 0) {
                return null;
            }

            // A null album, artist, album artist or genre from the header throws here, and the
            // catch below turns the file into a null result.
            String album = audioHeader.getAlbum()
                    .trim();
            // The title is not trimmed and is used unchanged as title_key.
            String title = audioHeader.getTitle();
            boolean isDemoFile = NePlayerUtil.isDemoFile(file);

            String artistName = audioHeader.getArtist();
            artistName = artistName.trim();

            String albumArtistName = audioHeader.getAlbumArtist();
            albumArtistName = albumArtistName.trim();

            String genre = audioHeader.getGenre();
            genre = genre.trim();

            long samplingrate_group = NeMediaStore.Audio.createSamplingrateGroup(audioHeader.getSamplingrate(), audioHeader.getBitCount());

            // The file's path is classified against the storage manager's current mount paths.
            int storageType = getStorageType(file);
            if (storageType == 0) {
                throw new IOException("invalid storage type");
            }
            result.put("storage_type", storageType);
            result.put("_data", file.getAbsolutePath());
            result.put("format_type", format_type);
            result.put("file_size", file.length());
            // Stored as a decimal string; rebuildMusicInfo parses it back with Long.valueOf(…, 10)
            // for the change check.
            result.put("file_modified", String.valueOf(file.lastModified()));
            // All three timestamps get the same moment. On an update they overwrite the row's
            // earlier values as well, including date_added.
            result.put("date_added", String.valueOf(now.getTime()));
            result.put("date_modified", String.valueOf(now.getTime()));
            result.put("date_last_scanned", String.valueOf(now.getTime()));
            result.put("title", audioHeader.getTitle());
            result.put("title_key", title);

            // A blank album tag falls back to the parent folder's name. For example, a file in a
            // folder named Live with no album tag gets album "Live". With no parent the album
            // columns are NULL and album stays empty, so album_id ends up 0.
            if (album.length() > 0) {
                result.put("album", album);
                result.put("album_key", album);
            } else {
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    album = parentFile.getName();
                    result.put("album", album);
                    result.put("album_key", album);
                } else {
                    result.putNull("album");
                    result.putNull("album_key");
                }
            }

            // A blank artist is stored as NULL, and artist_id stays 0 below.
            if (artistName.length() > 0) {
                result.put("artist", artistName);
                result.put("artist_key", artistName);
            } else {
                result.putNull("artist");
                result.putNull("artist_key");
            }

            if (albumArtistName.length() > 0) {
                result.put("album_artist", albumArtistName);
            } else {
                result.putNull("album_artist");
            }

            // Unlike album and artist, a blank genre is written as an empty string rather than
            // NULL.
            result.put("genre", genre);
            result.put("duration", audioHeader.getDurationMillSeconds());
            result.put("track", audioHeader.getTrack());
            result.put("year", audioHeader.getDate());
            result.put("composer", audioHeader.getComposer());
            result.put("frequency", audioHeader.getSamplingrate());
            result.put("bit", audioHeader.getBitCount());
            result.put("bitrate", audioHeader.getBitRate());
            result.put("samplingrate_group", samplingrate_group);

            // Resolves the album id in order: from the cache, then from the database, then by
            // inserting a row. Demo files always insert a new album row, even when a matching row
            // was found, and that row replaces the cache entry for the key.
            long albumsId = 0;
            if (album.length() > 0) {
                AlbumsKey albumsKey = new AlbumsKey(album, albumArtistName);
                AlbumsData albumsData = mAlbumsCache.get(albumsKey);
                if (albumsData == null) {
                    // The album name is passed both as name and as key, matching what insertAlbums
                    // stores in the key column.
                    albumsData = getAlbumsFromDB(context, album, albumArtistName, album);
                    if (albumsData != null) {
                        mAlbumsCache.put(albumsKey, albumsData);
                    }
                }
                // 既存のDBに同じ値があればそのidを使う
                if (albumsData == null || isDemoFile) {
                    albumsData = new AlbumsData();
                    albumsData.name = album;
                    albumsData.artist = albumArtistName;
                    albumsData.key = album;
                    albumsData.art = "";
                    albumsData.id = insertAlbums(context, albumsData);
                    mAlbumsCache.put(albumsKey, albumsData);
                }
                albumsId = albumsData.id;
            }

            // Artists are matched by name only, with the name doubling as key; the album artist
            // plays no part here.
            long artistsId = 0;
            if (artistName.length() > 0) {
                ArtistsData artistsData = mArtistsCache.get(artistName);
                if (artistsData == null) {
                    artistsData = getArtistsFromDB(context, artistName, artistName);
                    if (artistsData != null) {
                        mArtistsCache.put(artistName, artistsData);
                    }
                }
                // 既存のDBに同じ値があればそのidを使う
                if (artistsData == null) {
                    artistsData = new ArtistsData();
                    artistsData.name = artistName;
                    artistsData.key = artistName;
                    artistsData.id = insertArtists(context, artistsData);
                    mArtistsCache.put(artistName, artistsData);
                }
                artistsId = artistsData.id;
            }

            // Genres are resolved the same way, matched by name alone.
            long genreId = 0;
            if (genre.length() > 0) {
                GenresData genresData = mGenresCache.get(genre);
                if (genresData == null) {
                    genresData = getGenresFromDB(context, genre);
                    if (genresData != null) {
                        mGenresCache.put(genre, genresData);
                    }
                }
                // 既存のDBに同じ値があればそのidを使う
                if (genresData == null) {
                    genresData = new GenresData();
                    genresData.name = genre;
                    genresData.id = insertGenres(context, genresData);
                    mGenresCache.put(genre, genresData);
                }
                genreId = genresData.id;
            }

            // Any of these ids stays 0 when its name was blank.
            result.put("album_id", albumsId);
            result.put("artist_id", artistsId);
            result.put("genre_id", genreId);
        } catch (Exception e) {
            LogExt.printStackTrace(e);
            result = null;
        }
        return result;
    }

    /**
     * Returns the first row whose name and key both match, or null if there is no match or the
     * cursor is null. The cursor is closed in both cases.
     */
    private ArtistsData getArtistsFromDB(Context context, String artistName, String artistNameKey) {
        ArtistsData result = null;
        Cursor curArtists = context.getContentResolver()
                .query(NeMediaStore.Artists.CONTENT_URI, new String[] { "_id", "name", "key" }, "name=? AND key=? ", new String[] { artistName, artistNameKey }, null);
        if (curArtists != null) {
            if (curArtists.getCount() >= 1 && curArtists.moveToFirst()) {
                result = new ArtistsData();
                result.id = curArtists.getLong(0);
                result.name = curArtists.getString(1);
                result.key = curArtists.getString(2);
            }
            curArtists.close();
        }
        return result;
    }

    /**
     * Returns the first row with this exact genre name, or null if there is none.
     */
    private GenresData getGenresFromDB(Context context, String genre) {
        GenresData result = null;
        Cursor curGenres = context.getContentResolver()
                .query(NeMediaStore.Genres.CONTENT_URI, new String[] { "_id", "name" }, "name=? ", new String[] { genre }, null);
        if (curGenres != null) {
            if (curGenres.getCount() >= 1 && curGenres.moveToFirst()) {
                result = new GenresData();
                result.id = curGenres.getLong(0);
                result.name = curGenres.getString(1);
            }
            curGenres.close();
        }
        return result;
    }

    /**
     * Returns the first album row matching name, album artist and key, or null if none matches.
     */
    private AlbumsData getAlbumsFromDB(Context context, String album, String albumArtistName, String albumKey) {
        AlbumsData result = null;
        // insertAlbums stores a blank album artist as NULL, so it has to be matched with IS NULL.
        boolean hasArtist = albumArtistName.length() > 0;
        String selection = hasArtist ? "name=? AND artist=? AND key=? " : "name=? AND artist IS NULL AND key=? ";
        // The blank-artist form binds two arguments because its artist test takes none.
        String[] selectionArgs = hasArtist ? new String[] { album, albumArtistName, albumKey } : new String[] { album, albumKey };
        Cursor curAlbums = context.getContentResolver()
                .query(NeMediaStore.Albums.CONTENT_URI, new String[] { "_id", "name", "art", "artist", "key" }, selection, selectionArgs, null);
        if (curAlbums != null) {
            if (curAlbums.getCount() >= 1 && curAlbums.moveToFirst()) {
                result = new AlbumsData();
                result.id = curAlbums.getLong(0);
                result.name = curAlbums.getString(1);
                result.art = curAlbums.getString(2);
                result.artist = curAlbums.getString(3);
                result.key = curAlbums.getString(4);
            }
            curAlbums.close();
        }
        return result;
    }

    /**
     * Writes an album row with blank name, artist or key stored as NULL. It returns the new id
     * parsed in base 10 from the last segment of the returned URI, so a URI ending in /42 gives
     * 42. A null URI throws, and createAudioContentValues catches that.
     */
    private long insertAlbums(Context context, AlbumsData data) {
        ContentValues values = new ContentValues();
        if (data.name.length() > 0) {
            values.put("name", data.name);
        } else {
            values.putNull("name");
        }
        if (data.artist.length() > 0) {
            values.put("artist", data.artist);
        } else {
            values.putNull("artist");
        }
        if (data.key.length() > 0) {
            values.put("key", data.key);
        } else {
            values.putNull("key");
        }
        values.put("art", data.art);
        return Integer.parseInt(context.getContentResolver()
                .insert(NeMediaStore.Albums.CONTENT_URI, values)
                .getLastPathSegment(), 10);
    }

    /**
     * Same as insertAlbums for artists: blank strings become NULL and the id is parsed from the
     * returned URI.
     */
    private long insertArtists(Context context, ArtistsData data) {
        ContentValues values = new ContentValues();
        if (data.name.length() > 0) {
            values.put("name", data.name);
        } else {
            values.putNull("name");
        }
        if (data.key.length() > 0) {
            values.put("key", data.key);
        } else {
            values.putNull("key");
        }
        return Integer.parseInt(context.getContentResolver()
                .insert(NeMediaStore.Artists.CONTENT_URI, values)
                .getLastPathSegment(), 10);
    }

    /**
     * The genre name is stored as given, with no NULL substitution; createAudioContentValues only
     * calls this with a non-blank name.
     */
    private long insertGenres(Context context, GenresData data) {
        ContentValues values = new ContentValues();
        values.put("name", data.name);
        return Integer.parseInt(context.getContentResolver()
                .insert(NeMediaStore.Genres.CONTENT_URI, values)
                .getLastPathSegment(), 10);
    }

    /**
     * Replaces mMusicFileInfo with a fresh snapshot of every Audio row's path, id and
     * file_modified value. If the query returns no cursor, the map is left empty, so every file is
     * then treated as new.
     */
    private void rebuildMusicInfo() {
        Context context = mContext;
        Cursor cursor = context.getContentResolver()
                .query(NeMediaStore.Audio.CONTENT_URI, new String[] { "_id", "_data", "file_modified" }, "", null, null);
        if (cursor != null) {
            // Sized at four thirds of the row count to stay under the default 0.75 load factor.
            // For example, 300 rows give an initial capacity of 400.
            mMusicFileInfo = new HashMap<>(cursor.getCount() * 4 / 3);
            if (cursor.moveToFirst()) {
                do {
                    // The id is read as an int and widened to long when stored in MusicFileInfo.
                    int id = cursor.getInt(0);
                    String path = cursor.getString(1);
                    long modifytime = Long.valueOf(cursor.getString(2), 10);
                    MusicFileInfo info = new MusicFileInfo(id, path, modifytime);
                    // Two rows with the same path leave only the later one in the map.
                    mMusicFileInfo.put(path, info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            mMusicFileInfo = new HashMap<>();
        }
    }

    /**
     * Sets date_last_scanned to now on every row whose path still exists on disk. Rows for missing
     * files keep their older stamp, which is what lets deleteBeforeScanFiles remove them.
     */
    private void updateScanTime() {
        Context context = mContext;

        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();

        ContentValues values = new ContentValues();
        values.put("date_last_scanned", now.getTime());
        StringBuilder whereparam = new StringBuilder();
        whereparam.append("_id").append(" IN(");
        int count = 0;
        for (Map.Entry< String, MusicFileInfo > info : mMusicFileInfo.entrySet()) {
            if (new File(info.getKey()).exists()) {
                if (count > 0) {
                    whereparam.append(",");
                }
                whereparam.append(String.valueOf(info.getValue().id));
                count++;
            }
        }
        whereparam.append(")");
        int result = context.getContentResolver()
                .update(NeMediaStore.Audio.CONTENT_URI, values, whereparam.toString(), null);
        LogExt.v(TAG, "updateScanTime result=" + result);
    }

    /**
     * Deletes every Audio row stamped before startTime. Since startTime is taken before
     * updateScanTime stamps the surviving rows, only rows that were not stamped fall below it.
     */
    private void deleteBeforeScanFiles(long startTime) {
        Context context = mContext;
        int result = context.getContentResolver()
                .delete(NeMediaStore.Audio.CONTENT_URI, "date_last_scanned" + "<?", new String[] { String.valueOf(startTime) });
        LogExt.v(TAG, "deleteBeforeScanFiles result=" + result);
    }

    /**
     * Cache key pairing album name with album artist, with null-aware equality on both fields. For
     * example, ("A", "") and ("A", "B") are different keys.
     */
    private static class AlbumsKey {
        public String album;
        public String album_artist;

        public AlbumsKey(String name, String artist) {
            this.album = name;
            this.album_artist = artist;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null) {
                return false;
            }
            if (getClass() != object.getClass()) {
                return false;
            }
            AlbumsKey other = (AlbumsKey) object;
            if (album == null) {
                if (other.album != null) {
                    return false;
                }
            } else if (!album.equals(other.album)) {
                return false;
            }
            if (album_artist == null) {
                if (other.album_artist != null) {
                    return false;
                }
            } else if (!album_artist.equals(other.album_artist)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // The standard 31-based combination, so the result is (31 + hash(album)) * 31 +
            // hash(artist). Two null fields give 961.
            result = (album == null ? 0 : album.hashCode()) + result * 31;
            result = (album_artist == null ? 0 : album_artist.hashCode()) + result * 31;
            return result;
        }
    }
}
