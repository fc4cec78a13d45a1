/*
 * Builds the rows of a file browser for one directory and turns each row into a FileItem.
 * FileItemCursorLoader lists the directory itself and makes synthetic rows in MusicList's column
 * layout for subfolders, and for .m3u files when playlists are shown. It asks MusicList for media
 * rows of the remaining files and merges the two cursors. FileItemLoaderResult then reads any such
 * row by its path in column 7, with a null column 0 marking rows without media data.
 * getFileItemFromPath runs the same steps for a single path.
 */
package jp.co.zenratix.neplayer.query2;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.util.AbstractCursorLoader;
import jp.co.zenratix.neplayer.util.FileItem;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Music;

public class FileItemList {
    public static class FileItemLoaderResult implements ILoaderResult<FileItem> {
        private final MusicList.MusicLoaderResult mMusicLoaderResult;

        public FileItemLoaderResult(@NonNull Context context) {
            mMusicLoaderResult = new MusicList.MusicLoaderResult(context.getResources());
        }

        public static String getSectionColumn() {
            return MediaStore.Audio.Media.TITLE;
        }


        @Override
        public FileItem getData(@NonNull Cursor cursor) {
            FileItem fileItem = new FileItem();
            // A null column 0 marks a synthetic row built from the file system, which has no media
            // fields to read.
            boolean nullMusic = cursor.isNull(0);
            // ソート時など通常の条件以外で使われることを考慮してパス情報から判断
            String modifiedPath = cursor.getString(7);
            fileItem.setPath(modifiedPath);
            // The check hits the file system for each row; a path that no longer exists is not a
            // directory and is treated as a file.
            File f = new File(modifiedPath);
            Music music = null;
            if (!f.isDirectory()) {
                if (modifiedPath.endsWith(".m3u")) {
                    fileItem.setPlaylist(true);
                    // プレイリストファイルもMusicとして読み込むようにする
                    music = new Music();
                    music.setUrl(Uri.fromFile(f).toString());
                } else {
                    if (!nullMusic) {
                        // Only media rows are decoded as Music; a synthetic non-playlist file row
                        // leaves music null.
                        music = mMusicLoaderResult.getData(cursor);
                    }
                    fileItem.setPlaylist(false);
                }
                fileItem.setFolder(false);
            } else {
                fileItem.setFolder(true);
            }
            fileItem.setMusic(music);
            return fileItem;
        }
    }


    private static class FileItemCursorLoader extends AbstractCursorLoader {
        private final String mParent;
        private final int mStorageType;
        private final boolean mShowFolderOnly;
        private final boolean mShowPlaylist;

        public FileItemCursorLoader(@NonNull Context context, int storageType, String parent, boolean showFolderOnly, boolean showPlaylist) {
            // The query inputs live in the fields, so no loader args are passed.
            super(context, new Object[]{});
            mParent = parent;
            mStorageType = storageType;
            mShowFolderOnly = showFolderOnly;
            mShowPlaylist = showPlaylist;
        }

        @NonNull
        @Override
        protected AbstractCursor createCursor(@NonNull Context context, @NonNull Object[] args) {
            File file = new File(mParent);
            List<String> list = new ArrayList<>();

            File[] files = file.listFiles();
            // listFiles returns null when mParent is not a readable directory; the empty array
            // then yields an empty cursor.
            if (files == null) {
                files = new File[]{};
            }

            MatrixCursor folderCursor = new MatrixCursor(MusicList.sMusicColumns);
            for (File f : files) {
                if (f.isDirectory()) {
                    // Synthetic row: column 1 holds the name, column 7 the path, and every other
                    // column, including column 0, stays null; the row length must match the
                    // columns of sMusicColumns.
                    folderCursor.addRow(new Object[]{null, f.getName(), null, null, null, null, null, f.getPath(), null, null, null, null, null});
                } else {
                    // Example: a listing with a.m3u, b.flac and sub/ gives synthetic rows for sub
                    // and a.m3u when playlists are shown, and b.flac goes to the media query; with
                    // playlists hidden, a.m3u goes to the media query too.
                    if (mShowPlaylist) {
                        // プレイリストを見せるモード
                        if (f.getName().endsWith(".m3u")) {
                            folderCursor.addRow(new Object[]{null, f.getName(), null, null, null, null, null, f.getPath(), null, null, null, null, null});
                        } else {
                            list.add(f.getPath());
                        }
                    } else {
                        list.add(f.getPath());
                    }
                }
            }
            // With no plain files, or in folder-only mode, the media query is skipped. Plain files
            // then vanish, though playlist rows built above stay.
            if (list.size() > 0) {
                if (!mShowFolderOnly) {
                    Cursor musicCursor = MusicList.createCursorMusicFolder(context, mStorageType, list);
                    // Folder and playlist rows come first, then media rows for the listed files;
                    // order inside each part follows listFiles and the media query.
                    return new MergeCursor(new Cursor[]{folderCursor, musicCursor});
                }
            }
            return folderCursor;
        }
    }

    @NonNull
    public static Loader<Cursor> createFileItemCursorLoader(@NonNull Context context, int storageType, String path, boolean showFolderOnly, boolean showPlaylist) {
        return new FileItemCursorLoader(context, storageType, path, showFolderOnly, showPlaylist);
    }

    @Nullable
    public static FileItem getFileItemFromPath(@NonNull Context context, int storageType, String path) {
        File file = new File(path);
        List<String> list = new ArrayList<>();
        list.add(file.getPath());

        MatrixCursor folderCursor = new MatrixCursor(MusicList.sMusicColumns);
        // The synthetic row is added whatever the path is, so the merged cursor has at least this
        // one row.
        folderCursor.addRow(new Object[]{null, file.getName(), null, null, null, null, null, file.getPath(), null, null, null, null, null});

        Cursor musicCursor = MusicList.createCursorMusicFolder(context, storageType, list);
        // Closing the merged cursor also closes the media cursor once the item has been read.
        try (Cursor cursor = new MergeCursor(new Cursor[]{folderCursor, musicCursor})) {
            // The local row is always first; a media row after it is preferred when present.
            if (cursor.moveToPosition(1) || cursor.moveToFirst()) {
                // The same reader as the loader is used, so a single path yields the same FileItem
                // as its row in a listing.
                FileItemLoaderResult result2 = new FileItemLoaderResult(context);
                FileItem item = result2.getData(cursor);
                return item;
            }
            return null;
        }
    }
}
