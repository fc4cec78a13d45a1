/*
 * Turns a list of Music objects into rows that show artwork, title, format and sampling-rate
 * badges, and the singer and album. A row is inflated from list_item_order only when the ListView
 * offers none to reuse, and its child views are stored in a ViewHolder tag. Each getView call
 * fills those cached views from the Music at that position.
 */
package jp.co.zenratix.neplayer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.zenratix.neplayer.adapter.callback.LoadAlbumArtCallback;
import jp.co.zenratix.neplayer.type.FormatType;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer.view.AsyncTextView;
import jp.co.zenratix.neplayer_ver2.R;

public class OrderMusicAdapter extends ArrayAdapter<Music> {
    /**
     * Created from the constructor's context and used for every row inflation.
     */
    private final LayoutInflater mInflater;

    /**
     * Fallback artwork shared by all album-art loads; init assigns it once.
     */
    private Drawable mDefaultDrawable;

    public OrderMusicAdapter(Context context, List<Music> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // ArrayAdapter keeps the context passed to super, so getContext() here is the caller's
        // context.
        init(getContext());
    }

    private final void init(Context context) {
        mDefaultDrawable = context.getResources().getDrawable( R.drawable.old_icon04 );
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Music item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_order, parent, false);
            holder = new ViewHolder();
            holder.imageViewThumbnail = (AsyncImageView) convertView.findViewById(R.id.imageViewThumbnail);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.textViewFormat = (TextView) convertView.findViewById(R.id.textViewFormat);
            holder.textViewSamplingrate = (AsyncTextView) convertView.findViewById(R.id.textViewSamplingrate);
            holder.textViewArtist = (TextView) convertView.findViewById(R.id.textViewArtist);
            holder.imageViewSort = (ImageView) convertView.findViewById(R.id.imageViewSort);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String title = item.getTitle();
        // The title is set only when the text changed or the selected state was lost, so a rebind
        // to the same song leaves the view alone.
        if (!holder.textViewTitle.getText().equals(title) || !holder.textViewTitle.isSelected()) {
            holder.textViewTitle.setText(title);
            holder.textViewTitle.setSelected(true);
        }

        // Each bind starts an asynchronous artwork load keyed by album id, so a reused row
        // switches to its new song's art.
        holder.imageViewThumbnail.loadStart(new LoadAlbumArtCallback(getContext(), item.getAlbum_id(), mDefaultDrawable, true));

        // Format text comes from the file name in the URL, not from a format type field.
        holder.textViewFormat.setText(FormatType.getFormatFromFileName(item.getUrl()));

        holder.textViewSamplingrate.setText(AudioFileUtil.getSamplingRateAndBitCountString(item.getSamplingrate(), item.getBit()));
        // The sampling rate and bit depth pick a single drawable, which both badges use as their
        // background.
        int resId = AudioFileUtil.getSamplingrateDrawableId(item.getSamplingrate(), item.getBit());
        holder.textViewFormat.setBackgroundResource(resId);
        holder.textViewSamplingrate.setBackgroundResource(resId);

        // Joins singer and album with " / ": singer X and album Y give "X / Y".
        final String artistAndAlbum = item.getSinger() + " / " + item.getAlbum();
        if (!holder.textViewArtist.getText().equals(artistAndAlbum) || !holder.textViewArtist.isSelected()) {
            holder.textViewArtist.setText(artistAndAlbum);
            holder.textViewArtist.setSelected(true);
        }

        return convertView;
    }

    /**
     * Caches child views per inflated row so that rebinding needs no findViewById calls.
     */
    static private class ViewHolder {
        AsyncImageView imageViewThumbnail;
        TextView textViewTitle;
        TextView textViewFormat;
        AsyncTextView textViewSamplingrate;
        TextView textViewArtist;
        ImageView imageViewSort;
    }
}
