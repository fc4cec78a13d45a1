/*
 * Shows the steps of a device firmware version check and update as pages of one ViewFlipper. The
 * STATUS_ constants serve as child indices, and several share a value and so select the same page.
 * The attached activity, as OnUpdateListener, is asked to start the check when the UI is built. It
 * then drives the dialog by calling the change methods, each of which flips to a page, fills its
 * text and wires its buttons. Button taps either close the dialog or call back into the listener
 * to retry the check or start the firmware update. The dialog cannot be cancelled, so only these
 * buttons close it.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.OnUpdateListener;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer_ver2.R;

public class UpdateDialogFragment extends NPDialogFragment {

    /**
     * The fragment's tag is this class name, returned by getFragmentTag.
     */
    public static final String DIALOG_TAG = UpdateDialogFragment.class.getName();


    /** 最新Version */
    public static final int STATUS_NEWEST_VERSION = 1;
    /** 更新Version必要 */
    public static final int STATUS_NEED_UPDATE = 2;
    /** デバイスエラー */
    public static final int STATUS_DEVICE_ERROR = 3;
    /** 最新Version */
    public static final int STATUS_CHECK_VERSION_NEWEST = 3;
    /** 接続エラー */
    public static final int STATUS_CONNECT_ERROR = 4;
    /** Version問合せ中 */
    public static final int STATUS_CHECK_VERSION_PROGRESS = 0;
    /** 最新or更新必要 */
    public static final int STATUS_CHECK_VERSION_OLD_NEWEST_OR_NEEDUPDATE = 1;
    /** 古いVersion問合せエラー */
    public static final int STATUS_CHECK_VERSION_OLD_ERROR = 2;
    /** Version問合せエラー */
    public static final int STATUS_CHECK_VERSION_ERROR = 5;
    /** 更新必要 */
    public static final int STATUS_CHECK_VERSION_NEEDUPDATE = 4;
    /** ダウンロード */
    public static final int STATUS_DOWNLOAD_PROGRESS = 6;
    /** アップデート中 */
    public static final int STATUS_FIRMWARE_UPDATE_PROGRESS = 7;
    /** アップデート完了 */
    public static final int STATUS_COMPLETE_PROGRESS = 8;
    /** エラー */
    public static final int STATUS_ERROR_PROGRESS = 9;


    /**
     * Set in makeUI, so every change method must be called only after the view is built; before
     * that, it is null.
     */
    private ViewFlipper viewFlipperState;

    /**
     * Holds the activity only when it implements OnUpdateListener, and is cleared in onDetach.
     * While it is null, checkUpdate and startFirmwareUpdate do nothing.
     */
    private OnUpdateListener mOnUpdateListener;


    public static final UpdateDialogFragment newInstance() {
        return new UpdateDialogFragment();
    }

    @Override
    public String getFragmentTag() {
        return DIALOG_TAG;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_dialog_update;
    }

    @Override
    protected void makeUI(View fragmentView) {
        super.makeUI(fragmentView);

        viewFlipperState = (ViewFlipper)fragmentView.findViewById(R.id.viewFlipperState);

        // onAttach runs before the view is created, so the listener is already set when the check
        // is requested here.
        checkUpdate();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof OnUpdateListener) {
            mOnUpdateListener = (OnUpdateListener)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelable set to false, the back key and outside taps do not dismiss the dialog,
        // so it closes only through its close and cancel buttons.
        setCancelable(false);
    }

    @Override
    public void onDetach() {
        // Dropping the reference on detach stops later clicks from calling into an activity the
        // fragment is no longer attached to.
        mOnUpdateListener = null;
        super.onDetach();
    }

    /**
     * UIを変更する
     * @param type   画面の種類
     * @param model  DACのモデル
     * @param version DACのバージョン
     */
    @Deprecated
    private void refreshUI(int type, String model, String version) {
    }




    /**
     * Flips to page 2 and shows the connection error text. Cancel closes the dialog, and restart
     * runs the version check again.
     */
    public void changeOldDeviceError() {
        viewFlipperState.setDisplayedChild(STATUS_CHECK_VERSION_OLD_ERROR);

        ViewGroup layoutError = (ViewGroup)viewFlipperState.getCurrentView();
        TextView textViewAlert = (TextView)layoutError.findViewById(R.id.textViewAlert);
        textViewAlert.setText(getString(R.string.label_update_connection_error));

        layoutError.findViewById(R.id.buttonCancel).setOnClickListener(listerClicked);
        layoutError.findViewById(R.id.buttonRestart).setOnClickListener(listerClicked);
    }

    /**
     * Uses the same page as changeOldDeviceError; only the alert text differs, here the
     * communication error.
     */
    public void changeOldConnectError() {
        viewFlipperState.setDisplayedChild(STATUS_CHECK_VERSION_OLD_ERROR);

        ViewGroup layoutError = (ViewGroup)viewFlipperState.getCurrentView();
        TextView textViewAlert = (TextView)layoutError.findViewById(R.id.textViewAlert);
        textViewAlert.setText(getString(R.string.label_update_communication_error));

        layoutError.findViewById(R.id.buttonCancel).setOnClickListener(listerClicked);
        layoutError.findViewById(R.id.buttonRestart).setOnClickListener(listerClicked);
    }

    /**
     * Page 1 shows a result line, the model and the version, with a close button.
     */
    public void changeOldDeviceNewestVersion(String model, String version) {
        viewFlipperState.setDisplayedChild(STATUS_NEWEST_VERSION);

        ViewGroup layoutResult = (ViewGroup)viewFlipperState.getCurrentView();
        layoutResult.findViewById(R.id.frameLayoutResult);

        TextView textViewResult = (TextView)layoutResult.findViewById(R.id.textViewResult);
        textViewResult.setText(getString(R.string.label_update_newest_version));

        TextView textViewModel = (TextView)layoutResult.findViewById(R.id.textViewModel);
        textViewModel.setText(model);

        TextView textViewVersion = (TextView)layoutResult.findViewById(R.id.textViewVersion);
        textViewVersion.setText(version);

        layoutResult.findViewById(R.id.buttonClose).setOnClickListener(listerClicked);
    }

    /**
     * Flips to the same page 1 as changeOldDeviceNewestVersion and differs only in the result
     * text.
     */
    public void changeOldDeviceNeedUpdate(String model, String version) {
        viewFlipperState.setDisplayedChild(STATUS_NEWEST_VERSION);

        ViewGroup layoutResult = (ViewGroup)viewFlipperState.getCurrentView();
        layoutResult.findViewById(R.id.frameLayoutResult);

        TextView textViewResult = (TextView)layoutResult.findViewById(R.id.textViewResult);
        textViewResult.setText(getString(R.string.label_update_need_update));

        TextView textViewModel = (TextView)layoutResult.findViewById(R.id.textViewModel);
        textViewModel.setText(model);

        TextView textViewVersion = (TextView)layoutResult.findViewById(R.id.textViewVersion);
        textViewVersion.setText(version);

        layoutResult.findViewById(R.id.buttonClose).setOnClickListener(listerClicked);
    }

    public void changeVersionProgress() {
        viewFlipperState.setDisplayedChild(STATUS_CHECK_VERSION_PROGRESS);
    }

    /**
     * Page 5 shows the text from errorToString; an error code it does not map leaves the alert
     * blank.
     */
    public void changeVersionError(int error) {
        viewFlipperState.setDisplayedChild(STATUS_CHECK_VERSION_ERROR);

        ViewGroup layoutError = (ViewGroup)viewFlipperState.getCurrentView();
        String text = errorToString(error);
        TextView textViewAlert = (TextView)layoutError.findViewById(R.id.textViewAlert);
        textViewAlert.setText(text);

        layoutError.findViewById(R.id.buttonCancel).setOnClickListener(listerClicked);
        layoutError.findViewById(R.id.buttonRestart).setOnClickListener(listerClicked);
    }

    public void changeVersionNeedsUpdate(String model, String version) {
        viewFlipperState.setDisplayedChild(STATUS_CHECK_VERSION_NEEDUPDATE);

        ViewGroup layoutEnsureUpdate = (ViewGroup)viewFlipperState.getCurrentView();

        // The title pattern takes the version first and the app name second.
        String s = String.format( Locale.getDefault(),
                getString(R.string.IDS_LBL_DIALOG_DACUPDATE_NEWFIRMWARE_UPDATE_TITLE),
                version,
                NePlayerUtil.getAppName(getContext()));

        TextView textViewNewestResult = (TextView)layoutEnsureUpdate.findViewById(R.id.textViewNewestResult);
        textViewNewestResult.setText(s);

        layoutEnsureUpdate.findViewById(R.id.buttonCancel).setOnClickListener(listerClicked);
        // buttonAction starts the firmware update through the listener and leaves this dialog
        // open, so the caller can flip it to the progress pages.
        layoutEnsureUpdate.findViewById(R.id.buttonAction).setOnClickListener(listerClicked);
    }

    public void changeVersionNewest(String model, String version) {
        // STATUS_CHECK_VERSION_NEWEST is 3, so this shows page 3, the same index as
        // STATUS_DEVICE_ERROR.
        viewFlipperState.setDisplayedChild(STATUS_CHECK_VERSION_NEWEST);

        ViewGroup layoutVersionNewest = (ViewGroup)viewFlipperState.getCurrentView();
        TextView textViewResult = (TextView)layoutVersionNewest.findViewById(R.id.textViewResult);
        textViewResult.setText(getString(R.string.label_update_newest_version));

        TextView textViewModel = (TextView)layoutVersionNewest.findViewById(R.id.textViewModel);
        textViewModel.setText(model);

        TextView textViewVersion = (TextView)layoutVersionNewest.findViewById(R.id.textViewVersion);
        textViewVersion.setText(version);

        layoutVersionNewest.findViewById(R.id.buttonClose).setOnClickListener(listerClicked);
    }

    public void changeDownloadProgress(long size, long total) {
        // Only switches to page 6; size and total are not shown anywhere.
        viewFlipperState.setDisplayedChild(STATUS_DOWNLOAD_PROGRESS);
    }

    /**
     * Page 9 offers cancel or a restart of the download, which calls startFirmwareUpdate again.
     */
    public void changeErrorProgress(int error) {
        viewFlipperState.setDisplayedChild(STATUS_ERROR_PROGRESS);

        ViewGroup layoutError = (ViewGroup)viewFlipperState.getCurrentView();

        String text = errorToString(error);
        TextView textViewAlert = (TextView)layoutError.findViewById(R.id.textViewAlert);
        textViewAlert.setText(text);

        layoutError.findViewById(R.id.buttonCancel).setOnClickListener(listerClicked);
        layoutError.findViewById(R.id.buttonRestartDownload).setOnClickListener(listerClicked);
    }

    public void changeFirmwareUpdateProgress(long size, long total) {
        viewFlipperState.setDisplayedChild(STATUS_FIRMWARE_UPDATE_PROGRESS);
    }

    public void changeCompleteProgress() {
        viewFlipperState.setDisplayedChild(STATUS_COMPLETE_PROGRESS);

        // The complete page only wires its close button.
        ViewGroup layoutComplete = (ViewGroup)viewFlipperState.getCurrentView();

        layoutComplete.findViewById(R.id.buttonClose).setOnClickListener(listerClicked);
    }


    /**
     * The same listener instance is set on buttons of every page. Setting it again when a page is
     * shown again replaces the previous registration, so no duplicate handlers pile up.
     */
    private final View.OnClickListener listerClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Taps are dropped while processing. Every branch ends with endProccess(), so the
            // buttons work again after each action even though the dialog may stay open.
            if(isProcessing()) {
                return;
            }

            startProccess();

            switch(v.getId()) {
                case R.id.buttonClose:
                    closeDialog();
                    endProccess();
                    break;

                case R.id.buttonAction:
                    startFirmwareUpdate();
                    endProccess();
                    break;

                case R.id.buttonCancel:
                    closeDialog();
                    endProccess();
                    break;

                // The restart branch flips to the progress page first, so the user sees the check
                // running before the listener is asked to check again.
                case R.id.buttonRestart:
                    changeVersionProgress();
                    checkUpdate();
                    endProccess();
                    break;
                case R.id.buttonRestartDownload:
                    startFirmwareUpdate();
                    endProccess();
                    break;
                default:
                    endProccess();
                    break;
            }

        }
    };

    /**
     * Maps error codes to alert text: -2 gives the connection error and -3 the communication
     * error. Both -4 and -5 give download failed, and -1, -6 and -7 give update failed. Any other
     * value, including 0 or a positive code, returns the empty string.
     */
    private String errorToString(int error) {
        String s = "";
        switch (error) {
            case -2:
                s = getString(R.string.label_update_connection_error);
                break;
            case -3:
                s = getString(R.string.label_update_communication_error);
                break;
            case -4:
                s = getString(R.string.IDS_LBL_DIALOG_DACUPDATE_FIRMWARE_DOWNLOAD_FAILED);
                break;
            case -5:
                s = getString(R.string.IDS_LBL_DIALOG_DACUPDATE_FIRMWARE_DOWNLOAD_FAILED);
                break;
            case -1:
                s = getString(R.string.IDS_LBL_DIALOG_DACUPDATE_FIRMWARE_UPDATE_FAILED);
                break;
            case -6:
                s = getString(R.string.IDS_LBL_DIALOG_DACUPDATE_FIRMWARE_UPDATE_FAILED);
                break;
            case -7:
                s = getString(R.string.IDS_LBL_DIALOG_DACUPDATE_FIRMWARE_UPDATE_FAILED);
                break;
        }

        return s;
    }

    /**
     * ファームウェア更新開始
     */
    private void startFirmwareUpdate() {
        // Without an attached OnUpdateListener, the tap does nothing.
        if(mOnUpdateListener != null) {
            mOnUpdateListener.onStartFirmwareUpdate();
        }
    }
    /**
     * アップデートチェック
     */
    private void checkUpdate() {
        if(mOnUpdateListener != null) {
            mOnUpdateListener.onStartUpdate();
        }
    }

}
