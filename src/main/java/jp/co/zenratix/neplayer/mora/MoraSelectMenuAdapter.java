/*
 * Shows each cursor row as one list item holding a single text line. newView inflates the item
 * layout once and stores its title TextView in a ViewHolder tag. bindView then writes the string
 * that getData extracts from the current row. MoraSelectMenuFragment sets the loader result that
 * reads the "name" column before it swaps in a cursor.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.zenratix.neplayer.adapter.BaseCursorAdapter;
import jp.co.zenratix.neplayer_ver2.R;

public class MoraSelectMenuAdapter extends BaseCursorAdapter<String> {

	static class ViewHolder {
		TextView textViewTitle;
	}
	
	public MoraSelectMenuAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	public MoraSelectMenuAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag cast relies on newView having attached a ViewHolder, which recycled item views
		// keep.
		String item = getData(cursor);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.textViewTitle.setText(item);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.list_item_setting_mora, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		view.setTag(holder);
		return view;
	}

}
