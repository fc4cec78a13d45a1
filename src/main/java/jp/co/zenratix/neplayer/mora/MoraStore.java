package jp.co.zenratix.neplayer.mora;

import android.net.Uri;

import jp.co.zenratix.neplayer.ProductDefine;

public class MoraStore {
    /**
     * Base for every table URI below. Nested classes read it during their own initialization,
     * which triggers this block first.
     */
    public static final Uri CONTENT_AUTHORITY_SLASH;
    static {
        String tmp = "";
        // Lite builds use a package-prefixed authority. Content-provider authorities must be
        // unique on a device, so both builds can be installed together.
        if (ProductDefine.isLite()) {
            tmp = "content://" + ProductDefine.getPackagePrefix() + ".mora/";
        } else {
            tmp = "content://jp.co.zenratix.neplayer.mora/";
        }
        CONTENT_AUTHORITY_SLASH = Uri.parse(tmp);
    }
    
    /**
     * 購入データテーブル
     */
	public static final class Purchase {


		/**
		 * Column names come from MoraSQLiteOpenHelper, keeping them in step with the schema.
		 */
		public interface PurchaseColumn extends MoraSQLiteOpenHelper.PURCHASE_COLUMN {
		};


		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + "history/purchase/");


		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "_id";


	}

	/**
     * ヒストリーテーブル
     */
	public static final class History {

		public interface HistoryColumn extends MoraSQLiteOpenHelper.HISTORY_COLUMN {
		};

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + "history/");


		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "_id";


	}

	/**
     * ヒストリーアルバムテーブル
     */
	public static final class HistoryAlbum {

		public interface HistoryAlbumColumn extends MoraSQLiteOpenHelper.HISTORY_ALBUM_COLUMN {
		};


		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + "history/history_album/");


		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "_id";

	}

	/**
     * ダウンロードアルバムテーブル
     */
	public static final class Download {

		
		public interface DownloadColumn extends MoraSQLiteOpenHelper.DOWNLOAD_COLUMN {
		};


		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + "history/history_album/download/");


		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "_id";


	}

	/**
     * アルバムテーブル
     */
	public static final class Album {

		
		public interface AlbumColumn extends MoraSQLiteOpenHelper.ALBUM_COLUMN {
		};
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + "history/history_album/album/");


		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "_id";


	}
	/**
	 * Download states. UNKNOWN is the only negative value. The others run from 0 (not downloaded)
	 * to 3 (downloaded).
	 */
	public static final int DOWNLOAD_STATE_UNKNOWN = -1;
	public static final int DOWNLOAD_STATE_NOTDOWNLOAD = 0;
	public static final int DOWNLOAD_STATE_PREPARE = 1;
	public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
	public static final int DOWNLOAD_STATE_DOWNLOADED = 3;
}
