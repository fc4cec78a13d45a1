/*
 * Builds the folders and file names used when saving downloaded songs to internal storage, an SD
 * card or a USB device. The import mode constants select the storage. The root-folder methods work
 * on a "Music" folder on that storage, while the temp-folder methods work in an app-owned work
 * area and handle only the internal and SD modes. createDownloadSongFile nests artist and album
 * folders under a given root and picks a unique, length-limited file name, and clearAllTempFolder
 * empties both work areas.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Context;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.type.FormatType;
import jp.co.zenratix.neplayer.util.FileUtils;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer_ver2.R;

public class MoraUtil {
    // インポート時の保存母体(USBを保存先とした場合、内蔵/SDをワークエリアとして使う)
    public static final int IMPORT_MODE_INTERNAL = 0;
    public static final int IMPORT_MODE_SD = 1;
    public static final int IMPORT_MODE_USB = 2;

    // ファイル名の長さ制限
    public static final int MAX_FILENAME_BYTE_SIZE = 200;

    /**
     * Name of the top-level folder that is created or checked under the chosen storage root, in
     * every import mode.
     */
    private static final String ROOT_FOLDER_NAME = "Music";
    /**
     * Work folder name, used only in internal mode under the app's external files directory; the
     * SD work area uses the app's files folder directly.
     */
    private static final String TMP_FOLDER_NAME = "dl_tmp";

    /**
     * Returns the localized string resource used as the title of the default history filter.
     */
    public static String getDefaultHistoryTitle(Context context){
        return context.getString(R.string.IDS_LBL_IMPORT_FILTER_HALF_YEAR);
    }

    /**
     * Six calendar months before now; Calendar clamps the day, so 31 August gives 28 or 29
     * February.
     */
    public static Date getDefaultStartDate(){
        java.util.Calendar calendar= Calendar.getInstance();
        calendar.add(Calendar.MONTH, -6);
        return calendar.getTime();
    }

    public static Date getDefaultEndDate(){
        return Calendar.getInstance().getTime();
    }

    /**
     * Maps < > : " / | to '_' and '*' to a space, and removes backslash and '?', so "AC/DC?"
     * becomes "AC_DC"; the result can be shorter than the input.
     */
    public static String replaceValidFileName(String fileName) {
        return fileName.replace('<', '_').replace('>', '_').replace(':', '_')
                .replace('"', '_').replace('/', '_').replace("\\", "")
                .replace('|', '_').replace('*', ' ').replace("?", "");
    }

    /**
     * Returns the "Music" folder for the mode, creating it if needed. Returns null for an unknown
     * mode, an unavailable SD or USB document root, or a failed creation.
     */
    public static DocumentFile createDownloadRootFolder(Context context, NePlayerStorageInfo storageInfo, int importMode) {
        DocumentFile file = null;
        switch(importMode){
            case IMPORT_MODE_INTERNAL:
                // Internal mode uses the shared external storage root through java.io.File rather
                // than a document tree.
                File rootFolder = new File(Environment.getExternalStorageDirectory(), ROOT_FOLDER_NAME);
                if(!rootFolder.exists()) {
                    if(!rootFolder.mkdirs()){
                        break;
                    }
                }
                file = DocumentFile.fromFile(rootFolder);
                break;
            case IMPORT_MODE_SD:
                // SD and USB roots come from storageInfo as document trees looked up by these
                // keys; null means that volume is not reachable.
                DocumentFile sdCard = storageInfo.getDocumentFile(context, "SD_CARD");
                if(sdCard == null){
                    break;
                }
                file = FileUtils.createDirectories(sdCard, new String[]{ROOT_FOLDER_NAME });
                break;
            case IMPORT_MODE_USB:
                DocumentFile usb = storageInfo.getDocumentFile(context, "USB");
                if(usb == null){
                    break;
                }
                file = FileUtils.createDirectories(usb, new String[]{ROOT_FOLDER_NAME });
                break;
        }

        return file;
    }

    /**
     * Same lookup as createDownloadRootFolder, but it only checks and never creates; it gives
     * false for an unknown mode or an unavailable volume.
     */
    public static boolean existsDownloadRootFolder(Context context, NePlayerStorageInfo storageInfo, int importMode) {
        boolean ret = false;
        switch(importMode){
            case IMPORT_MODE_INTERNAL:
                File rootFolder = new File(Environment.getExternalStorageDirectory(), ROOT_FOLDER_NAME);
                ret = rootFolder.exists();
                break;
            case IMPORT_MODE_SD:
                DocumentFile sdCard = storageInfo.getDocumentFile(context, "SD_CARD");
                if(sdCard == null){
                    break;
                }
                ret = FileUtils.exists(sdCard, new String[]{ROOT_FOLDER_NAME });
                break;
            case IMPORT_MODE_USB:
                DocumentFile usb = storageInfo.getDocumentFile(context, "USB");
                if(usb == null){
                    break;
                }
                ret = FileUtils.exists(usb, new String[]{ROOT_FOLDER_NAME });
                break;
        }

        return ret;
    }


    /**
     * Creates the work area for downloads in progress. Only internal and SD modes are handled; USB
     * mode, or any other value, yields null, so a USB import must use the internal or SD work
     * area.
     */
    public static DocumentFile createDownloadTempFolder(Context context, NePlayerStorageInfo storageInfo, int importMode) {
        DocumentFile file = null;
        switch(importMode){
            case IMPORT_MODE_INTERNAL:
                // App-specific external files directory plus dl_tmp; if mkdirs fails, the result
                // stays null.
                File rootFolder = new File(context.getExternalFilesDir(null), TMP_FOLDER_NAME);
                if(!rootFolder.exists()) {
                    if(!rootFolder.mkdirs()){
                        break;
                    }
                }
                file = DocumentFile.fromFile(rootFolder);
                break;
            case IMPORT_MODE_SD:
                DocumentFile sdCard = storageInfo.getDocumentFile(context, "SD_CARD");
                if(sdCard == null){
                    break;
                }
                // On SD the work area is the app's own files folder on that card, reached by
                // walking Android/data/<package>/files in the document tree.
                file = FileUtils.createDirectories(sdCard, new String[]{"Android", "data", context.getPackageName(), "files" });
                break;
        }

        return file;
    }

    /**
     * Lookup-only counterpart of createDownloadTempFolder: returns null if the folder does not
     * exist yet, the volume is unavailable, or the mode is neither internal nor SD.
     */
    public static DocumentFile getDownloadTempFolder(Context context, NePlayerStorageInfo storageInfo, int importMode) {
        DocumentFile file = null;
        switch(importMode){
            case IMPORT_MODE_INTERNAL:
                File rootFolder = new File(context.getExternalFilesDir(null), TMP_FOLDER_NAME);
                if(!rootFolder.exists()) {
                    break;
                }
                file = DocumentFile.fromFile(rootFolder);
                break;
            case IMPORT_MODE_SD:
                DocumentFile sdCard = storageInfo.getDocumentFile(context, "SD_CARD");
                if(sdCard == null){
                    break;
                }
                file = FileUtils.getDocumentFolder(sdCard, new String[]{"Android", "data", context.getPackageName(), "files" });
                break;
        }

        return file;
    }

    /**
     * Creates an empty song file at rootFolder/artist/album/[NN_]title.ext and returns null if the
     * folders cannot be made; tracNo must not be null.
     */
    public static DocumentFile createDownloadSongFile(Context context, DocumentFile rootFolder, String artistName, String albumName, String tracNo, String title, int formatType){
        DocumentFile songFile = null;

        DocumentFile file = FileUtils.createDirectories(rootFolder, new String[]{replaceValidFileName(artistName), replaceValidFileName(albumName)});
        if(file == null){
            return null;
        }

        // Starts from FormatType's value, then overrides it for codes 1, 2, 3, 6 and 8 with the
        // same extensions that getExtension returns.
        String extension = FormatType.getFormat(formatType);
        switch(formatType) {
            case 1:
                extension = ".flac";
                break;
            case 2:
                extension = ".wav";
                break;
            case 3:
                extension = ".m4a";
                break;
            case 6:
                extension = ".mp3";
                break;
            case 8:
                extension = ".dsf";
                break;
        }

        String songFileName = title;
        // A one-digit track number gets a leading zero: "5" with "Intro" gives "05_Intro", "12"
        // gives "12_Intro", and an empty number leaves just "Intro".
        if(tracNo.length() != 0){
            if(tracNo.length() == 1){
                songFileName = "0" + tracNo + "_" + title;
            }else{
                songFileName = tracNo + "_" + title;
            }
        }

        // ファイル名が、200バイトを越えていたら、文字列を一つずつ後ろから削っていく
        try {
            // Drops one char at a time from the end until the UTF-8 size is at most 200 bytes; a
            // name made only of 3-byte characters keeps 66 of them (198 bytes). The extension and
            // any duplicate suffix are not counted.
            if(songFileName.getBytes("UTF-8").length > MAX_FILENAME_BYTE_SIZE){
                do{
                    songFileName = songFileName.substring(0, songFileName.length() - 1);
                }while(songFileName.getBytes("UTF-8").length > MAX_FILENAME_BYTE_SIZE);
            }
        } catch (UnsupportedEncodingException e) {
            LogExt.printStackTrace(e);
        }

        // Sanitizing comes after truncation and only keeps or removes single-byte characters, so
        // the byte length cannot grow past the limit.
        songFileName = replaceValidFileName(songFileName);

        String fileName = songFileName + extension;
        // When the name is taken, listNumber is incremented before use, so after "05_Intro.flac"
        // the next candidate is "05_Intro(3).flac", then (4), and so on.
        int listNumber = 2;
        while(file.findFile(fileName) != null){
            listNumber++;
            fileName = songFileName + "(" + listNumber + ")" + extension;
        }
        songFile = file.createFile(null, fileName);

        return songFile;
    }

    /**
     * Empties and removes the internal and the SD work areas, each only if it exists and is
     * writable; folders not yet created are skipped.
     */
    public static void clearAllTempFolder(Context context, NePlayerStorageInfo storageInfo){
        DocumentFile file1 = MoraUtil.getDownloadTempFolder(context, storageInfo, MoraUtil.IMPORT_MODE_INTERNAL);
        if(file1 != null && file1.exists() && file1.canWrite()){
            // Children are deleted before the folder itself, and the results of delete are not
            // checked.
            for(DocumentFile file: file1.listFiles()){
                file.delete();
            }
            file1.delete();
        }

        file1 = MoraUtil.getDownloadTempFolder(context, storageInfo, MoraUtil.IMPORT_MODE_SD);
        if(file1 != null && file1.exists() && file1.canWrite()){
            for(DocumentFile file: file1.listFiles()){
                file.delete();
            }
            file1.delete();
        }

    }

    /**
     * Maps codes 1, 2, 3, 6 and 8 to .flac, .wav, .m4a, .mp3 and .dsf; any other code gives an
     * empty string.
     */
    public static String getExtension(int formatType) {
        String extension = "";

        switch(formatType) {
            case 1:
                extension = ".flac";
                break;
            case 2:
                extension = ".wav";
                break;
            case 3:
                extension = ".m4a";
                break;
            case 6:
                extension = ".mp3";
                break;
            case 8:
                extension = ".dsf";
                break;
        }

        return extension;
    }

}
