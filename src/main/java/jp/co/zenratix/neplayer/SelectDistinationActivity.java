/*
 * Lets the user pick the storage volume (device, SD card or USB) to move or copy the selected
 * music to, then runs that action in FileService and reports the outcome. onCreate reads the
 * source storage, action type and music list from the launching intent and binds the rows.
 * onResume refreshes the application's storage info, shows only mounted volumes other than the
 * source, and registers a FileServiceReceiver that onPause unregisters. Tapping a row records the
 * chosen destination and opens a ConfirmActionDialogFragment; its OK result starts FileService
 * with source, destination, list and storage info. Progress broadcasts feed the dialog, and the
 * end broadcast closes it, shows a toast and finishes with RESULT_OK.
 */
package jp.co.zenratix.neplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.ConfirmActionDialogFragment;
import jp.co.zenratix.neplayer.type.FileActionType;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer.util.StorageUtils;
import jp.co.zenratix.neplayer.util.VolumeInfo;
import jp.co.zenratix.neplayer.view.StorageGageView;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * Implements CustomDialogFragment.CallbackEvent so the confirm dialog's result arrives in
 * onResultDialogFragment.
 */
public class SelectDistinationActivity extends AppBaseActivity implements CustomDialogFragment.CallbackEvent {
    /**
     * Each request code tags the confirm dialog for one destination. onResultDialogFragment treats
     * all three alike and reads the destination from mSelectedStorageType, so these codes only
     * separate this screen's dialogs from those handled by the superclass.
     */
    private final int REQUEST_CODE_INTERNAL = 1;
    private final int REQUEST_CODE_SD = 2;
    private final int REQUEST_CODE_USB = 3;

    /**
     * Non-null only between onResume and onPause; the null check in onPause keeps it from
     * unregistering the same receiver twice.
     */
    private FileServiceReceiver mFileServiceReceiver;
    private TextView textViewMoveStorageLabel;
    ImageButton imageButtonMoveItemClose;
    private LinearLayout linearLayoutInternal;
    private LinearLayout linearLayoutCell_internal;
    private TextView textViewTotalSize_internal;
    private TextView textViewAvailableSize_internal;
    private StorageGageView storageGageView_internal;
    private LinearLayout linearLayoutSD;
    private LinearLayout linearLayoutCell_sd;
    private TextView textViewIndex_sd;
    private ImageView imageViewIcon_sd;
    private TextView textViewTotalSize_sd;
    private TextView textViewAvailableSize_sd;
    private ImageView imageViewLine_sd;
    private StorageGageView storageGageView_sd;
    private LinearLayout linearLayoutUSB;
    private LinearLayout linearLayoutCell_usb;
    private TextView textViewTotalSize_usb;
    private TextView textViewAvailableSize_usb;
    private StorageGageView storageGageView_usb;

    /**
     * When external storage is circumscribed, these three helpers give the SD row a disabled icon
     * and disabled colours, and onCreate also leaves that row without a click listener.
     */
    private int getSDIconResourceId() {
        return StorageUtils.isCircumscribeExternalStorage() ? R.drawable.btn_sd_disable : R.drawable.btn_sd_off;
    }

    private int getDefaultTextColor() {
        return StorageUtils.isCircumscribeExternalStorage() ? getResources().getColor(R.color.disable_text) : Color.WHITE;
    }

    private int getGreenTextColor() {
        return StorageUtils.isCircumscribeExternalStorage() ? getResources().getColor(R.color.disable_text) : getResources().getColor(R.color.green_text);
    }

    public static final String INTENT_TAG_STORAGE_TYPE = "SelectDistinationIntentTag_StorageType";
    public static final String INTENT_TAG_ACTION_TYPE = "SelectDistinationIntentTag_ActionType";
    public static final String INTENT_TAG_MUSIC_LIST = "SelectDistinationIntentTag_MusicList";

