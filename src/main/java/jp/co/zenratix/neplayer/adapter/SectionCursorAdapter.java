/*
 * Turns a cursor into a sectioned list by placing header rows between groups of cursor rows, so
 * list positions no longer equal cursor positions. Each swapCursor call asks the subclass for an
 * ISectionCallback. When it gets one, it builds a SectionListInfo that maps each list position to
 * either a header index or a cursor row. The overrides translate positions through that map before
 * delegating to CursorAdapter. They fall back to plain CursorAdapter behaviour whenever
 * mSectionList is null. Header views come from newHeaderView and bindHeaderView, while item views
 * still come from newView and bindView.
 */
package jp.co.zenratix.neplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zenratix.neplayer.debug.DebugTimeProfiler;
import jp.co.zenratix.neplayer.debug.LogExt;

/**
 * 見出し付きListViewのアダプタークラス.
 *
 */
public abstract class SectionCursorAdapter extends CursorAdapter {
    /**
     * View type ids returned by getItemViewType; both stay below LISTTYPE_MAX, which
     * getViewTypeCount reports, as Android's view recycling requires.
     */
    public static final int LISTTYPE_HEADER = 0;
    public static final int LISTTYPE_ITEM = 1;
    public static final int LISTTYPE_MAX = 2;

    private Context mContext;

    /**
     * Position map for the current cursor; null means createSectionCallback returned null, and
     * every override then defers to CursorAdapter unchanged.
     */
    private SectionListInfo mSectionList;

    /**
     * getSectionColumn names the column read for each row, getSection maps that column's string to
     * a section key, and getSectionOrderList gives the header order; rows whose key is not in that
     * list get no header and are not placed in the list.
     */
    public interface ISectionCallback {
        public String getSectionColumn();

        public List<String> getSectionOrderList();

        public String getSection(String str);
    }

    protected abstract ISectionCallback createSectionCallback();

    /**
     * Called from getView with the header row's section key; any exception it throws is logged and
     * the view is still returned.
     */
    public abstract void bindHeaderView(View headerview, Context context, String section);

    public abstract View newHeaderView(Context context, ViewGroup parent);

    public abstract String getSectionColumn();

