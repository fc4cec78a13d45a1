/*
 * Shows a list of strings, one per row, using a custom row layout with a single title TextView.
 * getView inflates the row only when no recycled view is supplied, and stores a ViewHolder as its
 * tag so later reuse skips the findViewById lookup.
 */
package jp.co.zenratix.neplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.zenratix.neplayer_ver2.R;

/**
 * BluetoothDeviceAdapter
 */
public class BluetoothDeviceAdapter extends ArrayAdapter<String> {
	private final LayoutInflater mInflater;
	/**
	 * コンストラクタ
	 */
	public BluetoothDeviceAdapter(Context context, List<String> value) {
		// Resource id 0 is passed because getView inflates its own layout and never relies on
		// ArrayAdapter's default row inflation.
		super(context, 0, value);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_setting_bluetooth, parent, false);
			holder = new ViewHolder();
			holder.textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String text = getItem(position);
		holder.textViewTitle.setText(text);
		return convertView;
	}

	/**
	 * ViewHolder
	 */
	private static class ViewHolder {
		TextView textViewTitle;
	}
}