    /**
     * Source storage key from the intent; onResume hides the row whose key matches it, so the
     * source never appears as a destination.
     */
    private String mStorageType;
    private String mActionType;
    /**
     * Destination key set by a row click and read back when the dialog returns OK; the click
     * handler sets it to DEVICE, SD_CARD or USB.
     */
    private String mSelectedStorageType;
    private List<Music> mMusicList;

    @Override
    protected boolean isShowStorageButton() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_destination);

        mStorageType = getIntent().getStringExtra(INTENT_TAG_STORAGE_TYPE);
        mActionType = getIntent().getStringExtra(INTENT_TAG_ACTION_TYPE);
        // Unchecked cast: the caller must put a serializable List of Music under this key; the
        // same list goes to the dialog and to FileService.
        mMusicList = (List<Music>) getIntent().getSerializableExtra(INTENT_TAG_MUSIC_LIST);

        textViewMoveStorageLabel = (TextView)findViewById(R.id.textViewMoveStorageLabel);
        if( textViewMoveStorageLabel != null ) {
            String label = FileActionType.getMoveStorageLabelName(getResources(), mActionType);
            // With no label for this action type the header is removed with GONE instead of being
            // left blank.
            if( label != null ) {
                textViewMoveStorageLabel.setText(label);
                textViewMoveStorageLabel.setVisibility(View.VISIBLE);
            } else {
                textViewMoveStorageLabel.setVisibility(View.GONE);
            }
        }
        imageButtonMoveItemClose = (ImageButton)findViewById(R.id.imageButtonMoveItemClose);
        if( imageButtonMoveItemClose != null ) {
            imageButtonMoveItemClose.setOnClickListener(this.listenerClicked);
        }
        linearLayoutInternal = (LinearLayout)findViewById(R.id.linearLayoutInternal);
        linearLayoutCell_internal = (LinearLayout)findViewById(R.id.linearLayoutCell_internal);
        if( linearLayoutCell_internal != null ) {
            linearLayoutCell_internal.setOnClickListener(this.listenerClicked);
        }
        textViewTotalSize_internal = (TextView)findViewById(R.id.textViewTotalSize_internal);
        textViewAvailableSize_internal = (TextView)findViewById(R.id.textViewAvailableSize_internal);
        storageGageView_internal = (StorageGageView)findViewById(R.id.storageGageView_internal);

        linearLayoutSD = (LinearLayout)findViewById(R.id.linearLayoutSD);
        linearLayoutCell_sd = (LinearLayout)findViewById(R.id.linearLayoutCell_sd);
        if( linearLayoutCell_sd != null ) {
            // A circumscribed SD row gets no click listener, so it can't be picked even while it
            // is visible.
            if( !StorageUtils.isCircumscribeExternalStorage() ) {
                linearLayoutCell_sd.setOnClickListener(this.listenerClicked);
            }
        }
        textViewIndex_sd = (TextView)findViewById(R.id.textViewIndex_sd);
        if( textViewIndex_sd != null ) {
            textViewIndex_sd.setTextColor(getGreenTextColor());
        }
        imageViewIcon_sd = (ImageView)findViewById(R.id.imageViewIcon_sd);
        if( imageViewIcon_sd != null ) {
            imageViewIcon_sd.setImageResource(getSDIconResourceId());
        }
        textViewTotalSize_sd = (TextView)findViewById(R.id.textViewTotalSize_sd);
        if( textViewTotalSize_sd != null ) {
            textViewTotalSize_sd.setTextColor(getDefaultTextColor());
        }
        textViewAvailableSize_sd = (TextView)findViewById(R.id.textViewAvailableSize_sd);
        if( textViewAvailableSize_sd != null ) {
            textViewAvailableSize_sd.setTextColor(getDefaultTextColor());
        }
        imageViewLine_sd = (ImageView)findViewById(R.id.imageViewLine_sd);
        if( imageViewLine_sd != null ) {
            imageViewLine_sd.setVisibility(StorageUtils.isCircumscribeExternalStorage() ? View.INVISIBLE : View.VISIBLE);
        }
        storageGageView_sd = (StorageGageView)findViewById(R.id.storageGageView_sd);
        if( storageGageView_sd != null ) {
            // The gauge is disabled on the same circumscribed check that greys the SD text and
            // icon.
            storageGageView_sd.setEnabled(StorageUtils.isCircumscribeExternalStorage() ? false : true);
        }

        linearLayoutUSB = (LinearLayout)findViewById(R.id.linearLayoutUSB);
        linearLayoutCell_usb = (LinearLayout)findViewById(R.id.linearLayoutCell_usb);
        if( linearLayoutCell_usb != null ) {
            linearLayoutCell_usb.setOnClickListener(this.listenerClicked);
        }
        textViewTotalSize_usb = (TextView)findViewById(R.id.textViewTotalSize_usb);
        textViewAvailableSize_usb = (TextView)findViewById(R.id.textViewAvailableSize_usb);
        // The USB move frame shares the USB case in listenerClicked, so tapping either the frame
        // or the USB cell picks USB.
        FrameLayout frameLayoutMove_usb = (FrameLayout)findViewById(R.id.frameLayoutMove_usb);
        if( frameLayoutMove_usb != null ) {
            frameLayoutMove_usb.setOnClickListener(this.listenerClicked);
        }
        storageGageView_usb = (StorageGageView)findViewById(R.id.storageGageView_usb);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no broadcast reaches this screen while paused;
        // onResume registers a fresh receiver.
        if( mFileServiceReceiver != null ) {
            unregisterReceiver(mFileServiceReceiver);
            mFileServiceReceiver = null;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // No receiver is registered while paused, so an action that ended meanwhile is seen
        // through the application's per-action end flag. When it is set, any open confirm dialog
        // is closed, the flag is cleared and the screen finishes with RESULT_OK before any rows
        // are drawn.
        if( ((NePlayerApplication)getApplication()).isEndedFileAction(mActionType) ) {
            ConfirmActionDialogFragment dialog = (ConfirmActionDialogFragment)getSupportFragmentManager().findFragmentByTag(ConfirmActionDialogFragment.DIALOG_TAG);
            if( dialog != null ) {
                dialog.close();
            }
            ((NePlayerApplication)getApplication()).setFileActionEndStatus(mActionType, false);
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        NePlayerApplication app = null;
        if (getApplication() instanceof NePlayerApplication) {
            app = (NePlayerApplication) getApplication();
        }
        if (app == null) {
            return;
        }

        // Refreshed on every resume so a volume mounted or removed while the screen was hidden
        // appears or disappears.
        app.refreshStorageInfo();

        NePlayerStorageInfo info = app.getAllStorageInfo();
        // Returning here also skips registering the receiver at the end of this method.
        if (info == null) {
            return;
        }
        // Shared scale for all three gauges: each gauge gets this largest total plus its own
        // volume's total and used GB, so the bars compare across volumes.
        double max_totalsize_FrameSize = info.getMaxTotalSize();

        if (linearLayoutInternal != null) {
            // A row is shown only if its volume is mounted and isn't the source. For example, with
            // mStorageType SD_CARD and all three volumes mounted, the internal and USB rows show
            // and the SD row is GONE.
            if (info.isMountedInternal() && mStorageType.equals("DEVICE") == false) {
                linearLayoutInternal.setVisibility(View.VISIBLE);
                VolumeInfo internalVolumeInfo = info.getInfo("DEVICE");
                // If no VolumeInfo is found the row stays visible with whatever text it already
                // held.
                if (internalVolumeInfo != null) {
                    if (textViewTotalSize_internal != null) {
                        textViewTotalSize_internal.setText(internalVolumeInfo.getTotalSize_StorageFragment(getResources()));
                    }
                    if (textViewAvailableSize_internal != null) {
                        textViewAvailableSize_internal.setText(internalVolumeInfo.getAvailableSize_StorageFragment(getResources()));
                    }
                    if (storageGageView_internal != null) {
                        storageGageView_internal.refresh(max_totalsize_FrameSize, internalVolumeInfo.getTotalSize_GB(), internalVolumeInfo.getUsedSize_GB());
                    }
                }
            } else {
                linearLayoutInternal.setVisibility(View.GONE);
            }
        }

        if (linearLayoutSD != null) {
            if (info.isMountedSD() && mStorageType.equals("SD_CARD") == false) {
                linearLayoutSD.setVisibility(View.VISIBLE);
                VolumeInfo sdCardVolumeInfo = info.getInfo("SD_CARD");
                if (sdCardVolumeInfo != null) {
                    if (textViewTotalSize_sd != null) {
                        textViewTotalSize_sd.setText(sdCardVolumeInfo.getTotalSize_StorageFragment(getResources()));
                    }
                    if (textViewAvailableSize_sd != null) {
                        textViewAvailableSize_sd.setText(sdCardVolumeInfo.getAvailableSize_StorageFragment(getResources()));
                    }
                    if (storageGageView_sd != null) {
                        storageGageView_sd.refresh(max_totalsize_FrameSize, sdCardVolumeInfo.getTotalSize_GB(), sdCardVolumeInfo.getUsedSize_GB());
                    }
                }
            } else {
                linearLayoutSD.setVisibility(View.GONE);
            }
        }

        if (linearLayoutUSB != null) {
            if (info.isMountedUSB() && mStorageType.equals("USB") == false) {
                linearLayoutUSB.setVisibility(View.VISIBLE);
                VolumeInfo usbVolumeInfo = info.getInfo("USB");
                if (usbVolumeInfo != null) {
                    if (textViewTotalSize_usb != null) {
                        textViewTotalSize_usb.setText(usbVolumeInfo.getTotalSize_StorageFragment(getResources()));
                    }
                    if (textViewAvailableSize_usb != null) {
                        textViewAvailableSize_usb.setText(usbVolumeInfo.getAvailableSize_StorageFragment(getResources()));
                    }
                    if (storageGageView_usb != null) {
                        storageGageView_usb.refresh(max_totalsize_FrameSize, usbVolumeInfo.getTotalSize_GB(), usbVolumeInfo.getUsedSize_GB());
                    }
                }
            } else {
                linearLayoutUSB.setVisibility(View.GONE);
            }
        }

        // Registered last, after the rows are drawn; it listens only for the FileService response
        // action and hands each callback to listenerReceive.
        mFileServiceReceiver = new FileServiceReceiver(this.listenerReceive);
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.zenratix.neplayer.v2.FileServiceReceiver.Response");
        registerReceiver(mFileServiceReceiver, filter);
    }

    /**
     * Each destination click records its key, fills a new confirm dialog with destination, action
     * type and music list, and shows it under that destination's request code. The close button
     * finishes without setting a result.
     */
    private final View.OnClickListener listenerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch( v.getId() ) {
                case R.id.linearLayoutCell_internal: {
                    mSelectedStorageType = "DEVICE";
                    ConfirmActionDialogFragment dialog = ConfirmActionDialogFragment.newInstance();
                    dialog.setDatas(mSelectedStorageType, mActionType, mMusicList);
                    dialog.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_INTERNAL);
                } break;
                case R.id.linearLayoutCell_sd: {
                    mSelectedStorageType = "SD_CARD";
                    ConfirmActionDialogFragment dialog = ConfirmActionDialogFragment.newInstance();
                    dialog.setDatas(mSelectedStorageType, mActionType, mMusicList);
                    dialog.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_SD);
                } break;
                case R.id.linearLayoutCell_usb:
                case R.id.frameLayoutMove_usb: {
                    mSelectedStorageType = "USB";
                    ConfirmActionDialogFragment dialog = ConfirmActionDialogFragment.newInstance();
                    dialog.setDatas(mSelectedStorageType, mActionType, mMusicList);
                    dialog.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_USB);
                } break;
                case R.id.imageButtonMoveItemClose: {
                    finish();
                } break;
                default: break;
            }
        }
    };

    @Override
    public void onResultDialogFragment(CustomDialogFragment fragment, String dialogTag, Bundle data, int resultMode, Object object) {
        // only the positive result (3) starts the file action
        if( resultMode != CustomDialogFragment.OK ) {
            return;
        }
        // The request code comes from the dialog fragment's target request code set by
        // showDialogIfNeeds.
        int targetRequestCode = fragment.getTargetRequestCode();
        switch( targetRequestCode ) {
            case REQUEST_CODE_INTERNAL:
            case REQUEST_CODE_SD:
            case REQUEST_CODE_USB: {
                NePlayerApplication app = (NePlayerApplication)getApplication();
                NePlayerStorageInfo info = app.getAllStorageInfo();
                // Cleared before startService so an end flag left from an earlier action isn't
                // read by onResume as the end of this one.
                app.setFileActionEndStatus(mActionType, false);

                // Source and destination keys go in with the list and the storage snapshot read
                // just above; the action type is sent separately as the mode extra.
                FileService.FileServiceParams param = new FileService.FileServiceParams(mStorageType, mSelectedStorageType, mMusicList, info);
                Intent intent = new Intent(getApplicationContext(), FileService.class);
                intent.putExtra("FileService.IntentTag.Mode", mActionType);
                intent.putExtra("FileService.IntentTag.Params", param);
                startService(intent);

            } break;
            // Dialogs with any other request code are passed on to the base class handling.
            default: {
                super.onResultDialogFragment(fragment, dialogTag, data, resultMode, object);
            } break;
        }
    }

    /**
     * Callbacks from FileServiceReceiver, which arrive only while it is registered between
     * onResume and onPause.
     */
    private final FileServiceReceiver.OnFileServiceResponseListener listenerReceive = new FileServiceReceiver.OnFileServiceResponseListener() {
        @Override
        public void onEndedTask(String mode, int processCount) {
            // Closes the confirm dialog and clears the end flag before reporting, so a later
            // onResume won't treat this action as ended again.
            ConfirmActionDialogFragment dialog = (ConfirmActionDialogFragment)getSupportFragmentManager().findFragmentByTag(ConfirmActionDialogFragment.DIALOG_TAG);
            if( dialog != null ) {
                dialog.close();
            }

            ((NePlayerApplication)getApplication()).setFileActionEndStatus(mActionType, false);

            String message = "";

            // processCount -1 marks the not-enough-space outcome, with a separate message for
            // MOVE, COPY and any other mode.
            if( processCount == -1 ) {
                if( mode.equals("MOVE") ) {
                    message = getString(R.string.msg_not_enough_disk_space_move);
                } else if( mode.equals("COPY") ) {
                    message = getString(R.string.msg_not_enough_disk_space_copy);
                } else {
                    message = getString(R.string.msg_not_enough_disk_space_other);
                }
            } else {

                // Otherwise the count is formatted into the mode's message. For example, mode COPY
                // with processCount 5 formats msg_copy_data with 5. A mode other than MOVE or COPY
                // leaves the message empty, and the toast is still shown.
                if( mode.equals("MOVE") ) {
                    message = String.format(Locale.getDefault(), getString(R.string.msg_move_data), processCount);
                } else if( mode.equals("COPY") ) {
                    message = String.format(Locale.getDefault(), getString(R.string.msg_copy_data), processCount);
                }
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            // RESULT_OK is set for every ended task, including the not-enough-space case.
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void onUpdateProgressValue(int current) {
            // Progress is forwarded only while the confirm dialog is still found under its tag;
            // otherwise the value is dropped.
            ConfirmActionDialogFragment dialog = (ConfirmActionDialogFragment)getSupportFragmentManager().findFragmentByTag(ConfirmActionDialogFragment.DIALOG_TAG);
            if( dialog != null ) {
                dialog.updateProgressValue(current);
            }
        }
    };

}
