/*
 * Settings screen that shows and changes playback preferences held by AppPreferenceManager.
 * onCreate inflates the layout and setupEvent binds the views to one shared click listener, and
 * onResume calls updateUI so the toggles and summary texts are refreshed each time the screen
 * returns to the front, including after a sub-settings screen closes. Most toggles flip a stored
 * boolean and put the new 0/1 image level on their button. The USB driver toggle only turns on
 * after the user confirms a dialog, and that answer arrives through onResultDialogFragment.
 */
package jp.co.zenratix.neplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;

public class SettingsActivity extends AppBaseActivity {
	/**
	 * Image levels passed to ImageButton.setImageLevel: 0 when a stored boolean mode is off, 1
	 * when it is on.
	 */
	public final static int UnSelectedImageLevel = 0;
	public final static int SelectedImageLevel = 1;
	/**
	 * Stored maximum DAC sampling rates in Hz, matched against getDACMaxSamplingrate() by
	 * updateMaxOutputDAC to pick the summary label.
	 */
	public final static int OutputDACSamplingRate44100 = 44100;
	public final static int OutputDACSamplingRate48000 = 48000;
	public final static int OutputDACSamplingRate88200 = 88200;
	public final static int OutputDACSamplingRate96000 = 96000;
	public final static int OutputDACSamplingRate176400 = 176400;
	public final static int OutputDACSamplingRate192000 = 192000;
	public final static int OutputDACSamplingRate352800 = 352800;
	public final static int OutputDACSamplingRate384000 = 384000;
	public final static int OutputDACSamplingRate705600 = 705600;
	public final static int OutputDACSamplingRate768000 = 768000;
	/**
	 * Values of the PCM play balance setting, compared against getPCMBalanceMode().
	 */
	public final static int PCMPreformanceMode = 0;
	public final static int PCMSoundQualityMode = 1;

	private ImageButton imageButtonUSBDriver;
	private ImageButton imageButtonDSDOverPCM;
	private ImageButton imageButtonFade;
	private ImageButton imageButtonUseMediaPlayer;
	private ImageButton imageButtonUpSampling;
	private ImageButton imagebuttonIntegralMultiple;
	private ImageButton imageButtonResume;

	/**
	 * Request code that ties the USB driver confirmation dialog to the branch in
	 * onResultDialogFragment that handles its answer.
	 */
	static final int REQUEST_CODE_CONFIRM_USBDRIVER = 101;

	private ViewGroup layoutBluetooth;
	private ViewGroup relativeLayoutMaxOutputDAC;
	private ViewGroup relativeLayoutPCMPlayBalance;

	private ViewGroup layoutUsbOutput;

	private TextView textViewPCMPlayBalance;
	private TextView textViewMaxOutputDAC;

	/**
	 * Returns the stored sampling rate in Hz, not a 0/1 level, so it is matched against the
	 * OutputDACSamplingRate constants rather than used as an image level.
	 */
	private int getDACConnectingImageLevel() {
		return AppPreferenceManager.sharedManager(getApplicationContext()).getDACMaxSamplingrate();
	}

	/**
	 * Each boolean getter below reads one preference and maps true to SelectedImageLevel and false
	 * to UnSelectedImageLevel.
	 */
	private int getDSDOverPCMImageLevel() {
		return (AppPreferenceManager.sharedManager(getApplicationContext()).isDSDOverPCMMode()) ? SelectedImageLevel : UnSelectedImageLevel;
	}

	private int getFadeImageLevel() {
		return (AppPreferenceManager.sharedManager(getApplicationContext()).isFadeMode()) ? SelectedImageLevel : UnSelectedImageLevel;
	}

	private int getIntegralMultipleImageLevel() {
		return (AppPreferenceManager.sharedManager(getApplicationContext()).isIntegralMultipleMode()) ? SelectedImageLevel : UnSelectedImageLevel;
	}

	private int getMediaPlayerImageLevel() {
		return (AppPreferenceManager.sharedManager(getApplicationContext()).isMediaPlayerMode()) ? SelectedImageLevel : UnSelectedImageLevel;
	}

	private int getReplayImageLevel() {
		return (AppPreferenceManager.sharedManager(getApplicationContext()).isReplayMode()) ? SelectedImageLevel : UnSelectedImageLevel;
	}

	/**
	 * Returns the stored balance value unchanged, so it is compared with PCMPreformanceMode and
	 * PCMSoundQualityMode.
	 */
	private int getSoundQualityImageLevel() {
		return AppPreferenceManager.sharedManager(getApplicationContext()).getPCMBalanceMode();
	}

	private int getUSBDriverImageLevel() {
		return (AppPreferenceManager.sharedManager(getApplicationContext()).isUSBDriverMode()) ? SelectedImageLevel : UnSelectedImageLevel;
	}

