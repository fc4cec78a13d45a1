/*
 * Exposes the Mora SQLite database, opened through MoraSQLiteOpenHelper, as a content provider. A
 * UriMatcher maps URI paths under AUTHORITY to integer codes, and each code maps to a table or
 * view name. Every resource has a collection code and an ID code equal to it plus ID_OFFSET. For
 * ID codes, the last path segment replaces the caller's selection with a _ID match. Queries can
 * read both history views and the download, purchase and album tables, while insert, update and
 * delete touch only those three tables and notify observers of the request URI.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import jp.co.zenratix.neplayer.ProductDefine;

/*
 * Mora プロバイダ
 */
public class MoraProvider extends ContentProvider {

	/**
	 * IDのオフセット
	 */
	private static final int ID_OFFSET = 0x00010000;

	/**
	 * 履歴を表すID
	 */
	private static final int HISTORY = 0x00000001;
	/**
	 * 履歴の一意となるID
	 */
	private static final int HISTORY_ID = HISTORY + ID_OFFSET;
	/**
	 * 履歴アルバムを表すID
	 */
	private static final int HISTORY_ALBUM = 0x00000002;	
	/**
	 * 履歴アルバムの一意となるID
	 */
	private static final int HISTORY_ALBUM_ID = HISTORY_ALBUM + ID_OFFSET;	
	/**
	 * ダウンロード状況を表すID
	 */
	private static final int DOWNLOAD = 0x00000003;
	/**
	 * ダウンロード状況の一意となるID
	 */
	private static final int DOWNLOAD_ID = DOWNLOAD + ID_OFFSET;
	/**
	 * 購入を表すID
	 */
	private static final int PURCHASE = 0x00000004;
	/**
	 * 購入の一意となるID
	 */
	private static final int PURCHASE_ID = PURCHASE + ID_OFFSET;
	/**
	 * 楽曲アルバムを表すID
	 */
	private static final int ALBUM = 0x00000005;	
	/**
	 * 楽曲アルバムの一意となるID
	 */
	private static final int ALBUM_ID = ALBUM + ID_OFFSET;		
	
	
	
	/**
	 * テーブルやビューなどの名称
	 * @param code URIコード
	 * @return 名称、該当しない場合は空文字
	 */
	private static String getTableOrViewName(int code) {
		// The collection and ID codes of one resource map to the same name; any other code,
		// including UriMatcher.NO_MATCH, gives the empty string.
		switch (code) {
		case HISTORY:
		case HISTORY_ID:
			return "viewHistory";
		case HISTORY_ALBUM:
		case HISTORY_ALBUM_ID:
			return "viewHistoryAlbum";
		case DOWNLOAD:
		case DOWNLOAD_ID:
			return "tblDownload";
		case PURCHASE:
		case PURCHASE_ID:
			return "tblPurchase";
		case ALBUM:
		case ALBUM_ID:
			return "tblAlbum";
		default:
			return "";
		}
	}
	
	/**
	 * IDか否かを判断する
	 * @param code URIコード
	 * @return IDを含むURIならtrue
	 */
	private static final boolean isID(int code) {
		// ID codes are the base codes 1 to 5 plus 0x10000, so PURCHASE_ID (0x10004) returns true,
		// while PURCHASE (4) and NO_MATCH (-1) return false.
		return (code >= ID_OFFSET ? true : false);
	}
	
	/**
	 * アドレス名
	 */
	public static final String AUTHORITY = (ProductDefine.isLite() ? ProductDefine.getPackagePrefix()+".mora" : 
			"jp.co.zenratix.neplayer.mora");
	/**
	 * URIベース
	 */
	private static final Uri BASE_URI = 
			Uri.parse("content://" + AUTHORITY);

	/**
	 * URIマッチャー
	 */
	private static final UriMatcher URI_MATCHER = (new UriMatcher(UriMatcher.NO_MATCH));

