/*
 * Opens the SQLite file that holds mock purchases. On first use it creates table tblPurchase, with
 * one row per order keyed by orderId and columns for package, product id, state, time, payload and
 * token.
 */
package jp.co.zenratix.neplayer.purchase.mock;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MockPurchaseDatabaseHelper extends SQLiteOpenHelper {
	
	/** データベースのバージョン */
	private static final int DB_VERSION = 1;
	
	/** データベース名 */
	public static final String DATABASE_NAME = "dbMockPurchase.db";
	
	/**
	 * Version 1, so onCreate runs only when the database file does not exist yet.
	 */
	public MockPurchaseDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE [tblPurchase] ("
				+ "[orderId] TEXT,"
				+ "\t\t[packageName] TEXT,"
				+ "\t\t[productId] TEXT,"
				+ "\t\t[purchaseState] INTEGER,"
				+ "\t\t[purchaseTime] INTEGER,"
				+ "\t\t[payload] TEXT,"
				+ "\t\t[purchaseToken] TEXT,"
				+ "\t\tPRIMARY KEY(orderId)"
				+ "\t\t)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
