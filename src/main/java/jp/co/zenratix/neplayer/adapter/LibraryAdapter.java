/*
 * Renders a list of library menu keys as rows of localized labels and hides the keys that do not
 * apply to the current music source. The constructor fixes the source (Spotify, Apple Music or the
 * local library) and detects whether the host is the playlist editor. setSortMode sets the
 * drag-handle flag, and getView reads all of these flags for each row. Entries are never removed
 * from the backing list: inapplicable rows are collapsed into a disabled, half-transparent,
 * one-pixel-high GONE view, so adapter positions still match the list the caller passed in.
 */
package jp.co.zenratix.neplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.zenratix.neplayer.EditPlaylistActivity;
import jp.co.zenratix.neplayer.type.MenuType;
import jp.co.zenratix.neplayer_ver2.R;

public class LibraryAdapter extends ArrayAdapter<String> {

    private final LayoutInflater mInflater;
    /**
     * Set through setSortMode; getView reads it only when it inflates a new row, to decide whether
     * the drag handle is visible.
     */
    private boolean isSortMode;
    private boolean isEditPlayListMode;
    private boolean isSpotify;
    private final boolean isAppleMusic;

    public LibraryAdapter(Context context, List<String> objects, boolean isSpotify, boolean isAppleMusic) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isSpotify = isSpotify;
        this.isAppleMusic = isAppleMusic;
        // The comparison is on the exact class, so a subclass of EditPlaylistActivity leaves this
        // false; when true, getView hides the PLAYLIST entry.
        isEditPlayListMode = context.getClass() == EditPlaylistActivity.class;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        String item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_library, parent, false);
            holder = new ViewHolder();
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);

            holder.draggerImageView = (ImageView) convertView.findViewById(R.id.imageViewSort);
            convertView.setTag(holder);
            if (isSortMode) {
                holder.draggerImageView.setVisibility(View.VISIBLE);
            } else {
                holder.draggerImageView.setVisibility(View.GONE);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The label is looked up from the raw key, such as "PLAYLIST", through MenuType with this
        // view's resources.
        holder.textViewTitle.setText(MenuType.getMenuLabel(convertView.getResources(), item));
        // Every branch below sets alpha, enabled state, layout height and visibility together,
        // because a recycled convertView may still carry the shown or hidden state of a different
        // key.
        if (isSpotify) {
            if (MenuType.isSpotifyMenu(item)) {
                convertView.setAlpha(1);
                convertView.setEnabled(true);
                // New WRAP_CONTENT params undo the one-pixel height that a recycled, previously
                // hidden row may still have.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                convertView.setVisibility(View.VISIBLE);
            } else {
                convertView.setAlpha(0.5f);
                convertView.setEnabled(false);
                // The ListView still needs a view for this position, so the row is shrunk to 1
                // pixel high, disabled and set GONE instead of being dropped.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                convertView.setVisibility(View.GONE);
            }
        } else {
            // Apple Music filtering is reached only when isSpotify is false, so if both flags are
            // set only Spotify menus are shown.
            if (isAppleMusic) {
                if (MenuType.isAppleMenu(item)) {
                    convertView.setAlpha(1);
                    convertView.setEnabled(true);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setAlpha(0.5f);
                    convertView.setEnabled(false);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    convertView.setVisibility(View.GONE);
                }
            } else {
                // For the local library, SEARCH and APPLE_FORYOU are hidden, PLAYLIST is hidden
                // only inside the playlist editor, and every other key is shown.
                if ("SEARCH".equals(item)) {
                    convertView.setAlpha((float)0.5);
                    convertView.setEnabled(false);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    convertView.setVisibility(View.GONE);
                } else if ("APPLE_FORYOU".equals(item)) {
                    convertView.setAlpha((float)0.5);
                    convertView.setEnabled(false);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    convertView.setVisibility(View.GONE);
                } else if ("PLAYLIST".equals(item)) {
                    if (isEditPlayListMode) {
                        convertView.setAlpha((float)0.5);
                        convertView.setEnabled(false);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        convertView.setVisibility(View.GONE);
                    } else {
                        convertView.setAlpha((float) 1);
                        convertView.setEnabled(true);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        convertView.setVisibility(View.VISIBLE);
                    }
                } else {
                    convertView.setAlpha(1);
                    convertView.setEnabled(true);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    convertView.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }


    /**
     * Holds the title and drag-handle views found at inflation, so a recycled row skips the
     * findViewById lookups.
     */
    static private class ViewHolder {
        TextView textViewTitle;
        ImageView draggerImageView;
    }

    /**
     * Only stores the flag; getView consults it when it inflates a new row to choose the drag
     * handle's visibility.
     */
    public void setSortMode(boolean flag) {
        isSortMode = flag;
    }
}
