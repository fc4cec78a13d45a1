/*
 * Confirms deletion of one downloaded file or of one or more Music items, then turns the same
 * dialog into a progress view. Each newInstance overload wraps its input in a serializable
 * DeleteParams stored under "mDeleteParams". The positive button sends those params with result
 * code 3, sets an "mIsShowProgress" flag in the arguments, and leaves the dialog open and
 * non-cancelable. makeUI reads the flag, so a rebuilt view returns to the progress state.
 * updateProgressValue moves the bar and close dismisses the dialog.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer_ver2.R;

public class DeleteDataDialogFragment extends AlertDialogFragment {

    public static final String DIALOG_TAG = DeleteDataDialogFragment.class.getName();

    /**
     * The contents layout and the progress layout share the dialog, and showProgressLayout hides
     * the first and shows the second.
     */
    private LinearLayout linearLayoutContents;
    private LinearLayout layoutProgress;
    private TextView textViewProgressTitle;
    private ProgressBar progressBar;

    public static final DeleteDataDialogFragment newInstance(String downloadedFile) {
        DeleteDataDialogFragment dialog = new DeleteDataDialogFragment();
        Bundle arguments = new Bundle();
        DeleteParams params = new DeleteParams(downloadedFile);
        arguments.putSerializable("mDeleteParams", params);
        dialog.setArguments(arguments);
        return dialog;
    }

    public static final DeleteDataDialogFragment newInstance(List<Music> musicList) {
        DeleteDataDialogFragment dialog = new DeleteDataDialogFragment();
        Bundle arguments = new Bundle();
        DeleteParams params = new DeleteParams(musicList);
        arguments.putSerializable("mDeleteParams", params);
        dialog.setArguments(arguments);
        return dialog;
    }

    public static final DeleteDataDialogFragment newInstance(Music music) {
        DeleteDataDialogFragment dialog = new DeleteDataDialogFragment();
        Bundle arguments = new Bundle();
        DeleteParams params = new DeleteParams(music);
        arguments.putSerializable("mDeleteParams", params);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public String getFragmentTag() {
        return DIALOG_TAG;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_dialog_input_file;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_confirm_delete);
    }

    @Override
    protected boolean isNeedInput() {
        return false;
    }

    @Override
    protected void makeUI(View layout) {
        super.makeUI(layout);

        linearLayoutContents = (LinearLayout) layout.findViewById(R.id.linearLayoutContents);
        layoutProgress = (LinearLayout) layout.findViewById(R.id.layoutProgress);
        textViewProgressTitle = (TextView) layout.findViewById(R.id.textViewProgressTitle);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

        // The flag is false on first display and becomes true only after a confirmed delete. This
        // branch therefore restores the progress state, disables cancelling and marks processing
        // when the view is built again.
        boolean isShowProgress = getArguments().getBoolean("mIsShowProgress", false);
        if (isShowProgress) {

            setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
            startProccess();

            showProgressLayout();
        }
    }

    @Override
    protected void onClickedPositiveButton() {

        startProccess();

        DeleteParams params = (DeleteParams)getArguments().getSerializable("mDeleteParams");
        // When there is nothing to delete, for example a null file name with no list, which gives
        // a count of 0, the dialog just closes without sending a result.
        if (params == null || params.getListCount() <= 0) {
            closeDialog();
            endProccess();
            return;
        }

        // The flag goes into the arguments, not a field, so it survives fragment recreation. The
        // dialog is not closed here, so it can go on to show progress.
        getArguments().putBoolean("mIsShowProgress", true);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        sendResult(3, params);
    }

    private void showProgressLayout() {
        if (linearLayoutContents != null) {
            // INVISIBLE rather than GONE keeps the space the contents occupied while the progress
            // layout is shown.
            linearLayoutContents.setVisibility(View.INVISIBLE);
        }

        if (layoutProgress != null) {
            layoutProgress.setVisibility(View.VISIBLE);
        }

        if (textViewProgressTitle != null) {
            String title = getString(R.string.label_storage_delete_message);
            textViewProgressTitle.setText(title);
        }

        if (progressBar != null) {
            DeleteParams params = (DeleteParams)getArguments().getSerializable("mDeleteParams");
            // The bar's maximum is the item count. For example, three Music items give a max of 3,
            // so updateProgressValue(2) shows two of three done.
            progressBar.setMax(params.getListCount());
        }

    }

    public void updateProgressValue(int value) {
        // If an update arrives before the progress layout is visible, that layout is switched in
        // first so the value can be seen.
        if (layoutProgress != null && layoutProgress.getVisibility() != View.VISIBLE) {
            showProgressLayout();
        }

        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    public void close() {
        closeDialog();
    }

    public static class DeleteParams implements Serializable {

        private static final long serialVersionUID = 3848412980470935593L;
        private String mDownloadedFile;
        private List<Music> mMusicList;

        public DeleteParams(String downloadedFile) {
            mDownloadedFile = downloadedFile;
        }

        public DeleteParams(List<Music> musicList) {
            mMusicList = musicList;
        }

        public DeleteParams(Music music) {
            mMusicList = new ArrayList<Music>();
            mMusicList.add(music);
        }

        public String getDownloadedFile() {
            return mDownloadedFile;
        }

        /**
         * A list takes precedence over the file name. A list of 4 gives 4, a single Music gives 1
         * through its one-item list, a file name alone gives 1, and neither gives 0.
         */
        public int getListCount() {
            if (mMusicList != null) {
                return mMusicList.size();
            } else if (mDownloadedFile != null) {
                return 1;
            }
            return 0;
        }

        /**
         * Returns null instead of throwing when the params hold only a file, or when the index is
         * outside 0 to count minus one.
         */
        public Music getMusic(int index) {
            Music result = null;
            if (mMusicList == null) {
                return result;
            }
            if (index < 0 || index >= getListCount()) {
                return result;
            }
            result = mMusicList.get(index);
            return result;
        }
    }

}
