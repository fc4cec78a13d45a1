/*
 * Static helpers that keep quick-setting items in the content provider at
 * QuickStore.Setting.CONTENT_URI, one row per QuickSettingItem with one column per field. Writes
 * turn each boolean into 1 or 0, and reads turn any nonzero column back into true. Display
 * position lives in QUICK_ORDER: createList and getFirstQuickHolderId sort on it, getBiggestOrder
 * reports its highest value, and reorderItems rewrites it from a list of row ids. getFirstItem
 * passes the id found by getFirstQuickHolderId to getItem.
 */
package jp.co.zenratix.neplayer.quick;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class QuickSettingHelper {

  /**
   * Returns the new row id, parsed from the last path segment of the URI that insert returns, or
   * -1 when insert returns null; a URI whose last segment is not a decimal number makes parseLong
   * throw NumberFormatException.
   */
  public static long addItem(Context context, QuickSettingItem item) {
    ContentValues values = new ContentValues();

    values.put("TITLE", item.getTitle());
    values.put("QUICK_ORDER", item.getOrder());
    values.put("LOCATION", item.getLocation());
    values.put("DISPLAY_LOCATION", item.getDisplayLocation());
    values.put("STORAGE_TYPE", item.getStorageType());
    values.put("IS_MUSIC", item.isMusic() ? 1 : 0);
    values.put("TAP", item.getTap());
    values.put("REPEAT", item.getRepeat());
    values.put("SHUFFLE", item.isShuffle() ? 1 : 0);
    values.put("EQUALIZER", item.isEqualizer() ? 1 : 0);
    values.put("USB", item.isUSB() ? 1 : 0);
    values.put("QUICK_HOLDER", item.isQuickHolder() ? 1 : 0);

    Uri uri = context.getContentResolver().insert(QuickStore.Setting.CONTENT_URI, values);
    return (uri == null) ? -1 : Long.parseLong(uri.getLastPathSegment(), 10);
  }

  /**
   * Walks every TITLE row and compares case-insensitively, so "Rock" matches a stored "rock";
   * returns false when the resolver or cursor is null or no row matches.
   */
  public static boolean checkExists(Context context, String title){
    ContentResolver cr = context.getContentResolver();
    if (cr != null) {
      Cursor c = cr.query(
        QuickStore.Setting.CONTENT_URI,
          new String[] {"TITLE"},
          null, new String[] {}, null);
      if (c == null) {
        return false;
      }

      if (c.moveToFirst()) {
        do {
          String fname = c.getString(0);
          // A null stored title becomes "" so equalsIgnoreCase is never called on null.
          if (fname == null) {
            fname = "";
          }
          if (fname.equalsIgnoreCase(title)) {
            // The cursor is closed on this early return as well as after the loop, so no path
            // leaves it open.
            c.close();
            return true;
          }
        } while (c.moveToNext());
      }
      c.close();

    }
    return false;
  }


  /**
   * Loads every row in ascending QUICK_ORDER; the list is never null and is simply empty when the
   * resolver or cursor is null or the table has no rows.
   */
  public static List<QuickSettingItem> createList(Context context) {
    List<QuickSettingItem> list = new ArrayList<QuickSettingItem>();

    ContentResolver cr = context.getContentResolver();
    if (cr != null) {
      Cursor c = cr.query(
        QuickStore.Setting.CONTENT_URI,
        null,
        null, null, "QUICK_ORDER");
      if (c == null) {
        return list;
      }

      if (c.moveToFirst()) {
        do {
          QuickSettingItem item = new QuickSettingItem();
          item.setID(c.getLong(c.getColumnIndex(BaseColumns._ID)));
          item.setOrder(c.getInt(c.getColumnIndex("QUICK_ORDER")));
          item.setTitle(c.getString(c.getColumnIndex("TITLE")));
          item.setLocation(c.getString(c.getColumnIndex("LOCATION")));
          item.setDisplayLocation(c.getString(c.getColumnIndex("DISPLAY_LOCATION")));
          item.setStorageType(c.getString(c.getColumnIndex("STORAGE_TYPE")));
          item.setMusic(c.getInt(c.getColumnIndex("IS_MUSIC")) != 0);
          item.setTap(c.getInt(c.getColumnIndex("TAP")));
          item.setRepeat(c.getInt(c.getColumnIndex("REPEAT")));
          item.setShuffle(c.getInt(c.getColumnIndex("SHUFFLE")) != 0);
          item.setEqualizer(c.getInt(c.getColumnIndex("EQUALIZER")) != 0);
          item.setUSB(c.getInt(c.getColumnIndex("USB")) != 0);
          item.setQuickHolder(c.getInt(c.getColumnIndex("QUICK_HOLDER")) != 0);

          list.add(item);
        } while (c.moveToNext());
      }
      c.close();
    }
    return list;
  }

  /**
   * Deletes the row whose _id equals item.getID(); unlike the query helpers it does not check the
   * resolver for null.
   */
  public static void deleteItem(Context context, QuickSettingItem item) {
    ContentResolver cr = context.getContentResolver();
    cr.delete(QuickStore.Setting.CONTENT_URI, "_id=?", new String[]{String.valueOf(item.getID())});
  }

  /**
   * Sorts QUICK_ORDER descending and reads the first row, so orders 0, 3 and 5 give 5; an empty
   * table also gives 0, the same as a table whose largest order is 0.
   */
  public static int getBiggestOrder(Context context) {
    ContentResolver cr = context.getContentResolver();
    if (cr != null) {
      Cursor c = cr.query(
        QuickStore.Setting.CONTENT_URI,
        new String[] {"QUICK_ORDER"},
        null, new String[] {}, "QUICK_ORDER DESC");
      if (c == null) {
        return 0;
      }

      int ret = 0;
      if (c.moveToFirst()) {
        ret = c.getInt(0);
      }
      c.close();

      return ret;
    }
    return 0;
  }

  public static QuickSettingItem getFirstItem(Context context) {
    // When no row qualifies the id is 0, so getItem looks up _id=0 and returns null unless such a
    // row exists.
    return getItem(context, getFirstQuickHolderId(context));
  }

  /**
   * Picks the lowest-QUICK_ORDER row with QUICK_HOLDER set and TAP not 2 (TAP_ADD_NEXT_MUSIC); the
   * id is read with getInt and widened to long, and 0 means no row or no cursor.
   */
  public static long getFirstQuickHolderId(Context context) {
    ContentResolver cr = context.getContentResolver();
    if (cr != null) {
      Cursor c = cr.query(
        QuickStore.Setting.CONTENT_URI,
        new String[] {"_id"},
        "QUICK_HOLDER=1 AND TAP<>2",
        new String[] {},
        "QUICK_ORDER");
      if (c == null) {
        return 0;
      }

      int ret = 0;
      if (c.moveToFirst()) {
        ret = c.getInt(0);
      }
      c.close();

      return ret;
    }
    return 0;
  }

  /**
   * Returns a fully populated item for the given _id, or null when the resolver or cursor is null
   * or no row matches.
   */
  public static QuickSettingItem getItem(Context context, long id) {
    ContentResolver cr = context.getContentResolver();
    if (cr != null) {
      Cursor c = cr.query(
        QuickStore.Setting.CONTENT_URI,
        null,
        "_id=?",
        new String[]{String.valueOf(id)},
        null);
      if (c == null) {
        return null;
      }

      QuickSettingItem ret = null;
      if (c.moveToFirst()) {
        ret = new QuickSettingItem();
        ret.setID(c.getLong(c.getColumnIndex(BaseColumns._ID)));
        ret.setOrder(c.getInt(c.getColumnIndex("QUICK_ORDER")));
        ret.setTitle(c.getString(c.getColumnIndex("TITLE")));
        ret.setLocation(c.getString(c.getColumnIndex("LOCATION")));
        ret.setDisplayLocation(c.getString(c.getColumnIndex("DISPLAY_LOCATION")));
        ret.setStorageType(c.getString(c.getColumnIndex("STORAGE_TYPE")));
        ret.setMusic(c.getInt(c.getColumnIndex("IS_MUSIC")) != 0);
        ret.setTap(c.getInt(c.getColumnIndex("TAP")));
        ret.setRepeat(c.getInt(c.getColumnIndex("REPEAT")));
        ret.setShuffle(c.getInt(c.getColumnIndex("SHUFFLE")) != 0);
        ret.setEqualizer(c.getInt(c.getColumnIndex("EQUALIZER")) != 0);
        ret.setUSB(c.getInt(c.getColumnIndex("USB")) != 0);
        ret.setQuickHolder(c.getInt(c.getColumnIndex("QUICK_HOLDER")) != 0);
      }
      c.close();

      return ret;
    }
    return null;
  }

  /**
   * Sets each id's QUICK_ORDER to its list position: [42, 7, 13] gives row 42 order 0, row 7 order
   * 1 and row 13 order 2. Each row is a separate update, and rows missing from the list keep their
   * old order.
   */
  public static void reorderItems(Context context, List<Long> list) {
    for (int i = 0; i < list.size(); i++) {
      ContentValues values = new ContentValues();
      values.put("QUICK_ORDER", i);
      context.getContentResolver().update(
        ContentUris.withAppendedId(
            QuickStore.Setting.CONTENT_URI,
            list.get(i)),
        values,
        null,
        null);
    }
  }

  /**
   * Overwrites every column of the row named by item.getID(), including _id itself.
   */
  public static void updateItem(Context context, QuickSettingItem item) {
    ContentValues values = new ContentValues();
    values.put("_id", item.getID());

    values.put("TITLE", item.getTitle());
    values.put("QUICK_ORDER", item.getOrder());
    values.put("LOCATION", item.getLocation());
    values.put("DISPLAY_LOCATION", item.getDisplayLocation());
    values.put("STORAGE_TYPE", item.getStorageType());
    values.put("IS_MUSIC", item.isMusic() ? 1 : 0);
    values.put("TAP", item.getTap());
    values.put("REPEAT", item.getRepeat());
    values.put("SHUFFLE", item.isShuffle() ? 1 : 0);
    values.put("EQUALIZER", item.isEqualizer() ? 1 : 0);
    values.put("USB", item.isUSB() ? 1 : 0);
    values.put("QUICK_HOLDER", item.isQuickHolder() ? 1 : 0);

    context.getContentResolver().update(
        ContentUris.withAppendedId(QuickStore.Setting.CONTENT_URI, values.getAsLong("_id")),
        values,
        null,
        null);
  }
}
