/*
 * Shows a frameless dialog that the user cannot dismiss, holding a progress bar that callers
 * update through setProgress once the dialog's view exists.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class DownloadProgressDialogFragment extends CustomDialogFragment {

    public static final String TAG = DownloadProgressDialogFragment.class.getName();

    private ProgressBar progressBar;
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int style = STYLE_NO_FRAME;
        final int theme = R.style.AppThemeDialog;
        setStyle(style, theme);
        // Back presses and outside touches do not close the dialog, so the caller must dismiss it
        // when the download ends.
        setCancelable(false);
    }

    public static final DownloadProgressDialogFragment newInstance(){
        final DownloadProgressDialogFragment fragment = new DownloadProgressDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dialog_downloadprogress, parent, false);

        // The field is only set here, so setProgress must not be called before onCreateView has
        // run.
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

       return view;
    }

    /**
     * The value is passed straight to the bar and read against its range.
     */
    public void setProgress(int progress){
        progressBar.setProgress(progress);
    }

}
