/*
 * Lists menu entries for editing and lets the user pick up to three of them in order, showing each
 * entry's label, icon, selected state and order number. setSelected appends an entry at the next
 * order number. deleteSelected removes an entry and closes the gap in the numbering.
 * getSelectedMenuWithOrderNo returns the current picks indexed by order number.
 */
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
import jp.co.zenratix.neplayer.util.Menu;
import jp.co.zenratix.neplayer_ver2.R;

public class LibraryEditAdapter extends ArrayAdapter<Menu> {

    private final LayoutInflater mInflater;

    public LibraryEditAdapter(Context context, List<Menu> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Menu item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_library_edit, parent, false);
            holder = new ViewHolder();
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.imageViewThumbnail = (ImageView) convertView.findViewById(R.id.imageViewThumbnail);
            holder.textViewOrderNo = (TextView) convertView.findViewById(R.id.textViewOrderNo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textViewTitle.setText(MenuType.getMenuLabel(convertView.getResources(), item.getMenuType()));
        holder.imageViewThumbnail.setImageDrawable(MenuType.getListIconDrawable(convertView.getResources(), item.getMenuType()));
        holder.imageViewThumbnail.setSelected(item.isSelected());
        holder.textViewOrderNo.setText(item.getOrderNoText());

        return convertView;
    }

    static private class ViewHolder {
        TextView textViewTitle;
        TextView textViewOrderNo;
        ImageView imageViewThumbnail;
    }

    /**
     * Appends the item after the current picks: with two selected it gets order number 3, and once
     * three are selected the call does nothing.
     */
    public void setSelected(int position) {
        int cnt = getSelectedCount();
        if (cnt >= 3) {
            return;
        }
        Menu m = getItem(position);
        m.setOrderNo(cnt + 1);
    }

    public void deleteSelected(int position) {
        // The snapshot is taken before any renumbering, so index i - 1 still holds the item that
        // had order number i.
        Menu[] tempArray = getSelectedMenuWithOrderNo();
        Menu menu = getItem(position);
        int currentOrderNo = menu.getOrderNo();
        int next = currentOrderNo + 1;
        // Shifts every later pick down by one. For example, with A=1, B=2, C=3 and B removed, C
        // becomes 2 and B is set to -1, leaving A=1 and C=2.
        for (int i = next; i <= tempArray.length; i++) {
            tempArray[i - 1].setOrderNo(currentOrderNo);
            currentOrderNo++;
        }
        menu.setOrderNo(-1);
    }

    public int getSelectedCount() {
        int c = 0;
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isSelected()) {
                c++;
            }
        }
        return c;
    }

    /**
     * Expects the selected items to carry order numbers 1 up to the selected count with no gaps;
     * each item lands at index orderNo - 1, so the array comes out in pick order.
     */
    public Menu[] getSelectedMenuWithOrderNo() {
        Menu[] tempArray = new Menu[getSelectedCount()];
        for (int i = 0; i < getCount(); i++) {
            Menu m = getItem(i);
            if (m.isSelected()) {
                tempArray[m.getOrderNo() - 1] = m;
            }
        }
        return tempArray;
    }
}
