/*
 * Settings menu screen that sends each tapped row to another screen, a web page, a dialog or a
 * preference toggle. setupEvent binds every row and toggle button found in the layout to the
 * single listenerClicked, which picks an action by view id. It shows the payment and
 * specifiedCommercialTransaction rows only when ProductDefine.isLite() is true. Two toggle buttons
 * mirror boolean preferences through image level 1 or 0, set on each tap and again in onResume so
 * values changed elsewhere show up. The streaming screen is started for a result, and a
 * RESULT_STREAMING_APPLE reply is passed on to this activity's caller before it closes.
 */
package jp.co.zenratix.neplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import jp.co.zenratix.neplayer.fragment.dialog.UpdateDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.VersionDialogFragment;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * 設定画面用のアクティビティクラス.<br>
 */
public class SettingsActivityUiux extends AppBaseActivity {
    /**
     * Result code compared against the streaming screen's reply and, on a match, returned as this
     * activity's own result.
     */
    public static final int RESULT_STREAMING_APPLE = 1000;

    /**
     * Request code that lets onActivityResult tell the streaming screen's reply apart from other
     * results.
     */
    private static final int REQUEST_CODE_STREAMING = 101;

    private ViewGroup importPlaylist;
    private ViewGroup exportPlaylist;
    private ViewGroup aboutRadius;
    private ViewGroup payment;
    private ViewGroup contact;
    private ViewGroup storage;
    private ViewGroup streamingService;
    private ViewGroup versionInformation;
    private ViewGroup updateSupportDevice;
    private ViewGroup specifiedCommercialTransaction;
    /**
     * Divider frames shown and hidden together with the payment and specifiedCommercialTransaction
     * rows.
     */
    private FrameLayout paymentBorder;
    private FrameLayout specifiedCommercialTransactionBorder;
    private ImageButton imageButtonGuidance;
    private ImageButton imageButtonDACConnecting;

