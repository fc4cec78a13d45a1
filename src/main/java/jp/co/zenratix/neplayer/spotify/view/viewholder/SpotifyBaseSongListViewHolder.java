/*
 * Base RecyclerView holder for a track row that shows either the track's duration or, for the
 * selected row, a waveform view in the same place. Both child views are looked up once in the
 * constructor and may be missing from a layout, so every use is null-checked.
 */
package jp.co.zenratix.neplayer.spotify.view.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.zenratix.neplayer.util.StringUtil;
import jp.co.zenratix.neplayer.view.SongWaveformView;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.TrackSimple;

public class SpotifyBaseSongListViewHolder extends RecyclerView.ViewHolder {

	private TextView textViewPlayTime;
	private SongWaveformView songWaveformView;

	public SpotifyBaseSongListViewHolder(View itemView) {
		super(itemView);

		textViewPlayTime = (TextView)itemView.findViewById(R.id.textViewPlayTime);
		songWaveformView = (SongWaveformView)itemView.findViewById(R.id.songWaveformView);
	}

	/**
	 * The duration text is set every time, even when it is about to be hidden. Both branches then
	 * set both views, so a recycled holder never keeps the previous row's state. Selected hides
	 * the time as INVISIBLE, which keeps its space, while unselected removes the waveform as GONE.
	 */
	protected void binData(TrackSimple track, boolean isSelected){

		if(textViewPlayTime != null)
			textViewPlayTime.setText(StringUtil.timeToLengthString(track.duration_ms));

		if(isSelected) {
			if(songWaveformView != null)
				songWaveformView.setVisibility(View.VISIBLE);
			if(textViewPlayTime != null)
				textViewPlayTime.setVisibility(View.INVISIBLE);
		}else {
			if(songWaveformView != null)
				songWaveformView.setVisibility(View.GONE);
			if(textViewPlayTime != null)
				textViewPlayTime.setVisibility(View.VISIBLE);
		}
	}

}
