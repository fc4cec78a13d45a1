/*
 * Builds and runs a grouped audio-library query that returns one row per samplingrate_group, with
 * a frequency, a bit depth and a song count. createQuerySamplingrate packs the selection,
 * arguments and sort order into a QueryParameter. createSamplingrate runs that query at once, and
 * createSamplingrateCursorLoader hands it to a loader. getSamplingrateById repeats the query
 * narrowed to one group. Each path turns cursor rows into SamplingrateItem values through
 * SamplingrateLoaderResult, which depends on the projection's column order.
 */
package jp.co.zenratix.neplayer.query2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.SamplingrateItem;

public class SamplingrateList {

	public static class SamplingrateLoaderResult implements ILoaderResult<SamplingrateItem> {
		@Override
		public SamplingrateItem getData(Cursor cursor) {
			// Indexes follow the projection: 0 is _id, 1 frequency, 2 bit, 3 the song count; the
			// item constructor takes bit before frequency.
			int frequency = cursor.getInt(1);
			int bit = cursor.getInt(2);
			int numberOfSongs = cursor.getInt(3);
			SamplingrateItem item = new SamplingrateItem(bit, frequency, numberOfSongs);
			return item;
		}

		public static String getSectionColumn() {
			return null;
		}
	}

	public static QueryParameter createQuerySamplingrate(int showMode) {
		List<String> params = new ArrayList<>();
		StringBuilder sbSel = new StringBuilder();
		String[] projection = new String[] {
				"_id", "frequency", "bit"
				, "count(*) as NUMBER_OF_SONGS"};

		// 【選択】対象ストレージ指定
		if (showMode != 0) {
			// A nonzero showMode keeps only that storage_type; for example, showMode 2 gives
			// "storage_type=? GROUP BY samplingrate_group" with arguments ["2"].
			sbSel.append("storage_type");
			sbSel.append("=?");
			params.add(String.valueOf(showMode));
		} else {
			// An always-true term keeps the selection valid when there is no storage filter, and
			// it lets an " AND" term follow.
			sbSel.append("1=1");
		}

		// リスト本体のSQL
		String sSamplingrateListQuery = sbSel.toString() + " GROUP BY samplingrate_group";

		ArrayList<String> paramList = new ArrayList<String>();
		paramList.addAll(params);
		String[] selectionArgs = paramList.toArray(new String[0]);

		// GROUP BY travels inside the selection text because a content resolver query takes no
		// grouping argument; groups come back highest samplingrate_group first.
		String sortOrder = "samplingrate_group DESC";

		QueryParameter paramSond = new QueryParameter(NeMediaStore.Audio.CONTENT_URI, projection,
				sSamplingrateListQuery, selectionArgs, sortOrder);
		return paramSond;
	}

	public static List<SamplingrateItem> createSamplingrate(final Context context, int showMode) {
		QueryParameter paramSond = createQuerySamplingrate(showMode);
		ContentResolver contentResolver = context.getContentResolver();
		return paramSond.getDataList(contentResolver, new SamplingrateLoaderResult());
	}

	public static Loader<Cursor> createSamplingrateCursorLoader(final Context context, int showMode) {
		QueryParameter paramSond = createQuerySamplingrate(showMode);
		return paramSond.createCursorLoader(context);
	}

	/**
	 * 指定されたIDの情報を返す
	 *
	 * @param context
	 * @param showMode
	 * @param samplingrate
	 * @return　なければnull
	 */
	public static SamplingrateItem getSamplingrateById(final Context context, int showMode, long samplingrate) {
		List<String> params = new ArrayList<>();

		StringBuilder sbSel = new StringBuilder();
		String[] projection = new String[] {
				"_id", "frequency", "bit"
				, "count(*) as NUMBER_OF_SONGS"};

		// 【選択】対象ストレージ指定
		if (showMode != 0) {
			sbSel.append("storage_type");
			sbSel.append("=?");
			params.add(String.valueOf(showMode));
		} else {
			sbSel.append("1=1");
		}

		// The group term comes after the storage term, and its argument is added after the storage
		// argument so the placeholders line up; showMode 0 and samplingrate 3 give "1=1 AND
		// samplingrate_group=? GROUP BY samplingrate_group" with ["3"].
		sbSel.append(" AND ");
		sbSel.append("samplingrate_group");
		sbSel.append("=?");
		params.add(String.valueOf(samplingrate));
		// リスト本体のSQL
		String sSamplingrateListQuery = sbSel.toString() + " GROUP BY samplingrate_group";

		ArrayList<String> paramList = new ArrayList<String>();
		paramList.addAll(params);
		String[] selectionArgs = paramList.toArray(new String[0]);

		String sortOrder = "samplingrate_group DESC";

		ContentResolver resolver = context.getContentResolver();
		// try-with-resources closes the cursor on every path, including the early return; a null
		// cursor or an empty result falls through to null.
		try (Cursor cursor = resolver.query(NeMediaStore.Audio.CONTENT_URI, projection,
				sSamplingrateListQuery, selectionArgs, sortOrder)) {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					SamplingrateLoaderResult resultData = new SamplingrateLoaderResult();
					SamplingrateItem item = resultData.getData(cursor);
					return item;
				}
			}
		}
		return null;
	}
}
