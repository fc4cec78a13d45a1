/*
 * Builds an action menu for a song with thirteen text rows. newInstance packs the favourite state,
 * storage info, storage type and the streaming and Apple Music flags into the arguments Bundle.
 * makeUI reads them back to choose the favourite label and to grey out and disable rows that do
 * not apply. Every row shares one click listener, which wraps the clicked view's id and tag in a
 * SettingDialogResult, passes it to sendResult and closes the dialog, so callers branch on the
 * view id. isAppleMusic is read back but changes no row.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer_ver2.R;

public class SettingDialogFragment extends NPDialogFragment {
	/**
	 * Result payload: the id of the tapped row and the ResolveInfo taken from that row's tag,
	 * which is null when the row has no tag.
	 */
	public static class SettingDialogResult {
		private int id;
		private ResolveInfo mResolveInfo;
		
		public SettingDialogResult(int id, ResolveInfo resolveInfo) {
			this.id = id;
			this.mResolveInfo = resolveInfo;
		}
		
		public int getId() {
			return id;
		}
		
		public ResolveInfo getResolveInfo() {
			return mResolveInfo;
		}
	}

	private TextView textViewFavourite;
	private TextView textViewPlaylist;
	private TextView textViewCopy;
	private TextView textViewMove;
	private TextView textViewDelete;
	private TextView textViewNextplay;
	private TextView textViewShare;
	private TextView textViewAirplay;
	private TextView textViewPlayback;
	private TextView textViewEqualizer;
	private TextView textViewSurround;
	private TextView textViewQuickPlaySetting;
	private TextView textViewCancel;
	
	public void close() {
		closeDialog();
	}
	
	/**
	 * The keys written here must match the ones makeUI reads. putBoolean unboxes isStreaming and
	 * isAppleMusic, so passing null for either throws NullPointerException.
	 */
	public static final SettingDialogFragment newInstance(
			int isFavourite, NePlayerStorageInfo mNePlayerStorageInfo, String mStorageType, Boolean isStreaming, Boolean isAppleMusic) {
		SettingDialogFragment instance = new SettingDialogFragment();
		
		Bundle bundle = new Bundle();
		bundle.putInt("isFavourite", isFavourite);
		bundle.putSerializable("storageInfo", mNePlayerStorageInfo);
		bundle.putString("storageType", mStorageType);
		bundle.putBoolean("isStreaming", isStreaming);
		bundle.putBoolean("isAppleMusic", isAppleMusic);
		
		
		instance.setArguments(bundle);
		
		return instance;
	}
	
	
    @Override
    public String getFragmentTag() {
        return SettingDialogFragment.class.getName();
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.fragment_dialog_setting;
    }

    /**
     * Overrides the base class's height rate with 0.0, the same value the share dialog returns.
     */
    @Override
    protected double getHeightRate() {
        return 0.0;
    }
    
    @Override
    protected void makeUI(View rootView) {
    	super.makeUI(rootView);
    	
    	// Every lookup is dereferenced below without a null check, so the layout must contain all
    	// thirteen ids.
    	this.textViewFavourite = (TextView)rootView.findViewById(R.id.textViewFavourite);
    	this.textViewPlaylist = (TextView)rootView.findViewById(R.id.textViewAddPlaylist);
    	this.textViewCopy = (TextView)rootView.findViewById(R.id.textViewCopy);
    	this.textViewMove = (TextView)rootView.findViewById(R.id.textViewMove);
    	this.textViewDelete = (TextView)rootView.findViewById(R.id.textViewDelete);
    	this.textViewNextplay = (TextView)rootView.findViewById(R.id.textViewNextList);
    	this.textViewShare = (TextView)rootView.findViewById(R.id.textViewShare);
    	this.textViewAirplay = (TextView)rootView.findViewById(R.id.textViewAirplay);
    	this.textViewPlayback = (TextView)rootView.findViewById(R.id.textViewPlayback);
    	this.textViewEqualizer = (TextView)rootView.findViewById(R.id.textViewEqualizer);
    	this.textViewSurround = (TextView)rootView.findViewById(R.id.textViewSurround);
    	this.textViewQuickPlaySetting = (TextView)rootView.findViewById(R.id.textViewQuickPlaySetting);
    	this.textViewCancel = (TextView)rootView.findViewById(R.id.textViewCancel);
    	
    	this.textViewFavourite.setOnClickListener(cellClickListener);
    	this.textViewPlaylist.setOnClickListener(cellClickListener);
    	this.textViewCopy.setOnClickListener(cellClickListener);
    	this.textViewMove.setOnClickListener(cellClickListener);
    	this.textViewDelete.setOnClickListener(cellClickListener);
    	this.textViewNextplay.setOnClickListener(cellClickListener);
    	this.textViewShare.setOnClickListener(cellClickListener);
    	this.textViewAirplay.setOnClickListener(cellClickListener);
    	this.textViewPlayback.setOnClickListener(cellClickListener);
    	this.textViewEqualizer.setOnClickListener(cellClickListener);
    	this.textViewSurround.setOnClickListener(cellClickListener);
    	this.textViewQuickPlaySetting.setOnClickListener(cellClickListener);
    	this.textViewCancel.setOnClickListener(cellClickListener);
    	
    	ViewUtil.setMarqueeText(textViewNextplay, getString(R.string.IDS_LBL_NEXTPLAY_MUSIC));
    	
    	// Values are read by the same keys newInstance wrote. A missing key yields 0, false or
    	// null.
    	int isFavourite = getArguments().getInt("isFavourite");
    	boolean isStreaming = getArguments().getBoolean("isStreaming");
    	boolean isAppleMusic = getArguments().getBoolean("isAppleMusic"); 
    	String mStorageType = getArguments().getString("storageType");
    	NePlayerStorageInfo mStorageInfo = (NePlayerStorageInfo) getArguments().getSerializable("storageInfo");
    	
    	// A value of 0 shows the add-to-favourites label. Any other value, for example 1, shows
    	// the remove label.
    	if (isFavourite == 0) {
    		this.textViewFavourite.setText(R.string.IDS_LBL_ADD_FAVORITE);
    	} else {
    		this.textViewFavourite.setText(R.string.IDS_LBL_DELETE_FAVORITE);
    	}
    	
    	// With no storage info, all three flags are false, so move, copy and delete end up
    	// disabled below. Otherwise the storage info decides each one for the given storage type.
    	boolean showMoveButton = mStorageInfo == null ? false : mStorageInfo.isShowSongDialogMoveButton(mStorageType);
    	boolean showCopyButton = mStorageInfo == null ? false : mStorageInfo.isShowSongDialogCopyButton(mStorageType);
    	boolean showDeleteButton = mStorageInfo == null ? false : mStorageInfo.isShowSongDialogDeleteButton(mStorageType);
    	
    	// Streaming disables eight rows and greys their text. Playback, surround, quick-play
    	// setting, cancel and the row in textViewAirplay stay usable.
    	if (isStreaming) {
    		this.textViewFavourite.setEnabled(false);
    		this.textViewPlaylist.setEnabled(false);
    		this.textViewNextplay.setEnabled(false);
    		this.textViewShare.setEnabled(false);
    		this.textViewMove.setEnabled(false);
    		this.textViewCopy.setEnabled(false);
    		this.textViewDelete.setEnabled(false);
    		this.textViewEqualizer.setEnabled(false);
    		
    		this.textViewFavourite.setTextColor(getResources().getColor(R.color.disable_text));
    		this.textViewPlaylist.setTextColor(getResources().getColor(R.color.disable_text));
    		this.textViewNextplay.setTextColor(getResources().getColor(R.color.disable_text));
    		this.textViewShare.setTextColor(getResources().getColor(R.color.disable_text));
    		this.textViewMove.setTextColor(getResources().getColor(R.color.disable_text));
    		this.textViewCopy.setTextColor(getResources().getColor(R.color.disable_text));
    		this.textViewDelete.setTextColor(getResources().getColor(R.color.disable_text));
    		this.textViewEqualizer.setTextColor(getResources().getColor(R.color.disable_text));
    	}

    	// These checks run whether or not streaming is on. For example, a local song whose storage
    	// info allows copy but not move ends with copy enabled and move greyed out.
    	if (!showMoveButton) {
    		this.textViewMove.setEnabled(false);
    		this.textViewMove.setTextColor(getResources().getColor(R.color.disable_text));
    	}
    	
    	if (!showCopyButton) {
    		this.textViewCopy.setEnabled(false);
    		this.textViewCopy.setTextColor(getResources().getColor(R.color.disable_text));
    	}
    	
    	if (!showDeleteButton) {
    		this.textViewDelete.setEnabled(false);
    		this.textViewDelete.setTextColor(getResources().getColor(R.color.disable_text));
    	}
    }
    
    
    /**
     * One listener serves every row. The row is identified by v.getId(), and the cast tag is null
     * for rows that carry no tag.
     */
    private final View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (isProcessing()) {
        		return;
        	}
        	// Marked as processing before the result is sent and cleared only after the dialog is
        	// closed. A tap arriving in between returns at the isProcessing check.
        	startProccess();
        	
        	sendResult(3, new SettingDialogResult(v.getId(), (ResolveInfo)v.getTag()));

        	closeDialog();
        	endProccess();
        }
    };
}
