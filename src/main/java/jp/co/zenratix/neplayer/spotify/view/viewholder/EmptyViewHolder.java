/*
 * Bare RecyclerView holder that wraps the given item view and binds no data.
 */
package jp.co.zenratix.neplayer.spotify.view.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder  extends RecyclerView.ViewHolder{
	/**
	 * constructor
	 * @param itemView
	 */
	public EmptyViewHolder(View itemView) {
		super(itemView);
	}
}
