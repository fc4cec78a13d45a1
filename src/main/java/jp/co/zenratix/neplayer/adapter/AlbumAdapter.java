/*
 * Binds album rows of a sectioned cursor list. newView inflates the album row layout once and
 * keeps its three child views in a ViewHolder stored as the view tag. bindView reads that tag back
 * to fill the same views for whichever cursor row is shown. Row data comes from getData, so
 * setLoaderResult on the base class has to run before rows are bound. Section headers are plain
 * TextViews that show the section value.
 */
package jp.co.zenratix.neplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import jp.co.zenratix.neplayer.adapter.callback.LoadAlbumArtCallback;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer_ver2.R;

public class AlbumAdapter extends BaseSectionCursorAdapter<Albums> {
	/**
	 * Fetched once in init and reused for every row's art request, rather than being loaded on
	 * each bind.
	 */
	private Drawable mDefaultDrawable = null;

	public AlbumAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		init(context);
	}

	public AlbumAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		init(context);
	}

	private final void init(Context context) {
		mDefaultDrawable = context.getResources().getDrawable(R.drawable.old_icon04);
	}

	@Override
	public void bindHeaderView(View view, Context context, String value) {
		TextView textViewHeader = (TextView)view;
		textViewHeader.setText(value);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Albums item = getData(cursor);

		ViewHolder holder = (ViewHolder)view.getTag();

		ViewUtil.setMarqueeText(holder.textViewTitle, item.getAlbum());
		// The format resource receives the artist and the song count in that order, and is
		// formatted with the device's default locale.
		String artistNameSongs = String.format(Locale.getDefault(),
				context.getString(R.string.label_artistname_music_num),
				item.getArtist(), item.getSongs());
		ViewUtil.setMarqueeText(holder.textViewArtist, artistNameSongs);
		// A new callback is built on each bind, so a recycled thumbnail view is given the current
		// row's album id.
		LoadAlbumArtCallback param = new LoadAlbumArtCallback(context, item.getAlbum_id(), mDefaultDrawable, true);
		holder.imageViewThumbnail.loadStart(param);
	}

	@Override
	public View newHeaderView(Context context, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.list_item_header, parent, false);

		return header;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.list_item_albums, parent, false);

		ViewHolder holder = new ViewHolder();

		holder.imageViewThumbnail = (AsyncImageView)view.findViewById(R.id.imageViewThumbnail);
		holder.textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);
		holder.textViewArtist = (TextView)view.findViewById(R.id.textViewArtist);

		// newView only creates the view, and bindView relies on this tag being a ViewHolder.
		view.setTag(holder);

		return view;
	}

	public static class ViewHolder {
		AsyncImageView imageViewThumbnail;
		TextView textViewTitle;
		TextView textViewArtist;
	}
}