	// URIとコード群
	static {
		// Each path is registered bare and with "#", which matches one numeric segment. Because
		// the paths nest, "history/history_album/download/7" yields DOWNLOAD_ID.
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "history", HISTORY);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "history/#", HISTORY_ID);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "history/history_album", HISTORY_ALBUM);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "history/history_album/#", HISTORY_ALBUM_ID);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "history/history_album/download", DOWNLOAD);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "history/history_album/download/#", DOWNLOAD_ID);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "history/purchase", PURCHASE);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "history/purchase/#", PURCHASE_ID);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "history/history_album/album", ALBUM);
        URI_MATCHER.addURI(BASE_URI.getAuthority(), "history/history_album/album/#", ALBUM_ID);
	}

	/**
	 * ヘルパ
	 */
	private MoraSQLiteOpenHelper mHelper;
	
	/**
	 * {@inheritDoc}
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {

		// Only the helper is built here; each operation opens its database through
		// getWritableDatabase or getReadableDatabase.
		mHelper = (new MoraSQLiteOpenHelper(getContext()));
		return true;
	}

	/**
	 * {@inheritDoc}
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {

		// No MIME type is reported for any URI.
		return null;
	}
	
	/**
	 * DB取得
	 * @return ヘルパ
	 */
	public MoraSQLiteOpenHelper getOpenHelper() {
		
		return mHelper;
	}
	
	/**
	 * {@inheritDoc}
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// ベース
		final int uriCode = URI_MATCHER.match(uri);
		final ContentResolver resolver = getContext().getContentResolver();
		final SQLiteDatabase database = getOpenHelper().getWritableDatabase();
		int result = 0;
		
		// 対象の判定
		switch (uriCode) {
		// The history codes are not listed, so a delete on a history path falls to the default
		// branch and removes nothing.
		case DOWNLOAD:
		case DOWNLOAD_ID:
		case PURCHASE:
		case PURCHASE_ID:
		case ALBUM:
		case ALBUM_ID:
			{
				// 表/ビュー名
				final String table = getTableOrViewName(uriCode);
				// For an ID URI the caller's selection and arguments are discarded. For example,
				// ".../purchase/12" deletes the row whose _ID is 12.
				if (isID(uriCode)) {
					selectionArgs = (new String[] { 
							uri.getLastPathSegment() });
					selection = "_ID = ?";
				}
				
				// 削除
				result += database.delete(table, selection, selectionArgs);
				// Observers are notified even when no row was deleted.
				resolver.notifyChange(uri, null);
			}
			break;
		default:
			break;
		}
		
		// Unmatched URIs return 0.
		return result;
	}

	/**
	 * {@inheritDoc}
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// ベース
		final int uriCode = URI_MATCHER.match(uri);
		final ContentResolver resolver = getContext().getContentResolver();
		final SQLiteDatabase database = getOpenHelper().getWritableDatabase();

		// 対象の判定
		switch (uriCode) {
		// Only collection codes are accepted; an insert on an ID URI or a history path returns
		// null.
		case DOWNLOAD:
		case PURCHASE:
		case ALBUM:
			{
				// 表/ビュー名
				final String table = getTableOrViewName(uriCode);
				
				// インサート
				final long rowId = database.replace(table, null, values);
				// replace returns -1 on error. A non-negative row ID is appended to the request
				// URI, so row 5 inserted at ".../purchase" gives ".../purchase/5".
				if (rowId >= 0) {
					// 成功なら変更を通知してURIを付加
					final Uri newUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
					// The collection URI is notified, not the new row URI.
					resolver.notifyChange(uri, null);
					uri = newUri;
				}
				else {
					// 失敗ならnull
					uri = null;
				}
			}
			break;
		default:
			// 失敗ならnull
			uri = null;
			break;
		}
		
		return uri;
	}

	/**
	 * {@inheritDoc}
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		// ベース
        final ContentResolver resolver = getContext().getContentResolver();
        // A readable database suffices because this method only reads.
        final SQLiteDatabase database = getOpenHelper().getReadableDatabase();
        final int uriCode = URI_MATCHER.match(uri);
        Cursor cursor = null;
        
		// 読み込み
		switch (uriCode) {
		// All ten codes are readable, including the two history views that no write method
		// accepts.
		case HISTORY:
		case HISTORY_ID:
		case HISTORY_ALBUM:
		case HISTORY_ALBUM_ID:
		case DOWNLOAD:
		case DOWNLOAD_ID:
		case PURCHASE:
		case PURCHASE_ID:
		case ALBUM:
		case ALBUM_ID:
			{
				// 表/ビュー名
				final String table = getTableOrViewName(uriCode);
				// As in delete, an ID URI replaces the caller's selection with a match on its last
				// path segment.
				if (isID(uriCode)) {
					selectionArgs = (new String[] { uri.getLastPathSegment() });
					selection = "_ID = ?";
				}
				// クエリ
				cursor = database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
				// Registering the request URI lets changes notified on it reach the cursor's
				// observers.
				cursor.setNotificationUri(resolver, uri);
			}
			break;
		default:
			break;
		}
		
		// Unmatched URIs return null instead of a cursor.
		return cursor;
	}

	/**
	 * {@inheritDoc}
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// ベース
		final int uriCode = URI_MATCHER.match(uri);
		final ContentResolver resolver = getContext().getContentResolver();
		final SQLiteDatabase database = getOpenHelper().getWritableDatabase();
		int result = 0;
		
		// 対象の判定
		switch (uriCode) {
		case DOWNLOAD:
		case DOWNLOAD_ID:
		case PURCHASE:
		case PURCHASE_ID:
		case ALBUM:
		case ALBUM_ID:
			{
				// 表/ビュー名
				final String table = getTableOrViewName(uriCode);
				// As in delete, ".../album/3" updates only the row whose _ID is 3, ignoring the
				// caller's selection.
				if (isID(uriCode)) {
					selectionArgs = (new String[] { 
							uri.getLastPathSegment() });
					selection = "_ID = ?";
				}				
				result += database.update(table, values, selection, selectionArgs);
				// The notification is sent however many rows changed, including none.
				resolver.notifyChange(uri, null);
			}
			break;
		default:
			break;
		}
		
		// Unmatched URIs return 0 with nothing updated.
		return result;
	}
}
