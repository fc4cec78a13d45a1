/*
 * Binds the tracks of one album from a cursor into list rows. It inflates the same row layout as
 * the history list but shows a track number in place of the thumbnail and artist. bindView picks
 * one download indicator from the track's state and stores the track in the tags of the download
 * icon and progress ring. Touch listeners are attached once in newView; onTouch reads the tag on
 * release and forwards the track to the registered listener as a download request or a cancel.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.zenratix.neplayer.adapter.BaseCursorAdapter;
import jp.co.zenratix.neplayer.type.FormatType;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer.view.AsyncTextView;
import jp.co.zenratix.neplayer.view.DonutProgress;
import jp.co.zenratix.neplayer_ver2.R;

public class MoraHistoryAlbumAdapter extends BaseCursorAdapter<MoraHistoryAlbum> implements View.OnTouchListener {
	
	/**
	 * Called from onTouch with the track tagged on the released view; no call is made while no
	 * listener is set.
	 */
	public interface OnDownloadClickListener {
		public void onDownloadRequest(final MoraHistoryAlbum data);
		public void onDownloadCancel(final MoraHistoryAlbum data);
	}
	
	public static class ViewHolder {
		TextView textViewTrackNo;
		TextView textViewTitle;
		TextView textViewArtist;
		AsyncImageView imageViewThumbnail;
		ImageView imageViewDownload;
		ImageView imageViewArrow;
		DonutProgress progressDownload;
		ProgressBar progressIndeterminate;
		TextView textViewFormat;
		AsyncTextView textViewSamplingrate;
	}
	
	private OnDownloadClickListener mOnDownloadClickListener;

	public MoraHistoryAlbumAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		init(context);
	}

	public MoraHistoryAlbumAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		init(context);
	}

	private void init(final Context context) {
	}
	
	@Override
	public void bindView(View v, Context context, Cursor c) {
		MoraHistoryAlbum data = getData(c);
		ViewHolder holder = (ViewHolder)v.getTag();
		
		String title = data.getTitle();
		// Reset only when the text differs or selection was lost, so rebinding the same title
		// keeps its selected state.
		if (!holder.textViewTitle.getText().equals(title)
				|| !holder.textViewTitle.isSelected()) {
			holder.textViewTitle.setText(title);
			holder.textViewTitle.setSelected(true);
		}

		holder.textViewTrackNo.setVisibility(View.VISIBLE);
		// Store type 3 takes the number from extra4 instead of the track number. A null extra4
		// shows as the text null, because String.valueOf receives it as an Object.
		if (data.getStoreType() == 3) {
			holder.textViewTrackNo.setText(String.valueOf(data.getExtra4()));
		} else {
			holder.textViewTrackNo.setText(String.valueOf(data.getTrackNo()));
		}
		// Hidden because the shared layout carries these for the history list.
		holder.imageViewThumbnail.setVisibility(View.GONE);
		holder.textViewArtist.setVisibility(View.GONE);

		holder.textViewFormat.setText(FormatType.getFormat(data.getFormat()));
		holder.textViewSamplingrate.setText(AudioFileUtil.getSamplingRateAndBitCountString(data.getSamplingrate(), data.getBit()));
		int bgId = AudioFileUtil.getSamplingrateDrawableId(data.getSamplingrate(), data.getBit());
		holder.textViewFormat.setBackgroundResource(bgId);
		holder.textViewSamplingrate.setBackgroundResource(bgId);

		holder.imageViewArrow.setVisibility(View.GONE);
		v.setClickable(true);
	
		// A downloaded track whose file is missing is folded into state 0, so the download icon is
		// shown again. States outside 0 to 3 leave the indicators as the recycled row had them.
		int downloadState = data.getDownloadState();
		if (data.canDownload()) {
			downloadState = 0;
		}
		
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
			// Downloaded rows disable the title and turn off row clicks, with the icon and ring
			// both hidden.
			holder.textViewTitle.setEnabled(false);
			v.setClickable(false);
			break;
		}

		// Only the tags change per bind, since the touch listeners set in newView stay on the
		// view; the tag therefore always names the track this row shows now.
		holder.imageViewDownload.setTag(data);
		holder.progressDownload.setTag(data);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.list_item_music_mora, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.textViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
		holder.textViewFormat = (TextView)v.findViewById(R.id.textViewFormat);
		holder.textViewSamplingrate = (AsyncTextView)v.findViewById(R.id.textViewSamplingrate);
		holder.textViewTrackNo = (TextView)v.findViewById(R.id.textViewTrackNo);
		holder.textViewArtist = (TextView)v.findViewById(R.id.textViewArtist);
		holder.imageViewThumbnail = (AsyncImageView)v.findViewById(R.id.imageViewThumbnail);
		holder.imageViewDownload = (ImageView)v.findViewById(R.id.imageViewDownload);
		holder.imageViewArrow = (ImageView)v.findViewById(R.id.imageViewArrow);
		holder.progressDownload = (DonutProgress)v.findViewById(R.id.progressDownload);
		holder.progressIndeterminate = (ProgressBar)v.findViewById(R.id.progressIndeterminate);
		
		// Attached once per inflated row, whereas the history adapter sets its click listeners on
		// every bind.
		holder.imageViewDownload.setOnTouchListener(this);
		holder.progressDownload.setOnTouchListener(this);
		
		v.setTag(holder);
		
		return v;
	}
	
	public void setOnDownloadClickListener(OnDownloadClickListener listener) {
		mOnDownloadClickListener = listener;
	}

	/**
	 * This fires on ACTION_UP inside the view, after the finger lifts, so a press that turns into
	 * a scroll is cancelled and fires nothing. Returning true for ACTION_DOWN and ACTION_UP
	 * consumes the press, so the view's own click handling never starts. Other actions return
	 * false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (action == MotionEvent.ACTION_UP) {
			// Coordinates are local to the touched view, so a release counts only inside [0,
			// width) by [0, height). For example, on a 48-pixel-wide icon a release at x = 50
			// fires nothing but is still consumed.
			float x = event.getX();
			float y = event.getY();
			if (x >= 0 && x < v.getWidth() && y >= 0 && y < v.getHeight()) {
				MoraHistoryAlbum data = (MoraHistoryAlbum)v.getTag();
				if (mOnDownloadClickListener != null) {
					if (v.getId() == R.id.imageViewDownload) {
						mOnDownloadClickListener.onDownloadRequest(data);
					} else if (v.getId() == R.id.progressDownload) {
						mOnDownloadClickListener.onDownloadCancel(data);
					}
				}
			}
			return true;
		}
		
		return false;
	}
}