    /**
     * Converts the connection-dialog preference into an image level: true gives 1 and false gives
     * 0, which selects between the two states of the button's drawable.
     */
    private int getShowDialogImageLevel() {
        boolean showDialog = AppPreferenceManager.sharedManager(getApplicationContext()).isShowConnectionDialogMode();
        if (showDialog) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Same 1/0 mapping as getShowDialogImageLevel, but for the connection-mode preference behind
     * imageButtonGuidance.
     */
    private int getShowImageLevel() {
        boolean show = AppPreferenceManager.sharedManager(getApplicationContext()).isShowConnectionMode();
        if (show) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout; a view
     * missing from the layout gets no listener and its field stays null.
     */
    private void setupEvent() {
        exportPlaylist = (ViewGroup) findViewById(R.id.exportPlaylist);
        if (exportPlaylist != null) {
            exportPlaylist.setOnClickListener(listenerClicked);
        }

        importPlaylist = (ViewGroup) findViewById(R.id.importPlaylist);
        if (importPlaylist != null) {
            importPlaylist.setOnClickListener(listenerClicked);
        }

        streamingService = (ViewGroup) findViewById(R.id.streamingService);
        if (streamingService != null) {
            streamingService.setOnClickListener(listenerClicked);
        }

        imageButtonGuidance = (ImageButton) findViewById(R.id.imageButtonGuidance);
        if (imageButtonGuidance != null) {
            imageButtonGuidance.setOnClickListener(listenerClicked);
        }

        imageButtonDACConnecting = (ImageButton) findViewById(R.id.imageButtonDACConnecting);
        if (imageButtonDACConnecting != null) {
            imageButtonDACConnecting.setOnClickListener(listenerClicked);
        }


        aboutRadius = (ViewGroup) findViewById(R.id.aboutRadius);
        if (aboutRadius != null) {
            aboutRadius.setOnClickListener(listenerClicked);
        }

        versionInformation = (ViewGroup) findViewById(R.id.versionInformation);
        if (versionInformation != null) {
            versionInformation.setOnClickListener(listenerClicked);
        }

        updateSupportDevice = (ViewGroup) findViewById(R.id.updateSupportDevice);
        if (updateSupportDevice != null) {
            updateSupportDevice.setOnClickListener(listenerClicked);
        }

        payment = (ViewGroup) findViewById(R.id.payment);
        if (payment != null) {
            payment.setOnClickListener(listenerClicked);
        }

        specifiedCommercialTransaction = (ViewGroup) findViewById(R.id.specifiedCommercialTransaction);
        if (specifiedCommercialTransaction != null) {
            specifiedCommercialTransaction.setOnClickListener(listenerClicked);
        }

        contact = (ViewGroup) findViewById(R.id.contact);
        if (contact != null) {
            contact.setOnClickListener(listenerClicked);
        }

        storage = (ViewGroup) findViewById(R.id.storage);
        if (storage != null) {
            storage.setOnClickListener(listenerClicked);
        }

        // Unlike the listener setup above, the visibility calls below have no null checks, so the
        // layout must contain these two frames and the payment and specifiedCommercialTransaction
        // rows.
        paymentBorder = (FrameLayout) findViewById(R.id.paymentBorder);
        specifiedCommercialTransactionBorder = (FrameLayout) findViewById(R.id.specifiedCommercialTransactionBorder);
        // Lite builds show the payment row, the specifiedCommercialTransaction row and both
        // dividers; other builds set all four to GONE so they take no space.
        if (ProductDefine.isLite()) {
            paymentBorder.setVisibility(View.VISIBLE);
            payment.setVisibility(View.VISIBLE);
            specifiedCommercialTransaction.setVisibility(View.VISIBLE);
            specifiedCommercialTransactionBorder.setVisibility(View.VISIBLE);
        } else {
            payment.setVisibility(View.GONE);
            paymentBorder.setVisibility(View.GONE);
            specifiedCommercialTransaction.setVisibility(View.GONE);
            specifiedCommercialTransactionBorder.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the stored connection-dialog flag and returns the level for the new value read back
     * from the preferences; for example a stored true is written as false and 0 is returned.
     */
    private int switchShowDialogMode() {
        boolean show = AppPreferenceManager.sharedManager(getApplicationContext()).isShowConnectionDialogMode();
        AppPreferenceManager.sharedManager(getApplicationContext()).setShowConnectionDialogMode(!show);

        return getShowDialogImageLevel();
    }

    /**
     * Same read, negate, write and re-read sequence as switchShowDialogMode, applied to the
     * connection-mode flag; a stored false becomes true and yields level 1.
     */
    private int switchShowMode() {
        boolean show = AppPreferenceManager.sharedManager(getApplicationContext()).isShowConnectionMode();
        AppPreferenceManager.sharedManager(getApplicationContext()).setShowConnectionMode(!show);
        int level = getShowImageLevel();
        return level;
    }

    /**
     * クリックリスナー.<br>
     */
    private final View.OnClickListener listenerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One handler serves every row, so a new row needs both a setOnClickListener call in
            // setupEvent and a case here; ids without a case fall to default and do nothing.
            switch (v.getId()) {
                case R.id.specifiedCommercialTransaction:
                    // intent is declared in this first case and reused by the later cases, because
                    // all cases of a switch share one block scope.
                    Intent intent = new Intent(getApplicationContext(), SpecifiedCommercialTransactionsLawActivity.class);
                    startActivity(intent);
                    break;
                case R.id.exportPlaylist:
                    intent = new Intent(getApplicationContext(), FileSelectPlaylistActivity.class);
                    // PARAM_MODE 0 for export and 1 for import open the same file-selection
                    // screen, which decides what each value means.
                    intent.putExtra("PARAM_MODE", 0);
                    startActivity(intent);
                    break;
                case R.id.importPlaylist:
                    intent = new Intent(getApplicationContext(), FileSelectPlaylistActivity.class);
                    intent.putExtra("PARAM_MODE", 1);
                    startActivity(intent);
                    break;
                case R.id.imageButtonGuidance:
                    if (imageButtonGuidance != null) {
                        // The preference is written first and the image is then set from the
                        // stored result, so the icon follows what was saved.
                        int level = switchShowMode();
                        imageButtonGuidance.setImageLevel(level);
                    }
                    break;
                case R.id.imageButtonDACConnecting:
                    if (imageButtonDACConnecting != null) {
                        int level = switchShowDialogMode();
                        imageButtonDACConnecting.setImageLevel(level);
                    }
                    break;
                case R.id.aboutRadius:
                    // Opens the product web page from a string resource with ACTION_VIEW, leaving
                    // it to whichever app handles the address.
                    Uri uri = Uri
                            .parse(getString(R.string.label_dac_product_webpage));
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;
                case R.id.payment:
                    intent = new Intent(getApplicationContext(),PurchaseActivity.class);
                    startActivity(intent);
                    break;
                case R.id.contact:
                    intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(getString(R.string.IDS_LBL_CONTACTS_SECTION_URL)));
                    startActivity(intent);
                    break;
                case R.id.streamingService:
                    intent = new Intent(getApplicationContext(), StreamingActivity.class);
                    // Started for a result so onActivityResult can close this screen when the
                    // streaming screen replies with RESULT_STREAMING_APPLE.
                    startActivityForResult(intent, REQUEST_CODE_STREAMING);
                    break;
                case R.id.storage:
                    intent = new Intent(getApplicationContext(), StorageActivity.class);
                    // Hands the base activity's current tab and top fragment tag to the storage
                    // screen under these extra keys.
                    intent.putExtra("IntentTag:CurrentTab", getCurrentTab());
                    intent.putExtra("IntentTag:FragmentTag", getTopFragmentTagForOther());
                    startActivity(intent);
                    break;

                case R.id.versionInformation:
                    // Shown through this activity's fragment manager with null and 2 as the extra
                    // arguments, whose handling lives in VersionDialogFragment.
                    VersionDialogFragment.newInstance().showDialogIfNeeds(getSupportFragmentManager(),
                            null, 2);
                    break;
                case R.id.updateSupportDevice:
                    UpdateDialogFragment.newInstance().showDialogIfNeeds(getSupportFragmentManager());
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Re-reads both flags so the toggle icons match the stored values; called from onResume, which
     * also runs after onCreate on first display.
     */
    private void updateUI() {
        if (imageButtonGuidance != null) {
            imageButtonGuidance.setImageLevel(getShowImageLevel());
        }
        if (imageButtonDACConnecting != null) {
            imageButtonDACConnecting.setImageLevel(getShowDialogImageLevel());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the streaming request is handled; any other result code from it leaves this screen
        // open.
        if (requestCode == REQUEST_CODE_STREAMING) {
            switch (resultCode) {
                case RESULT_STREAMING_APPLE:
                    // Forwards the same code to whoever started this screen and then closes it, so
                    // the caller receives the streaming choice as this activity's result.
                    setResult(RESULT_STREAMING_APPLE);
                    finish();
                    break;
                default:
                    break;
            }
        }
        // super runs for every request, including the one handled above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The layout must be set before setupEvent, whose findViewById calls read it.
        setContentView(R.layout.activity_settings_uiux);
        setupEvent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }
}
