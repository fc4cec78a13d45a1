/*
 * File copy, move and delete helpers that return ERROR_* codes (the deprecated variants return
 * booleans), plus lookup and creation of nested DocumentFile folders and file-name cleanup.
 * java.io.File copies go through FileChannel.transferTo, while DocumentFile copies stream bytes
 * through a ContentResolver. Moves are built as a copy followed by deleting the source, and the
 * delete runs only when the copy returned ERROR_NONE. Each public method null-checks its arguments
 * and then delegates to a private copy, copy2, copy3 or move3.
 */
package jp.co.zenratix.neplayer.util;

import android.content.ContentResolver;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import jp.co.zenratix.neplayer.debug.LogExt;

public class FileUtils {

    /**
     * Result codes shared by the int-returning methods; ERROR_ENOSPC marks a copy that ran out of
     * space at the destination.
     */
    public final static int ERROR_NONE = 0;
    public final static int ERROR_COMMON = 1;
    public final static int ERROR_ENOSPC = 2;

    /**
     * Treats music.getUrl() as a local file path; every failure is collapsed to false with the
     * stack trace logged.
     */
    @Deprecated
    private static boolean copy(Music music, File destination) {
        if (music == null || destination == null) {
            return false;
        }

        boolean ret = false;
        File from = new File(music.getUrl());
        try (FileInputStream fis = new FileInputStream(from);
             FileOutputStream fos = new FileOutputStream(destination)) {

            FileChannel inputChannel = fis.getChannel();
            FileChannel outputChannel = fos.getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            inputChannel.close();
            outputChannel.close();

            fis.close();
            fos.close();
            ret = true;

        } catch (FileNotFoundException e) {
            LogExt.printStackTrace(e);
            ret = false;

        } catch (IOException e) {
            LogExt.printStackTrace(e);
            ret = false;
        }

        return ret;
    }

    /**
     * Lack of space is detected in two ways: a short transfer, or an IOException whose message
     * contains "ENOSPC". Any other failure gives ERROR_COMMON.
     */
    private static int copy2(File from, File destination) {
        if (from == null || destination == null) {
            return ERROR_COMMON;
        }

        try (FileInputStream fis = new FileInputStream(from);
             FileOutputStream fos = new FileOutputStream(destination)) {

            FileChannel inputChannel = fis.getChannel();
            FileChannel outputChannel = fos.getChannel();
            long fromSize = inputChannel.size();
            // A single transferTo call is made and a short count is not retried. For a 10 MB
            // source with only 6 MB transferred, fromSize != copySize and the result is
            // ERROR_ENOSPC.
            long copySize = inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            inputChannel.close();
            outputChannel.close();

            fis.close();
            fos.close();

            if (fromSize != copySize) {
                // 転送先の空き不足
                return ERROR_ENOSPC;
            }

        } catch (FileNotFoundException e) {
            LogExt.printStackTrace(e);
            return ERROR_COMMON;

        } catch (IOException e) {
            LogExt.printStackTrace(e);
            if (e.getMessage().indexOf("ENOSPC") >= 0) {
                return ERROR_ENOSPC;
            }
            return ERROR_COMMON;
        }

        return ERROR_NONE;
    }

    /**
     * Resolves music.getUrl() as a file path and reuses the File-based copy2.
     */
    private static int copy2(Music music, File destination) {
        if (music == null) {
            return ERROR_COMMON;
        }

        File from = new File(music.getUrl());
        int ret = copy2(from, destination);

        return ret;
    }

    /**
     * Copies between two document URIs with a 64 KiB buffer; a null stream from the resolver
     * yields ERROR_COMMON, and the finally block closes whatever was opened.
     */
    private static int copy3(ContentResolver contentResolver, DocumentFile from, DocumentFile destination) {
        if (from == null || destination == null) {
            return ERROR_COMMON;
        }

        InputStream is = null;
        OutputStream os = null;

        try {
            is = contentResolver.openInputStream(from.getUri());
            os = contentResolver.openOutputStream(destination.getUri());
            if (is == null || os == null) {
                return ERROR_COMMON;
            }

            byte buff[] = new byte[65536];
            int ret = 0;
            // read returns -1 at end of stream, which ends the loop; each chunk is written with
            // its actual length.
            while ((ret = is.read(buff)) > 0) {
                os.write(buff, 0, ret);
            }
            os.close();

        } catch (FileNotFoundException e) {
            LogExt.printStackTrace(e);
            return ERROR_COMMON;

        } catch (IOException e) {
            LogExt.printStackTrace(e);
            // Space exhaustion is recognised only by the exception message text.
            if (e.getMessage().contains("ENOSPC")) {
                // 転送先の空き不足
                return ERROR_ENOSPC;
            }
            return ERROR_COMMON;

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogExt.printStackTrace(e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogExt.printStackTrace(e);
                }
            }

        }

