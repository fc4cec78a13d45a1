/*
 * Shows a prompt asking the user to review the app. The title and message come from format strings
 * filled with the app name from NePlayerUtil. makeUI wires three clickable rows to one shared
 * listener. That listener maps the clicked row's id to RESULT_EVALUATE, RESULT_LATER or
 * RESULT_NOT_EVALUATE, hands the code to sendResult and closes the dialog. A tap that arrives
 * while isProcessing() is true returns without sending anything.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer_ver2.R;

public class ReviewDialogFragment extends NPDialogFragment {
	/**
	 * Second argument of sendResult; the three values are kept distinct so each row reports its
	 * own choice.
	 */
	public static final int RESULT_EVALUATE = 11;
	public static final int RESULT_LATER = 12;
	public static final int RESULT_NOT_EVALUATE = 13;

	private ViewGroup linearLayoutEvaluate;
	private ViewGroup linearLayoutLater;
	private ViewGroup linearLayoutNotEvaluate;
	
	public static final ReviewDialogFragment newInstance() {
		ReviewDialogFragment instance = new ReviewDialogFragment();
		
		return instance;
	}
	
	
    @Override
    public String getFragmentTag() {
        return ReviewDialogFragment.class.getName();
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.fragment_dialog_review;
    }

    
    @Override
    protected void makeUI(View rootView) {
    	super.makeUI(rootView);
    	
    	TextView textViewTitle = (TextView)rootView.findViewById(R.id.textViewTitle);
    	// The app name fills the title's single format argument, formatted with the device's
    	// default locale.
    	textViewTitle.setText( String.format(Locale.getDefault(), getString(R.string.IDS_LBL_DIALOG_REVIEW_TITLE), NePlayerUtil.getAppName(rootView.getContext())) );
    	
    	TextView textViewMessage = (TextView)rootView.findViewById(R.id.textViewMessage);
    	// The app name is passed twice, as both the first and the second format argument of the
    	// message string.
    	textViewMessage.setText( String.format(Locale.getDefault(), getString(R.string.IDS_LBL_DIALOG_REVIEW_MESSAGE), NePlayerUtil.getAppName(rootView.getContext()), NePlayerUtil.getAppName(rootView.getContext())) );
    	
        linearLayoutEvaluate = (ViewGroup)rootView.findViewById(R.id.linearLayoutEvaluate);
        linearLayoutLater = (ViewGroup)rootView.findViewById(R.id.linearLayoutLater);
        linearLayoutNotEvaluate = (ViewGroup)rootView.findViewById(R.id.linearLayoutNotEvaluate);
        
        // Each row is optional. A layout lacking one of these ids leaves that choice unclickable
        // instead of throwing.
        if (null != linearLayoutEvaluate) {
        	linearLayoutEvaluate.setOnClickListener(layoutClickListener);
        }
        if (null != linearLayoutLater) {
        	linearLayoutLater.setOnClickListener(layoutClickListener);
        }
        if (null != linearLayoutNotEvaluate) {
        	linearLayoutNotEvaluate.setOnClickListener(layoutClickListener);
        }
    }

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    
    /**
     * Shared by all three rows and told apart by view id. A click on a view with any other id does
     * nothing.
     */
    private final View.OnClickListener layoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Returns early while an earlier choice is still being handled, so a tap during that
        	// time sends no result.
        	if (isProcessing()) {
        		return;
        	}
        	
        	if (v.getId() == R.id.linearLayoutEvaluate) {
        		ReviewDialogFragment.this.startProccess();
        		ReviewDialogFragment.this.sendResult(3, ReviewDialogFragment.RESULT_EVALUATE);
            	ReviewDialogFragment.this.closeDialog();
            	
        	} else if (v.getId() == R.id.linearLayoutLater) {
        		ReviewDialogFragment.this.startProccess();
        		ReviewDialogFragment.this.sendResult(3, ReviewDialogFragment.RESULT_LATER);
            	ReviewDialogFragment.this.closeDialog();
            	
        	} else if (v.getId() == R.id.linearLayoutNotEvaluate) {
        		ReviewDialogFragment.this.startProccess();
        		ReviewDialogFragment.this.sendResult(3, ReviewDialogFragment.RESULT_NOT_EVALUATE);
            	ReviewDialogFragment.this.closeDialog();
            	
        	}
        }
    };
}
