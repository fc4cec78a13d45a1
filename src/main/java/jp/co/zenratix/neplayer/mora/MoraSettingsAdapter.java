/*
 * Binds settings cursor rows to list views: section labels go into a plain header view, and items
 * go into a row layout whose title TextView is cached in a ViewHolder tag. For each row, bindView
 * takes the MoraSettingItem that getData, inherited from BaseSectionCursorAdapter, builds from the
 * cursor's current position.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.zenratix.neplayer.adapter.BaseSectionCursorAdapter;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * MoraSettingsのListAdapter
 *
 */
public class MoraSettingsAdapter extends BaseSectionCursorAdapter<MoraSettingItem> {

    @SuppressWarnings("deprecation")
    public MoraSettingsAdapter(Context context, Cursor c,
            boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public MoraSettingsAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public void bindHeaderView(View view, Context context, String headerText) {
        // The header layout's root view must be a TextView, or this cast throws.
        TextView tv = (TextView) view;
        tv.setText(headerText);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MoraSettingItem data = getData(cursor);
        // Depends on newView having set the ViewHolder as the tag, so the title view is not
        // searched for again on each bind.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.textViewTitle.setText(data.getTitle());
    }

    @Override
    public View newHeaderView(Context context, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.list_item_header, parent, false);
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.list_item_setting_mora, parent, false);
        // Looks up the title view once per inflated row and keeps it in the tag for every later
        // bindView on a reused view.
        final ViewHolder holder = new ViewHolder();
        holder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        view.setTag(holder);
        return view;
    }

    static class ViewHolder {
        TextView textViewTitle;
    }
}
