/*
 * Section callback that uses a column's raw values directly as section names, with a
 * caller-supplied list fixing their order.
 */
package jp.co.zenratix.neplayer.fragment.base;

import java.util.List;

import jp.co.zenratix.neplayer.adapter.SectionCursorAdapter;

/**
 * 汎用的なセクションクラス
 *
 */
public class ListSectionCallback implements SectionCursorAdapter.ISectionCallback {
	
	private String mColumnName;
	private List<String> mSections;
	
	public ListSectionCallback(	String columnName,
								List<String> sections )
	{
		mColumnName = columnName;
		mSections = sections;
	}
	
	@Override
	public String getSection(String columnData) {
		// Identity mapping: each distinct column value is its own section.
		return columnData;
	}

	@Override
	public List<String> getSectionOrderList() {
		return mSections;
	}

	@Override
	public String getSectionColumn() {
		return mColumnName;
	}
}
