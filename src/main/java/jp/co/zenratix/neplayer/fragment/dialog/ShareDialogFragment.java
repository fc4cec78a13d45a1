/*
 * Lists installed apps that accept an ACTION_SEND intent of type application/octet-stream, one row
 * each with icon and label, and reports the app the user taps. newInstance stores the Music in the
 * arguments. makeUI queries the PackageManager and inflates a row per app, tagged with its
 * ResolveInfo. The click listener pairs that tag with the stored Music in a ShareDialogResult,
 * passes it to sendResult and closes the dialog.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer_ver2.R;

public class ShareDialogFragment extends NPDialogFragment {
	public static class ShareDialogResult {
		private Music mMusic;
		private ResolveInfo mResolveInfo;
		
		public ShareDialogResult(Music music, ResolveInfo resolveInfo) {
			this.mMusic = music;
			this.mResolveInfo = resolveInfo;
		}
		
		public Music getMusic() {
			return mMusic;
		}
		
		public ResolveInfo getResolveInfo() {
			return mResolveInfo;
		}
	}
	
	private LinearLayout linearLayoutContents;
	
	/**
	 * Returns the app's user-visible label, or null when either argument is null.
	 */
	private String getApplicationName(PackageManager pm, ResolveInfo ri) {
		if(pm == null || ri == null) return null;
		String name = ri.activityInfo.applicationInfo.loadLabel(pm).toString();
		return name;
	}
	
	/**
	 * Returns the app's icon from the PackageManager, or null when either argument is null.
	 */
	private Drawable getIconImage(PackageManager pm, ResolveInfo ri) {
		if(pm == null || ri == null) return null;
		return pm.getApplicationIcon(ri.activityInfo.applicationInfo);
	}
	
	private List<ResolveInfo> getResolveInfoList(PackageManager pm) {
		if(pm == null) return null;
	  	// Matches every activity declaring ACTION_SEND for a generic binary type.
	  	// MATCH_DEFAULT_ONLY keeps only those that also accept the default category.
	  	Intent sendIntent = new Intent(Intent.ACTION_SEND);
	  	sendIntent.setType("application/octet-stream");
		return pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
	}
	
	public static final ShareDialogFragment newInstance(Music mMusic) {

		ShareDialogFragment instance = new ShareDialogFragment();
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("mMusic", mMusic);
		
		instance.setArguments(bundle);
		
		return instance;
	}
	
	
    @Override
    public String getFragmentTag() {
        return ShareDialogFragment.class.getName();
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.fragment_dialog_share;
    }

    @Override
    protected double getHeightRate() {
        return 0.0;
    }
    
    @Override
    protected void makeUI(View rootView) {
    	super.makeUI(rootView);
    	
    	this.linearLayoutContents = (LinearLayout)rootView.findViewById(R.id.linearLayoutContents);
    	
    	if (null != linearLayoutContents) {
	    	PackageManager pm = getDialog().getContext().getPackageManager();
	    	List<ResolveInfo> list = getResolveInfoList(pm);
	    	// Existing children are cleared only when at least one app was found. With no matches,
	    	// the layout keeps the children it declared.
	    	if (list != null && list.size() != 0) {
	    		linearLayoutContents.removeAllViews();
	    		
				for (int i = 0; i < list.size(); i++) {
					String name = getApplicationName(pm, list.get(i));
					Drawable drawable = getIconImage(pm, list.get(i));
					
					// Entries without both a label and an icon get no row.
					if (name != null && drawable != null) {
						
						View item = View.inflate(getDialog().getContext(), R.layout.list_item_dialog_share, null);
						// The click listener reads this ResolveInfo tag to build the result.
						item.setTag(list.get(i));
						item.setOnClickListener(cellClickListener);
						
						ImageView imageViewIcon = (ImageView)item.findViewById(R.id.imageViewIcon);
						if (null != imageViewIcon) {
							imageViewIcon.setImageDrawable(drawable);
						}
						
						TextView textViewAppName = (TextView)item.findViewById(R.id.textViewAppName);
						if (null != textViewAppName) {
							textViewAppName.setText(name);
						}
						
						// A separator goes before each added row whose list index is not 0. For
						// example, three entries yield row, separator, row, separator, row.
						if (i != 0) {
							View itemSeparator = View.inflate(getDialog().getContext(), R.layout.list_item_dialog_separator, null);
							linearLayoutContents.addView(itemSeparator);
						}
						
						linearLayoutContents.addView(item);
					}
				}
	    	}
    	}
    }
    
    
    private final View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (isProcessing()) {
        		return;
        	}
        	startProccess();

        	// The Music is read back from the arguments on each tap rather than being held in a
        	// field.
        	Music mMusic = (Music)getArguments().getSerializable("mMusic");
        	Object tag = v.getTag();
        	// Only a view tagged with a ResolveInfo sends a result and closes the dialog. Any
        	// other view sends nothing, and the dialog stays open.
        	if (null != tag && tag instanceof ResolveInfo) {
            	sendResult(3, new ShareDialogResult(mMusic, (ResolveInfo)tag));
            	
            	closeDialog();
            	endProccess();
        	}
        }
    };
}