	private int getUpSamplingImageLevel() {
		return (AppPreferenceManager.sharedManager(getApplicationContext()).isUpSamplingMode()) ? SelectedImageLevel : UnSelectedImageLevel;
	}

	/**
	 * Shared by every clickable view, which it tells apart by view id. Toggle buttons store the
	 * change and show the level their switch method returns, while the DAC, balance and Bluetooth
	 * rows open their own screens, whose results show up through onResume.
	 */
	private final View.OnClickListener listenerClicked = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.imageButtonUSBDriver:
				if (imageButtonUSBDriver != null) {
					imageButtonUSBDriver.setImageLevel(switchUSBDriverMode());
				}
				break;
			case R.id.relativeLayoutMaxOutputDAC:
				Intent i = new Intent(getApplicationContext(), SettingsDACConnectingActivity.class);
				startActivity(i);
				break;
			case R.id.layoutBluetooth:
				Intent i3 = new Intent(getApplicationContext(), SettingsBluetoothDeviceActivity.class);
				startActivity(i3);
				break;
			case R.id.imageButtonUpSampling:
				if (imageButtonUpSampling != null) {
					imageButtonUpSampling.setImageLevel(switchUpSamplingMode());
				}
				break;
			case R.id.imagebuttonIntegralMultiple:
				if (imagebuttonIntegralMultiple != null) {
					imagebuttonIntegralMultiple.setImageLevel(switchIntegralMultipleMode());
				}
				break;
			case R.id.imageButtonDSDOverPCM:
				if (imageButtonDSDOverPCM != null) {
					// The warning is checked after the switch, so it appears only when the mode
					// has just been turned on, not when it is turned off.
					imageButtonDSDOverPCM.setImageLevel(switchDSDOverPCMMode());
					if (getDSDOverPCMImageLevel() > 0) {
						CommonAlertDialogFragment dialog = CommonAlertDialogFragment.newInstance(getString(R.string.IDS_MESSAGE_WARNING_DOP));
						dialog.showDialogIfNeeds(getSupportFragmentManager());
					}
				}
				break;
			case R.id.relativeLayoutPCMPlayBalance:
				Intent i2 = new Intent(getApplicationContext(), SettingsPCMBalanceActivity.class);
				startActivity(i2);
				break;
			case R.id.imageButtonFade:
				if (imageButtonFade != null) {
					imageButtonFade.setImageLevel(switchFadeMode());
				}
				break;
			case R.id.imageButtonResume:
				if (imageButtonResume != null) {
					imageButtonResume.setImageLevel(switchReplayMode());
				}
				break;
			case R.id.imageButtonUseMediaPlayer:
				if (imageButtonUseMediaPlayer != null) {
					imageButtonUseMediaPlayer.setImageLevel(switchMediaPlayerMode());
				}
				break;
			}
		}
	};

	/**
	 * Must run before updateUI, which reads the fields looked up here. Each listener is attached
	 * only if its view is found in the layout.
	 */
	private void setupEvent() {
		imageButtonUSBDriver = (ImageButton) findViewById(R.id.imageButtonUSBDriver);
		if (imageButtonUSBDriver != null) {
			imageButtonUSBDriver.setOnClickListener(listenerClicked);
		}

		relativeLayoutMaxOutputDAC = (ViewGroup) findViewById(R.id.relativeLayoutMaxOutputDAC);
		if (relativeLayoutMaxOutputDAC != null) {
			relativeLayoutMaxOutputDAC.setOnClickListener(listenerClicked);
		}

		layoutBluetooth = (ViewGroup) findViewById(R.id.layoutBluetooth);
		if (layoutBluetooth != null) {
			layoutBluetooth.setOnClickListener(listenerClicked);
			// The Bluetooth row gets a listener but is hidden at once, so its click case cannot be
			// reached while it stays gone.
			layoutBluetooth.setVisibility(View.GONE);
		}

		imageButtonUpSampling = (ImageButton) findViewById(R.id.imageButtonUpSampling);
		if (imageButtonUpSampling != null) {
			imageButtonUpSampling.setOnClickListener(listenerClicked);
		}

		imagebuttonIntegralMultiple = (ImageButton) findViewById(R.id.imagebuttonIntegralMultiple);
		if (imagebuttonIntegralMultiple != null) {
			imagebuttonIntegralMultiple.setOnClickListener(listenerClicked);
		}

		imageButtonDSDOverPCM = (ImageButton) findViewById(R.id.imageButtonDSDOverPCM);
		if (imageButtonDSDOverPCM != null) {
			imageButtonDSDOverPCM.setOnClickListener(listenerClicked);
		}

		relativeLayoutPCMPlayBalance = (ViewGroup) findViewById(R.id.relativeLayoutPCMPlayBalance);
		if (relativeLayoutPCMPlayBalance != null) {
			relativeLayoutPCMPlayBalance.setOnClickListener(listenerClicked);
		}

		imageButtonFade = (ImageButton) findViewById(R.id.imageButtonFade);
		if (imageButtonFade != null) {
			imageButtonFade.setOnClickListener(listenerClicked);
		}

		imageButtonResume = (ImageButton) findViewById(R.id.imageButtonResume);
		if (imageButtonResume != null) {
			imageButtonResume.setOnClickListener(listenerClicked);
		}

		imageButtonUseMediaPlayer = (ImageButton) findViewById(R.id.imageButtonUseMediaPlayer);
		if (imageButtonUseMediaPlayer != null) {
			imageButtonUseMediaPlayer.setOnClickListener(listenerClicked);
		}

		// These three views only show values and get no listener; updateUI fills them in.
		layoutUsbOutput = (ViewGroup) findViewById(R.id.layoutUsbOutput);
		textViewPCMPlayBalance = (TextView) findViewById(R.id.textViewPCMPlayBalance);
		textViewMaxOutputDAC = (TextView) findViewById(R.id.textViewMaxOutputDAC);
	}

	/**
	 * Each switch method below reads the current flag, stores its negation and returns the level
	 * read back from storage, so the button shows the saved state. For example, fade off (level 0)
	 * is stored as on and returns 1.
	 */
	private int switchDSDOverPCMMode() {
		boolean is = AppPreferenceManager.sharedManager(getApplicationContext()).isDSDOverPCMMode();
		AppPreferenceManager.sharedManager(getApplicationContext()).setDSDOverPCMMode(is == false);
		return getDSDOverPCMImageLevel();
	}

	private int switchFadeMode() {
		boolean is = AppPreferenceManager.sharedManager(getApplicationContext()).isFadeMode();
		AppPreferenceManager.sharedManager(getApplicationContext()).setFadeMode(is == false);
		return getFadeImageLevel();
	}

	private int switchIntegralMultipleMode() {
		boolean is = AppPreferenceManager.sharedManager(getApplicationContext()).isIntegralMultipleMode();
		AppPreferenceManager.sharedManager(getApplicationContext()).setIntegralMultipleMode(is == false);
		return getIntegralMultipleImageLevel();
	}

	private int switchMediaPlayerMode() {
		boolean is = AppPreferenceManager.sharedManager(getApplicationContext()).isMediaPlayerMode();
		AppPreferenceManager.sharedManager(getApplicationContext()).setMediaPlayerMode(is == false);
		return getMediaPlayerImageLevel();
	}

	private int switchReplayMode() {
		boolean is = AppPreferenceManager.sharedManager(getApplicationContext()).isReplayMode();
		AppPreferenceManager.sharedManager(getApplicationContext()).setReplayMode(is == false);
		return getReplayImageLevel();
	}

	/**
	 * Turning the driver off is immediate, but turning it on only opens a confirmation dialog and
	 * returns the still-off level, so the button stays unselected until the user presses OK.
	 */
	private int switchUSBDriverMode() {
		boolean is = AppPreferenceManager.sharedManager(getApplicationContext()).isUSBDriverMode();
		if (!is) {
			CommonConfirmDialogFragment2 dialog = CommonConfirmDialogFragment2.newInstance(
					getString(R.string.IDS_LBL_USB_DRIVER_MESSAGE),
					getString(R.string.dialog_ok), getString(R.string.action_cancel));
			dialog.showDialogIfNeeds(getSupportFragmentManager(),
					null, REQUEST_CODE_CONFIRM_USBDRIVER);
			// The flag has not changed at this point, so this returns UnSelectedImageLevel.
			return getUSBDriverImageLevel();
		} else {
			AppPreferenceManager.sharedManager(getApplicationContext()).setUSBDriverMode(is == false);
		}
		return getUSBDriverImageLevel();
	}

	private int switchUpSamplingMode() {
		boolean is = AppPreferenceManager.sharedManager(getApplicationContext()).isUpSamplingMode();
		AppPreferenceManager.sharedManager(getApplicationContext()).setUpSamplingMode(is == false);
		return getUpSamplingImageLevel();
	}

	/**
	 * Maps the stored rate to its label, so 96000 gives IDS_DAC_OUTPUT_VALUE_4. A rate with no
	 * matching case leaves the text empty.
	 */
	private void updateMaxOutputDAC() {
		String str = "";
		switch (getDACConnectingImageLevel()) {
		case OutputDACSamplingRate44100:
			str = getString(R.string.IDS_DAC_OUTPUT_VALUE_1);
			break;
		case OutputDACSamplingRate48000:
			str = getString(R.string.IDS_DAC_OUTPUT_VALUE_2);
			break;
		case OutputDACSamplingRate88200:
			str = getString(R.string.IDS_DAC_OUTPUT_VALUE_3);
			break;
		case OutputDACSamplingRate96000:
			str = getString(R.string.IDS_DAC_OUTPUT_VALUE_4);
			break;
		case OutputDACSamplingRate176400:
			str = getString(R.string.IDS_DAC_OUTPUT_VALUE_5);
			break;
		case OutputDACSamplingRate192000:
			str = getString(R.string.IDS_DAC_OUTPUT_VALUE_6);
			break;
		case OutputDACSamplingRate352800:
			str = getString(R.string.IDS_DAC_OUTPUT_VALUE_7);
			break;
		case OutputDACSamplingRate384000:
			str = getString(R.string.IDS_DAC_OUTPUT_VALUE_8);
			break;
		case OutputDACSamplingRate705600:
			str = getString(R.string.IDS_DAC_OUTPUT_VALUE_9);
			break;
		case OutputDACSamplingRate768000:
			str = getString(R.string.IDS_DAC_OUTPUT_VALUE_10);
			break;
		}
		// Called only from updateUI after it has checked textViewMaxOutputDAC for null.
		textViewMaxOutputDAC.setText(str);
	}

	/**
	 * Shows the title of the stored balance mode: 0 gives the ITEM0 title and 1 the ITEM1 title.
	 * Any other value falls to default and clears the text.
	 */
	private void updatePCMPlayBalance() {
		String playbalanceTitleString = "";
		switch (getSoundQualityImageLevel()) {
		case PCMPreformanceMode:
			playbalanceTitleString = getString(R.string.IDS_LBL_PCMPLAYBALANCE_ITEM0_TITLE);
			break;
		case PCMSoundQualityMode:
			playbalanceTitleString = getString(R.string.IDS_LBL_PCMPLAYBALANCE_ITEM1_TITLE);
			break;
		default:
			break;
		}
		textViewPCMPlayBalance.setText(playbalanceTitleString);
	}

	/**
	 * Rebuilds every control from stored preferences and never from earlier view state, so changes
	 * made on sub-settings screens appear when this screen resumes.
	 */
	private void updateUI() {
		if (imageButtonUSBDriver != null) {
			imageButtonUSBDriver.setImageLevel(getUSBDriverImageLevel());
		}

		if (imageButtonUpSampling != null) {
			imageButtonUpSampling.setImageLevel(getUpSamplingImageLevel());
		}

		if (imagebuttonIntegralMultiple != null) {
			imagebuttonIntegralMultiple.setImageLevel(getIntegralMultipleImageLevel());
		}

		if (imageButtonDSDOverPCM != null) {
			imageButtonDSDOverPCM.setImageLevel(getDSDOverPCMImageLevel());
		}

		if (imageButtonFade != null) {
			imageButtonFade.setImageLevel(getFadeImageLevel());
		}

		if (imageButtonResume != null) {
			imageButtonResume.setImageLevel(getReplayImageLevel());
		}

		if (imageButtonUseMediaPlayer != null) {
			imageButtonUseMediaPlayer.setImageLevel(getMediaPlayerImageLevel());
		}

		if (textViewPCMPlayBalance != null) {
			updatePCMPlayBalance();
		}

		if (textViewMaxOutputDAC != null) {
			updateMaxOutputDAC();
		}

		// Unlike the other views, layoutUsbOutput is not checked for null, so the layout must
		// contain it or this call throws.
		layoutUsbOutput.setVisibility(View.VISIBLE);
		layoutUsbOutput.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		this.setupEvent();
	}

	/**
	 * Receives the result of the USB driver dialog. Only OK stores the mode as on and updates the
	 * button, so cancel leaves it off. Dialogs with any other request code go to the base
	 * activity.
	 */
	@Override
	public void onResultDialogFragment(CustomDialogFragment caller, String tag, Bundle extra, int resultType, Object data) {
		if (caller.getTargetRequestCode() == REQUEST_CODE_CONFIRM_USBDRIVER) {
			if (resultType == CustomDialogFragment.OK) {
				AppPreferenceManager.sharedManager(getApplicationContext()).setUSBDriverMode(true);
				imageButtonUSBDriver.setImageLevel(getUSBDriverImageLevel());
			}
		} else {
			super.onResultDialogFragment(caller, tag, extra, resultType, data);
		}
	}

	@Override
	protected void onResume() {
		// Runs on first display and on each return from another screen, so the UI follows the
		// latest stored settings.
		super.onResume();
		updateUI();
	}
}