    /**
     * No section map is built here even when a cursor is passed, so positions map one to one until
     * swapCursor is called.
     */
    public SectionCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mContext = context;
    }

    public SectionCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mContext = context;
    }

    private static class SectionListInfo {
        /**
         * One row of the flattened list: for a header mPos indexes mSections, for an item it is a
         * cursor row index.
         */
        private static class ListPosition {
            public ListPosition(int pos, boolean header) {
                mPos = pos;
                mHeader = header;
            }

            public int mPos;
            public boolean mHeader;

            @Override
            public String toString() {
                return "ListPosition [mPos=" + mPos + ", mHeader=" + mHeader + "]";
            }
        }

        /**
         * mSections holds header keys in display order; mListPositions holds every displayed row,
         * each header followed by its items, with header entries numbered 0, 1, 2 in mSections
         * order.
         */
        private List<String> mSections;
        private List<ListPosition> mListPositions;

        /**
         * Groups cursor row indexes by section key in one pass, then emits headers and rows. With
         * byDateAdded the key is a calendar day and headers follow first appearance in the cursor;
         * otherwise the key comes from callback.getSection and headers follow
         * callback.getSectionOrderList.
         */
        private SectionListInfo(Cursor items, ISectionCallback callback, boolean byDateAdded) {
            DebugTimeProfiler.startStatic();

            // A missing cursor or callback leaves both lists empty, so getHeaderCount is 0 and no
            // position is valid.
            if (callback == null || items == null) {
                mSections = new ArrayList<String>();
                mListPositions = new ArrayList<ListPosition>();
                return;
            }
            // Initial capacities only: at most 512 headers are presized, and positions are sized
            // for one header per row.
            int sectionCount = Math.min(512, items.getCount());
            List<String> sections = new ArrayList<String>(sectionCount);
            List<ListPosition> listPositions = new ArrayList<ListPosition>(items.getCount() * 2);
            final int col;
            if (byDateAdded) {
                col = items.getColumnIndex("date_added");
            } else {
                col = items.getColumnIndex(callback.getSectionColumn());
            }
            // The grouping pass moves the caller's cursor, so its position is saved here and
            // restored afterwards.
            final int pos = items.getPosition();
            int cursorPos = 0;
            // 見出しの番号（mSectionsのインデックス）
            int listPos = 0;

            // sectionMap collects row indexes per key in ascending order; sectionStrList records
            // every row's key in cursor order, used only to keep the first-appearance order of
            // days.
            Map<String, List<Integer>> sectionMap = new HashMap<String, List<Integer>>();
            List<String> sectionStrList = new ArrayList<String>();

            if (items.moveToFirst()) {
                if (byDateAdded) {
                    do {
                        long value = items.getLong(col);
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(value);
                        // The long is set as epoch milliseconds on a Calendar and formatted as a
                        // year-month-day string, so rows on the same calendar day share one key.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");

                        String sectionStr = format.format(cal.getTime());
                        List<Integer> idxList = sectionMap.get(sectionStr);
                        if (idxList == null) {
                            idxList = new ArrayList<Integer>(128);
                            idxList.add(cursorPos);
                            sectionMap.put(sectionStr, idxList);
                        } else {
                            // リストに追加
                            idxList.add(cursorPos);
                        }

                        sectionStrList.add(sectionStr);
                        cursorPos++;
                    } while (items.moveToNext());

                    // 重複を削除して追加した順番を保ったまま、セクションとする
                    List<String> finalList = new ArrayList<String>();
                    for (String sec : sectionStrList) {
                        if (!finalList.contains(sec)) {
                            finalList.add(sec);
                        }
                    }

                    // ReverseListにして、listPositionsに設定する
                    for (String sec : finalList) {
                        List<Integer> idxList = sectionMap.get(sec);
                        if (idxList != null) {
                            // Rows of each day are reversed, so a section lists its last cursor
                            // row first. Example: rows 0 to 4 on days A, A, B, A, B give H0, 3, 1,
                            // 0, H1, 4, 2.
                            Collections.reverse(idxList);
                        }
                        if (idxList != null) {
                            sections.add(sec);
                            listPositions.add(new ListPosition(listPos, true));
                            for (Integer pos2 : idxList) {
                                listPositions.add(new ListPosition(pos2, false));
                            }
                            listPos++;
                        }
                    }
                } else {
                    do {
                        final String sectionStr = callback.getSection(items.getString(col));

                        List<Integer> idxList = sectionMap.get(sectionStr);
                        if (idxList == null) {
                            idxList = new ArrayList<Integer>(128);
                            idxList.add(cursorPos);
                            sectionMap.put(sectionStr, idxList);
                        } else {
                            idxList.add(cursorPos);
                        }
                        cursorPos++;
                    } while (items.moveToNext());

                    // Keys that never occurred get no header, and rows keep ascending cursor
                    // order. Example: order [A, B, C] with rows 0 to 3 keyed B, A, B, A gives H0,
                    // 1, 3, H1, 0, 2.
                    for (String sec : callback.getSectionOrderList()) {
                        List<Integer> idxList = sectionMap.get(sec);
                        if (idxList != null) {
                            sections.add(sec);
                            listPositions.add(new ListPosition(listPos, true));
                            for (Integer pos2 : idxList) {
                                listPositions.add(new ListPosition(pos2, false));
                            }
                            listPos++;
                        }
                    }
                }

                items.moveToPosition(pos);
            }

            mSections = sections;
            mListPositions = listPositions;
        }

        /**
         * Cursor row for an item entry, -1 for a header; an index outside the list throws
         * IndexOutOfBoundsException from List.get.
         */
        public int getCursorPosition(int listPosition) {
            ListPosition position = mListPositions.get(listPosition);
            if (position.mHeader) {
                return -1;
            } else {
                return position.mPos;
            }

        }

        public int getHeaderCount() {
            return mSections.size();
        }

        public int getHeaderPosition(int listPosition) {
            ListPosition position = mListPositions.get(listPosition);
            if (position.mHeader) {
                return position.mPos;
            } else {
                return -1;
            }
        }

        /**
         * Cursor rows in display order with headers dropped; for the date example above this is
         * [3, 1, 0, 4, 2].
         */
        public int[] getPositionList() {
            if (mListPositions == null) {
                return new int[0];
            }
            List<Integer> list = new ArrayList<Integer>();
            for (ListPosition listPos : mListPositions) {
                if (!listPos.mHeader) {
                    list.add(listPos.mPos);
                }
            }

            int[] ret = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ret[i] = list.get(i);
            }
            return ret;
        }

        public String getSectionAtPosition(int listPosition) {
            int p = getHeaderPosition(listPosition);
            if (p == -1) {
                throw new IllegalArgumentException("listPosition is no header.");
            }
            return mSections.get(p);
        }

        public boolean isHeader(int listPosition) {
            return getHeaderPosition(listPosition) != -1 ? true : false;
        }

        /**
         * The other overrides call this before getCursorPosition or getHeaderPosition, because
         * those throw on out-of-range indexes.
         */
        public boolean isValidPosition(int position) {
            if (mListPositions == null) {
                return false;
            }

            if (position < 0) {
                return false;
            }

            if (mListPositions.size() <= position) {
                return false;
            }

            return true;
        }
    }

    /**
     * Cursor rows plus headers. This can exceed mListPositions when some rows got no section;
     * getView absorbs that in its IndexOutOfBoundsException handler.
     */
    @Override
    public int getCount() {
        if (mSectionList == null) {
            return super.getCount();
        } else {
            return super.getCount() + mSectionList.getHeaderCount();
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (mSectionList == null) {
            return super.getDropDownView(position, convertView, parent);
        }

        if (!mSectionList.isValidPosition(position)) {
            return null;
        }

        // Only item rows get a drop-down view; the shared cursor is moved to the mapped row so
        // bindView reads it.
        int pos = mSectionList.getCursorPosition(position);
        if (pos != -1) {
            Cursor cursor = getCursor();
            cursor.moveToPosition(pos);
            View view;
            if (convertView == null) {
                view = newDropDownView(mContext, getCursor(), parent);
            } else {
                view = convertView;
            }
            bindView(view, mContext, getCursor());
            return view;
        }

        return null; // ヘッダーにはドロップダウン不要.
    }

    /**
     * Headers yield their section key String and items yield the cursor at the mapped row, so
     * callers must check the view type before casting.
     */
    @Override
    public Object getItem(int position) {
        if (mSectionList == null) {
            return super.getItem(position);
        }

        if (!mSectionList.isValidPosition(position)) {
            return null;
        }

        if (getItemViewType(position) == LISTTYPE_HEADER) {
            return mSectionList.getSectionAtPosition(position);
        } else {
            int pos = mSectionList.getCursorPosition(position);
            return super.getItem(pos);
        }
    }

    /**
     * Headers and invalid positions report id 0; items report the id of the mapped cursor row.
     */
    @Override
    public long getItemId(int position) {
        if (mSectionList == null) {
            return super.getItemId(position);
        }

        if (!mSectionList.isValidPosition(position)) {
            return 0L;
        }

        if (getItemViewType(position) == LISTTYPE_HEADER) {
            return 0L;
        }

        return super.getItemId(mSectionList.getCursorPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        if (mSectionList == null) {
            return super.getItemViewType(position);
        }

        if (!mSectionList.isValidPosition(position)) {
            return LISTTYPE_ITEM;
        }

        if (mSectionList.isHeader(position)) {
            return LISTTYPE_HEADER;
        } else {
            return LISTTYPE_ITEM;
        }
    }

    public int[] getPositionList() {
        if (mSectionList == null) {
            return new int[0];
        }
        return mSectionList.getPositionList();
    }

    /**
     * Item rows bind the mapped cursor row and header rows bind the section key. A mapped row the
     * cursor cannot supply gives an invisible placeholder instead of an exception.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mSectionList == null) {
            return super.getView(position, convertView, parent);
        }

        View view;
        if (position < 0 || getCount() <= position) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        try {
            int pos = mSectionList.getCursorPosition(position);
            if (pos != -1) {
                // A mapped row at or past the cursor's count gets an invisible view from newView
                // with a null cursor, and a log line.
                if (pos < getCursor().getCount()) {
                    if (!getCursor().moveToPosition(pos)) {
                        throw new IllegalStateException("couldn't move cursor to position " + position);
                    }

                    if (convertView == null) {
                        view = newView(mContext, getCursor(), parent);
                    } else {
                        view = convertView;
                    }
                    // Recycled views may have been hidden by a placeholder branch, so visibility
                    // is reset before binding.
                    view.setVisibility(View.VISIBLE);
                    bindView(view, mContext, getCursor());
                } else {
                    if (convertView == null) {
                        view = newView(mContext, null, parent);
                    } else {
                        view = convertView;
                    }
                    view.setVisibility(View.INVISIBLE);
                    LogExt.writeLogFile("getView CursorPosition < getCursor().getCount()");
                }
            } else {
                if (convertView == null) {
                    view = newHeaderView(mContext, parent);
                } else {
                    view = convertView;
                }
                String section = mSectionList.getSectionAtPosition(position);
                try {
                    bindHeaderView(view, mContext, section);
                } catch (Exception e) {
                    LogExt.printStackTrace(e);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Reached when position runs past mListPositions; an invisible item view is returned
            // and the stack trace is logged.
            if (convertView == null) {
                view = newView(mContext, null, parent);
            } else {
                view = convertView;
            }
            view.setVisibility(View.INVISIBLE);
            LogExt.printStackTrace(e);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return LISTTYPE_MAX; // ヘッダーとアイテムのみ.
    }

    /**
     * Headers and invalid positions are disabled, so they cannot be clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        if (mSectionList == null) {
            return super.isEnabled(position);
        }

        if (!mSectionList.isValidPosition(position)) {
            return false;
        }

        return !mSectionList.isHeader(position);
    }

    /**
     * The section map is rebuilt from the new cursor before CursorAdapter installs it, so the map
     * describes the cursor being installed.
     */
    @Override
    public Cursor swapCursor(Cursor c) {
        ISectionCallback callback = createSectionCallback();
        if (callback != null) {
            mSectionList = new SectionListInfo(c, callback, false);
        } else {
            mSectionList = null;
        }
        return super.swapCursor(c);
    }

    /**
     * Same as swapCursor; byDateAdded switches to day headers from date_added in place of the
     * callback's grouping.
     */
    public Cursor swapCursor(Cursor c, boolean byDateAdded) {
        ISectionCallback callback = createSectionCallback();
        if (callback != null) {
            mSectionList = new SectionListInfo(c, callback, byDateAdded);
        } else {
            mSectionList = null;
        }
        return super.swapCursor(c);
    }
}