        return ERROR_NONE;
    }

    @Deprecated
    public static boolean copyFile(Music music, File destination) {
        if (music == null || destination == null) {
            return false;
        }

        boolean ret = copy(music, destination);
        return ret;
    }

    public static int copyFile2(File from, File destination) {
        if (from == null || destination == null) {
            return ERROR_COMMON;
        }

        int ret = copy2(from, destination);
        return ret;
    }

    public static int copyFile2(Music music, File destination) {
        if (music == null || destination == null) {
            return ERROR_COMMON;
        }

        int ret = copy2(music, destination);
        return ret;
    }

    public static int copyFile3(ContentResolver contentResolver, DocumentFile from, DocumentFile destination) {
        if (from == null || destination == null) {
            return ERROR_COMMON;
        }

        int ret = copy3(contentResolver, from, destination);
        return ret;
    }

    /**
     * Walks the segments in order, reusing a child found by name and otherwise creating it. For
     * {"Music","Album"} it returns startRoot/Music/Album. It returns null as soon as a creation
     * fails, and startRoot itself for an empty array.
     */
    public static DocumentFile createDirectories(DocumentFile startRoot, String[] paths) {
        DocumentFile parent = startRoot;

        for (String p : paths) {
            DocumentFile dstDir = parent.findFile(p);
            if (dstDir == null) {
                dstDir = parent.createDirectory(p);
            }
            if (dstDir == null) {
                return null;
            }
            parent = dstDir;
        }
        return parent;
    }

    /**
     * Succeeds only if both the file deletion and the MediaStore row removal succeed. Single
     * quotes in the path are doubled to fit inside the quoted selection, so a/it's.mp3 becomes
     * a/it''s.mp3.
     */
    @Deprecated
    public static boolean deleteFile(ContentResolver contentResolver, File deleteFile) {
        if (deleteFile == null || !deleteFile.exists() || contentResolver == null) {
            return false;
        }

        boolean ret = deleteFile.delete();
        if (ret) {
            String filePath = deleteFile.getPath();
            String SDpath = filePath.replace("'", "''");
            int count = contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "='" + SDpath + "'", null);
            // MediaStoreからの削除にも成功した場合のみ成功とする
            ret = count > 0;
        }

        return ret;
    }

    /**
     * Deletes only the filesystem entry and does not touch MediaStore; a missing file or a null
     * resolver gives ERROR_COMMON.
     */
    public static int deleteFile2(ContentResolver contentResolver, File deleteFile) {
        if (deleteFile == null || !deleteFile.exists() || contentResolver == null) {
            return ERROR_COMMON;
        }

        boolean ret = deleteFile.delete();
        if (!ret) {
            return ERROR_COMMON;
        }

        return ERROR_NONE;
    }

    /**
     * True only when every segment of paths is found under startRoot.
     */
    public static boolean exists(DocumentFile startRoot, String[] paths) {
        if (getDocumentFolder(startRoot, paths) != null) {
            return true;
        }

        return false;
    }

    /**
     * Returns null if startFolder does not exist or any segment is not found by name; an empty
     * array returns startFolder.
     */
    public static DocumentFile getDocumentFolder(DocumentFile startFolder, String[] folders) {
        DocumentFile parent = startFolder;

        if (!parent.exists()) {
            return null;
        }

        for (String f : folders) {
            DocumentFile dirFile = parent.findFile(f);
            if (dirFile == null) {
                return null;
            }
            parent = dirFile;
        }

        return parent;
    }

    /**
     * The return value of from.delete() is ignored, so the result reflects only the copy.
     */
    private static int move3(ContentResolver contentResolver, DocumentFile from, DocumentFile destination) {
        if (from == null || destination == null) {
            return ERROR_COMMON;
        }

        int ret = copy3(contentResolver, from, destination);
        if (ret == ERROR_NONE) {
            from.delete();
        }

        return ret;
    }

    /**
     * A true result requires copy, file deletion and MediaStore removal to all succeed.
     */
    @Deprecated
    public static boolean moveFile(ContentResolver contentResolver, Music music, File destinationFile) {
        if (music == null || destinationFile == null) {
            return false;
        }
        boolean ret = copy(music, destinationFile);

        if (ret) {
            ret = deleteFile(contentResolver, new File(music.getUrl()));
        }
        return ret;
    }

    /**
     * If the copy succeeds but deleting the source fails, ERROR_COMMON is returned even though the
     * destination already holds the data.
     */
    public static int moveFile2(ContentResolver contentResolver, File from, File destinationFile) {
        if (from == null || destinationFile == null) {
            return ERROR_COMMON;
        }
        int ret = copy2(from, destinationFile);

        if (ret == ERROR_NONE) {
            ret = deleteFile2(contentResolver, from);
        }
        return ret;
    }

    /**
     * Resolves music.getUrl() as the source path; a null destination is rejected by the File
     * overload.
     */
    public static int moveFile2(ContentResolver contentResolver, Music music, File destinationFile) {
        if (music == null) {
            return ERROR_COMMON;
        }
        return moveFile2(contentResolver, new File(music.getUrl()), destinationFile);
    }


    public static int moveFile3(ContentResolver contentResolver, DocumentFile from, DocumentFile destination) {
        if (from == null || destination == null) {
            return ERROR_COMMON;
        }

        int ret = move3(contentResolver, from, destination);
        return ret;
    }

    /**
     * Replaces each of the eleven listed characters with a space, so the length is unchanged;
     * "AC/DC: Live?" becomes "AC DC  Live ".
     */
    public static String replaceProhibitedCharacters(String name) {
        String newName = name;
        newName = newName.replace('\\', ' ');
        newName = newName.replace('/', ' ');
        newName = newName.replace(':', ' ');
        newName = newName.replace(',', ' ');
        newName = newName.replace(';', ' ');
        newName = newName.replace('*', ' ');
        newName = newName.replace('?', ' ');
        newName = newName.replace('\"', ' ');
        newName = newName.replace('<', ' ');
        newName = newName.replace('>', ' ');
        newName = newName.replace('|', ' ');

        return newName;
    }
}
