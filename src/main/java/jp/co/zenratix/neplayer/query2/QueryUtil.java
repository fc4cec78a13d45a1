/*
 * Builds SQL fragments for selections: comma-joined numbers or quoted strings for IN() lists,
 * whole IN clauses on _id and album_id, and replacement of the '<unknown>' value with a display
 * string. The join helpers throw on an empty list, and the clause builders avoid that by returning
 * the always-true 1=1 instead.
 */
package jp.co.zenratix.neplayer.query2;

import android.content.res.Resources;

import java.util.List;

import jp.co.zenratix.neplayer_ver2.R;

public class QueryUtil {
	/**
     * SQLite の IN() 句に渡すための、数値を「,」で区切った文字列を返します.
	 * 
	 * @param ids ID のリスト
	 * @return 「,」区切りの文字列
	 */
	public static String makePlaceholders(List<Integer> ids) {
		// For [3, 7, 12] the result is '3,7,12'; an empty list throws RuntimeException.
		int len = ids.size();
		if (len < 1) {
			throw new RuntimeException("No placeholders");
		} else {
			// The capacity is only an initial size hint, and the builder grows when ids have
			// several digits.
			StringBuilder stringBuilder = new StringBuilder(len * 2 - 1);
			stringBuilder.append(String.valueOf(ids.get(0)));
			for (int i = 1; i < len; i++) {
				stringBuilder.append("," + String.valueOf(ids.get(i)));
			}
			return stringBuilder.toString();
		}
	}
	
	/**
	 * Same join as makePlaceholders for Long ids; for [10, 20] the result is '10,20'.
	 */
	public static String makeLongPlaceholders(List<Long> ids) {
		int len = ids.size();
		if (len < 1) {
			throw new RuntimeException("No placeholders");
		} else {
			StringBuilder stringBuilder = new StringBuilder(len * 2 - 1);
			stringBuilder.append(String.valueOf(ids.get(0)));
			for (int i = 1; i < len; i++) {
				stringBuilder.append("," + String.valueOf(ids.get(i)));
			}
			return stringBuilder.toString();
		}
	}

	/**
	 * Each value is wrapped in single quotes with embedded quotes doubled, so a, O'Neil becomes
	 * 'a','O''Neil'.
	 */
	public static String makeStringPlaceholders(List<String> values) {
		int len = values.size();
		if (len < 1) {
			throw new RuntimeException("No placeholders");
		} else {
			StringBuilder stringBuilder = new StringBuilder(len * 2 - 1);
            stringBuilder.append("'" + values.get(0).replace("'", "''") + "'");
            for (int i = 1; i < len; i++) {
                stringBuilder.append(",'" + values.get(i).replace("'", "''") + "'");
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Only the exact string '<unknown>' is replaced; null and every other value are returned
     * unchanged.
     */
    public static String replaceUnknownString(String srcData, String replaceData) {
        if (!"<unknown>".equals(srcData)) {
            return srcData;
        }

        return replaceData;
    }

    /**
     * Uses the label_unknown string resource when resources are given, and the literal 'Unknown'
     * otherwise.
     */
    public static String replaceUnknownString(Resources resources, String srcData) {
        if (!"<unknown>".equals(srcData)) {
            return srcData;
        }

        if (resources != null) {
            return resources.getString(R.string.label_unknown);
        }

        return "Unknown";
    }

    /**
     * IDリストからIN句を生成
     *
     * @param ids ID のリスト
     * @return IN句 (リストが空の場合は常に真となる条件)
     */
    public static String makeInUniqueIdList(List<Integer> ids) {
        // For [5, 9] this yields '_id IN(5,9)'; a null or empty list gives 1=1 instead of reaching
        // the exception in makePlaceholders.
        if (ids != null && ids.size() != 0) {
            return "_id IN(" + QueryUtil.makePlaceholders(ids) + ")";
        } else {
            return "1=1";
        }
    }

    /**
     * アルバムIDリストからIN句を生成
     *
     * @param ids アルバムID のリスト
     * @return IN句 (リストが空の場合は常に真となる条件)
     */
    public static String makeInAlbumIdList(List<Integer> ids) {
        // For [2, 4] this yields 'album_id IN(2,4)'; a null or empty list gives 1=1.
        if (ids != null && ids.size() != 0) {
            return "album_id IN" + "(" + QueryUtil.makePlaceholders(ids) + ")";
        } else {
            return "1=1";
        }
    }
}
