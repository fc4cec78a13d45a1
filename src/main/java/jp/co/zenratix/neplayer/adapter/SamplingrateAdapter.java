/*
 * Binds sampling-rate groups from a cursor, turning each row into a SamplingrateItem through the
 * base adapter's getData. A high-resolution item shows its bit depth and sampling rate with the
 * high-resolution icon. Any other item shows one shared "other" label and the low icon. Every row
 * also shows its track count.
 */
package jp.co.zenratix.neplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.zenratix.neplayer.util.SamplingrateItem;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * サンプリング周波数リストアダプタークラス
 */
public class SamplingrateAdapter extends BaseCursorAdapter<SamplingrateItem> {

    /** リストアイテム用のViewHolder */
    private static class ViewHolder {
        /** サムネイル画像 */
        ImageView imageViewThumbnail;
        /** タイトル */
        TextView textViewTitle;
        /** 曲数 */
        TextView textViewCount;
    }

    /**
     * コンストラクタ
     *
     * @param context 親のContext
     */
    public SamplingrateAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        init(context);
    }

    /**
     * コンストラクタ
     *
     * @param context 親のContext
     */
    public SamplingrateAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        init(context);
    }

    private final void init(Context context) {
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SamplingrateItem samplingrate = getData(cursor);
        ViewHolder holder = (ViewHolder) view.getTag();
        // Only high-resolution items get their own title. For example, a bit value of 24 gives a
        // title that starts with "24bit/", followed by the rate string.
        if (samplingrate.isHighResolution()) {
            holder.textViewTitle.setText(samplingrate.getBit() + "bit/" + samplingrate.getSamplingrateString());
            holder.imageViewThumbnail.setImageResource(R.drawable.sound_highreso);
        } else {
            holder.textViewTitle.setText(context.getString(R.string.label_other_samplingrate));
            holder.imageViewThumbnail.setImageResource(R.drawable.sound_low);
        }
        // The label_music_num string resource is used as a format pattern with the item's count as
        // its only argument.
        holder.textViewCount.setText(String.format(context.getString(R.string.label_music_num), samplingrate.getCount()));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // ビューの生成
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_sampling, viewGroup, false);
        // Holds the three views that bindView fills, stored as the row's tag.
        ViewHolder holder = new ViewHolder();
        holder.imageViewThumbnail = (ImageView) view.findViewById(R.id.imageViewThumbnail);
        holder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        holder.textViewCount = (TextView) view.findViewById(R.id.textViewCount);
        view.setTag(holder);
        return view;
    }

}
