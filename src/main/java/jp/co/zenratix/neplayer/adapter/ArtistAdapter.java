/*
 * Binds artist rows of a sectioned cursor list, reusing the album row layout. newView inflates
 * that layout and keeps the thumbnail and two text views in a ViewHolder stored as the view tag.
 * bindView reads the holder back to show the artist name, a line with album and song counts, and
 * the artist's art. Row data comes through getData from the loader result set on the base class,
 * so that result has to be set before rows bind. Headers are plain TextViews that show the section
 * value.
 */
package jp.co.zenratix.neplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.zenratix.neplayer.adapter.callback.LoadAlbumArtistArtCallback;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.StringUtil;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer_ver2.R;

public class ArtistAdapter extends BaseSectionCursorAdapter<Artists> {
	/**
	 * Loaded once in init and passed to every art request made in bindView.
	 */
	private Drawable mDefaultDrawable = null;

	public ArtistAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		init(context);
	}

	public ArtistAdapter(Context context, Cursor c, boolean autoRequery) {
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
		Artists item = getData(cursor);

		ViewHolder holder = (ViewHolder)view.getTag();

		ViewUtil.setMarqueeText(holder.textViewTitle, item.getArtist());
		// Unlike the title, this line is set with plain setText rather than the marquee helper.
		String subText = StringUtil.getAlbumNum(context, item.getAlbumCount(), item.getSongs());
        holder.textViewArtist.setText(subText);
		// The artist id is narrowed with an int cast before it is given to the callback. The
		// callback is rebuilt on each bind, so a recycled thumbnail gets this row's id.
		LoadAlbumArtistArtCallback param = new LoadAlbumArtistArtCallback(context, (int)item.getArtist_id(), mDefaultDrawable, true);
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

		view.setTag(holder);

		return view;
	}

	public static class ViewHolder {
		AsyncImageView imageViewThumbnail;
		TextView textViewTitle;
		TextView textViewArtist;
	}

}
