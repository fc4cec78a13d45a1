/*
 * Shows a list of menu items that the user can pick, up to four of them, and keeps a running order
 * number on each picked item. getView draws each row from its Menu: a label and an icon from the
 * menu type, the picked state, and the order text. setSelected gives a new pick the next number.
 * deleteSelected moves later picks down by one, so the numbers stay 1..n.
 * getSelectedMenuWithOrderNo uses those numbers as array slots, so the numbers must stay without
 * gaps for it to work.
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

/**
 * その他メニュー編集アダプタ
 */
public class OtherEditAdapter extends ArrayAdapter<Menu> {
    /**
     * Taken once from the context's system service and reused by getView each time it inflates a
     * new row.
     */
    private final LayoutInflater mInflater;

    /**
     * Filled once when a row is inflated and kept as the view's tag, so recycled rows skip the
     * findViewById lookups.
     */
    private static class ViewHolder {
        /** メニュータイトル */
        TextView textViewTitle;
        /** サムネイル画像 */
        ImageView imageViewThumbnail;
        /** 並び順 */
        TextView textViewOrderNo;
    }

    /**
     * コンストラクタ
     *
     * @param context 親のContext
     * @param items   アダプタの要素群。
     */
    public OtherEditAdapter(Context context, List<Menu> items) {
        // Passes resource id 0 because getView inflates its own row layout and never uses
        // ArrayAdapter's default one.
        super(context, 0, items);
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Menu item = getItem(position);

        // A null convertView means nothing can be recycled, so a row is inflated and its holder is
        // attached; otherwise the tag set here earlier is read back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_other_edit, parent, false);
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
        // The thumbnail's selected state follows the item, so a state-dependent drawable can show
        // whether the menu is picked.
        holder.imageViewThumbnail.setSelected(item.isSelected());
        holder.textViewOrderNo.setText(item.getOrderNoText());

        return convertView;
    }

    /** 選択状態を追加 */
    public void setSelected(int position) {
        // Refuses a fifth pick: once four items are picked the call returns without changing
        // anything.
        int selectCount = getSelectedCount();
        if (selectCount >= 4) {
            return;
        }

        Menu item = getItem(position);
        // The new pick goes to the end of the order, so with two already picked it gets order
        // number 3.
        item.setOrderNo(selectCount + 1);
    }

    /** 選択状態を削除 */
    public void deleteSelected(int position) {
        // Must be read before any order number changes, because the array is indexed by the
        // current numbers.
        Menu[] menus = getSelectedMenuWithOrderNo();

        Menu item = getItem(position);
        // For example, deleting number 2 of four picks sets slot 2 (number 3) to 2 and slot 3
        // (number 4) to 3, then marks this item -1.
        int orderNo = item.getOrderNo();

        // 後ろの選択項目の並び順を1つずつ詰める
        for (int i = orderNo + 1; i <= menus.length; i++)
            menus[i-1].setOrderNo(i-1);
        item.setOrderNo(-1);
    }

    /** 選択数を取得 */
    public int getSelectedCount() {
        // Counts the items whose isSelected is true by scanning every item, so each call costs one
        // pass over the adapter.
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            Menu item = getItem(i);
            if (item.isSelected()) count++;
        }
        return count;
    }

    /** ソートされた選択済みのメニューを返す */
    public Menu[] getSelectedMenuWithOrderNo() {
        // Each picked item is placed at slot orderNo-1, so picked numbers must run from 1 to the
        // count or a slot falls out of range.
        Menu[] ret = new Menu[getSelectedCount()];

        for (int i = 0; i < getCount(); i++) {
            Menu item = getItem(i);
            if (item.isSelected())
                ret[item.getOrderNo()-1] = item;
        }

        return ret;
    }
}
