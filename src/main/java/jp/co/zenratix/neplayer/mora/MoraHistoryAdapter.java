/*
 * Binds purchase-history rows from a cursor into list items. newView inflates a row and caches its
 * child views in a ViewHolder tag, and bindView fills that holder from the entry getData returns
 * for the cursor's current row. Album entries show an arrow and no download controls. Track
 * entries show one indicator chosen from the download state and carry their entry in the tags of
 * the download icon and progress ring. Taps on those two views reach onClick, which hands the
 * tagged entry to the registered listener as a download request or a cancel.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.zenratix.neplayer.adapter.BaseCursorAdapter;
import jp.co.zenratix.neplayer.adapter.callback.LoadUrlImageCallback;
import jp.co.zenratix.neplayer.type.FormatType;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer.view.AsyncTextView;
import jp.co.zenratix.neplayer.view.DonutProgress;
import jp.co.zenratix.neplayer_ver2.R;

public class MoraHistoryAdapter extends BaseCursorAdapter<MoraHistory> implements View.OnClickListener{
	
	/**
	 * Receives the entry behind the tapped download icon (request) or progress ring (cancel);
	 * nothing is sent while no listener is set.
	 */
	public interface OnDownloadClickListener {
		public void onDownloadRequest(final MoraHistory data);
		public void onDownloadCancel(final MoraHistory data);
	}
	
	public static class ViewHolder {
		AsyncImageView imageViewThumbnail;
		TextView textViewTitle;
		TextView textViewArtist;
		ImageView imageViewDownload;
		ImageView imageViewArrow;
		DonutProgress progressDownload;
		ProgressBar progressIndeterminate;
		TextView textViewFormat;
		AsyncTextView textViewSamplingrate;
	}
	
	/**
	 * Placeholder thumbnail loaded once in init and shared by every row's image callback.
	 */
	private Drawable mDefaultDrawable;
	
	private OnDownloadClickListener mOnDownloadClickListener;

	public MoraHistoryAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		init(context);
	}

	public MoraHistoryAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		init(context);
	}

	private void init(final Context context) {
		mDefaultDrawable = context.getResources().getDrawable(R.drawable.old_icon04);
	}
	
	@Override
	public void bindView(View v, Context context, Cursor c) {
		MoraHistory data = getData(c);
		ViewHolder holder = (ViewHolder)v.getTag();
		
		String title = data.getTitle();
		// Text and selection are reset only when the recycled view shows another title or has lost
		// selection, so rebinding the same row leaves them untouched; a null title never matches
		// and is set on every bind.
		if (!holder.textViewTitle.getText().equals(title)
				|| !holder.textViewTitle.isSelected()) {
			holder.textViewTitle.setText(title);
			holder.textViewTitle.setSelected(true);
		}
		holder.imageViewThumbnail.setVisibility(View.VISIBLE);
		holder.textViewArtist.setVisibility(View.VISIBLE);
		
		// A new callback with this row's URL is started on each bind, so a recycled image view is
		// reloaded for its new entry.
		LoadUrlImageCallback callback = new LoadUrlImageCallback(context, data.getThumbnailURL(), mDefaultDrawable);
		holder.imageViewThumbnail.loadStart(callback);
		
		String artist = data.getArtist();
		if (!holder.textViewArtist.getText().equals(artist)
				|| !holder.textViewArtist.isSelected()) {
			holder.textViewArtist.setText(artist);
			holder.textViewArtist.setSelected(true);
			holder.textViewArtist.setEnabled(false);
		}

		// The format and sampling-rate labels get the same background, chosen from sampling rate
		// and bit depth.
		holder.textViewFormat.setText(FormatType.getFormat(data.getFormat()));
		holder.textViewSamplingrate.setText(AudioFileUtil.getSamplingRateAndBitCountString(data.getSamplingrate(), data.getBit()));
		int bgId = AudioFileUtil.getSamplingrateDrawableId(data.getSamplingrate(), data.getBit());
		holder.textViewFormat.setBackgroundResource(bgId);
		holder.textViewSamplingrate.setBackgroundResource(bgId);
		
		// Album rows drop the listeners and tags so a reused view cannot send a download callback
		// for an earlier track. They are made non-clickable, so a tap is not consumed by the row
		// itself.
		if (data.isAlbumFlg()) {
			holder.imageViewArrow.setVisibility(View.VISIBLE);
			holder.imageViewDownload.setVisibility(View.GONE);
			holder.progressDownload.setVisibility(View.GONE);
			holder.progressIndeterminate.setVisibility(View.GONE);
			v.setClickable(false);
			holder.textViewTitle.setEnabled(true);
			holder.imageViewDownload.setOnClickListener(null);
			holder.progressDownload.setOnClickListener(null);
			holder.imageViewDownload.setTag(null);
			holder.progressDownload.setTag(null);
		} else {
			holder.imageViewArrow.setVisibility(View.GONE);
			v.setClickable(true);
			
			int downloadState = data.getDownloadState();
			// canDownload folds a downloaded entry with a missing file into state 0, so the row
			// shows the download icon again.
			if (data.canDownload()) {
				downloadState = 0;
			}
			
			// States outside 0 to 3 match no case and leave the indicators as the recycled view
			// had them.
			switch (downloadState) {
			case 0: // downloadable
				holder.progressDownload.setVisibility(View.GONE);
				holder.progressIndeterminate.setVisibility(View.GONE);
				holder.imageViewDownload.setVisibility(View.VISIBLE);
				holder.textViewTitle.setEnabled(true);
				break;
				
			case 1: // waiting
				holder.progressDownload.setVisibility(View.GONE);
				holder.progressIndeterminate.setVisibility(View.VISIBLE);
				holder.imageViewDownload.setVisibility(View.GONE);
				holder.textViewTitle.setEnabled(true);
				break;
				
			case 2: // downloading
				holder.progressDownload.setVisibility(View.VISIBLE);
				holder.progressIndeterminate.setVisibility(View.GONE);
				holder.imageViewDownload.setVisibility(View.GONE);
				holder.progressDownload.setProgress(data.getDownloadProgress());
				holder.textViewTitle.setEnabled(true);
				break;
				
			case 3: // downloaded
				holder.progressDownload.setVisibility(View.GONE);
				holder.progressIndeterminate.setVisibility(View.GONE);
				holder.imageViewDownload.setVisibility(View.GONE);
				holder.textViewTitle.setEnabled(false);
				v.setClickable(false);
				break;
			}

			// Set on every track bind so the visible control carries this row's entry rather than
			// one from an earlier binding.
			holder.imageViewDownload.setOnClickListener(this);
			holder.progressDownload.setOnClickListener(this);
			holder.imageViewDownload.setTag(data);
			holder.progressDownload.setTag(data);
		}
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.list_item_music_mora, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.imageViewThumbnail = (AsyncImageView)v.findViewById(R.id.imageViewThumbnail);
		holder.textViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
		holder.textViewFormat = (TextView)v.findViewById(R.id.textViewFormat);
		holder.textViewSamplingrate = (AsyncTextView)v.findViewById(R.id.textViewSamplingrate);
		holder.textViewArtist = (TextView)v.findViewById(R.id.textViewArtist);
		holder.imageViewDownload = (ImageView)v.findViewById(R.id.imageViewDownload);
		holder.imageViewArrow = (ImageView)v.findViewById(R.id.imageViewArrow);
		holder.progressDownload = (DonutProgress)v.findViewById(R.id.progressDownload);
		holder.progressIndeterminate = (ProgressBar)v.findViewById(R.id.progressIndeterminate);
		
		v.setTag(holder);
		
		return v;
	}
	
	public void setOnDownloadClickListener(OnDownloadClickListener listener) {
		mOnDownloadClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The tag is the entry set in bindView; the view id decides between request and cancel.
		MoraHistory data = (MoraHistory)v.getTag();
		if (mOnDownloadClickListener != null) {
			if (v.getId() == R.id.imageViewDownload) {
				mOnDownloadClickListener.onDownloadRequest(data);
			} else if (v.getId() == R.id.progressDownload) {
				mOnDownloadClickListener.onDownloadCancel(data);
			}
		}
	}
}
