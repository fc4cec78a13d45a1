package jp.co.zenratix.neplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.zenratix.neplayer.type.MenuType;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * その他メニューのアダプタ. Each item is a menu key string. Rows that the active source can't open
 * are dimmed and disabled, and OtherFragment ignores clicks on disabled rows.
 */
public class OtherAdapter extends ArrayAdapter<String> {

    private final LayoutInflater mInflater;
    private final boolean isSpotify;
    private final boolean isAppleMusic;

    public OtherAdapter(Context context, List<String> objects, boolean isSpotify, boolean isAppleMusic) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isSpotify = isSpotify;
        this.isAppleMusic = isAppleMusic;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_library, parent, false);
            holder = new ViewHolder();
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            // The list is not sortable here.
            ((ImageView) convertView.findViewById(R.id.imageViewSort)).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textViewTitle.setText(MenuType.getMenuLabel(convertView.getResources(), item));
        // Spotify wins when both flags are set, as in LibraryAdapter. Without a streaming source,
        // SEARCH and APPLE_FORYOU have nothing to show.
        boolean enabled;
        if (isSpotify) {
            enabled = MenuType.isSpotifyMenu(item);
        } else if (isAppleMusic) {
            enabled = MenuType.isAppleMenu(item);
        } else {
            enabled = !MenuType.SEARCH.equals(item) && !MenuType.APPLE_FORYOU.equals(item);
        }
        // Both are set on every bind, because a recycled view keeps what the previous row left.
        convertView.setAlpha(enabled ? 1f : 0.5f);
        convertView.setEnabled(enabled);

        return convertView;
    }

    private static class ViewHolder {
        TextView textViewTitle;
    }
}
