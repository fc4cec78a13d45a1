/*
 * Stores mock purchase records in a local SQLite table, tblPurchase, and reads them back. Every
 * public method gets a database from the helper created in the constructor, does one insert,
 * update, delete or query, and closes the database before it returns. No connection is held
 * between calls, so the methods can be called in any order. Lookups and deletes match rows on the
 * productId column, which addPurchase fills from the purchase's sku.
 */
package jp.co.zenratix.neplayer.purchase.mock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zenratix.neplayer.purchase.IPurchase;

public class MockPurchaseDatabaseManager {
    /**
     * Source of the readable and writable database handles; created once and shared by every
     * method.
     */
    private MockPurchaseDatabaseHelper mHelper;

    public MockPurchaseDatabaseManager(Context context) {
        mHelper = new MockPurchaseDatabaseHelper(context);
    }

    /**
     * Copies seven fields of the purchase into one new row: the sku goes into productId and the
     * token into purchaseToken. getMockPurchase reads these columns back by position, so the
     * column names must stay in step with its projection.
     */
    public void addPurchase(IPurchase purchase) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("orderId", purchase.getOrderId());
        values.put("packageName", purchase.getPackageName());
        values.put("productId", purchase.getSku());
        values.put("purchaseTime", purchase.getPurchaseTime());
        values.put("purchaseState",
                purchase.getPurchaseState());
        values.put("payload",
                purchase.getDeveloperPayload());
        values.put("purchaseToken", purchase.getToken());
        // The row id returned by insert is ignored, so the caller gets no signal whether the row
        // was written.
        db.insert("tblPurchase", null, values);

        db.close();
    }

    public void checkExpireDate() {
        // Purchases older than 30 days are marked as expired
        long current =
                Calendar.getInstance().getTime().getTime()
                        - 2592000000L;
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("purchaseState",
                2);
        // The comparison is strict, so a row stamped exactly at the cutoff keeps its state. The
        // cutoff is passed as a bound argument rather than concatenated into the clause.
        db.update("tblPurchase", values,
                "purchaseTime" + "<?",
                new String[] {
                    String.valueOf(current)
                });

        db.close();
    }

    public void deleteAllPurchase() {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        // An empty where clause adds no WHERE to the statement, so every row in the table is
        // removed.
        db.delete("tblPurchase", "", null);

        db.close();
    }

    public void deletePurchase(String productId) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        // Removes every row whose productId equals the argument, not just the first.
        db.delete("tblPurchase", "productId"
                + "=?", new String[] {
                    productId
        });

        db.close();
    }

    public List<MockPurchase> getMockPurchase() {
        List<MockPurchase> purchase = new ArrayList<MockPurchase>();

        SQLiteDatabase db = mHelper.getReadableDatabase();

        // Empty strings for selection, groupBy, having and orderBy are treated as absent, so all
        // rows are returned in no guaranteed order. The column indices used below follow this
        // projection order. An empty table yields an empty list.
        Cursor cursor = db.query("tblPurchase",
                new String[] {
                        "orderId",
                        "packageName",
                        "productId",
                        "purchaseTime",
                        "purchaseState",
                        "payload",
                        "purchaseToken"
                },
                "", null, "", "", "");

        while (cursor.moveToNext()) {
            // Empty strings fill the constructor arguments that have no matching column in the
            // table.
            purchase.add(new MockPurchase("", cursor.getString(0), cursor.getString(1), cursor
                    .getString(2), cursor.getLong(3), cursor.getInt(4), cursor.getString(5), cursor
                    .getString(6), "", ""));
        }
        cursor.close();
        db.close();

        return purchase;
    }

    public int getPurchaseState(String productId) {
        SQLiteDatabase db = mHelper.getReadableDatabase();

        Cursor cursor = db.query("tblPurchase",
                new String[] {
                    "purchaseState"
                }, "productId" + "=?",
                new String[] {
                    productId
                }, "", "", "");

        // Returns 0 when no row matches, so a missing product and a stored state of 0 look the
        // same to the caller. With several matching rows, the first one the cursor returns wins.
        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return result;
    }

    public boolean isPurchase(String productId) {
        SQLiteDatabase db = mHelper.getReadableDatabase();

        Cursor cursor = db.query("tblPurchase",
                new String[] {
                    "productId"
                }, "productId" + "=?",
                new String[] {
                    productId
                }, "", "", "");

        boolean result = false;
        // True when at least one row has this productId, whatever its purchaseState, so rows
        // updated by checkExpireDate still count.
        if (cursor.getCount() > 0) {
            result = true;
        }
        cursor.close();
        db.close();

        return result;
    }
}
