/*
 * A storage-picker dialog that lets the user choose where settings are imported from: internal
 * storage, SD card or USB. The choice is held in mImportMode, which is loaded from preferences or
 * saved state, and updateStorageMode shows it as one checked image. Rows for storage that is not
 * mounted or not supported on the running Android version are hidden. Picking the SD row asks for
 * document-tree access through a confirm dialog, then the system tree picker, and the granted tree
 * URI is saved. The chosen mode is written to preferences only when OK is pressed; Cancel leaves
 * the stored mode unchanged.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import jp.co.zenratix.neplayer.CommonConfirmDialogFragment2;
import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer_ver2.R;

public class ImportSettingsDialogFragment extends NPDialogFragment
	implements CustomDialogFragment.CallbackEvent
{
	// 0: internal storage, 1: SD card, 2: USB
	private int mImportMode = 0;

	/**
	 * Each storage row has a separator view that is always shown or hidden together with it.
	 */
	private ViewGroup linearLayoutInternalStorage;
	private ViewGroup linearLayoutSDCard;
	private ViewGroup linearLayoutUSB;
	private ViewGroup linearLayoutInternalStorageSeparator;
	private ViewGroup linearLayoutSDCardSeparator;
	private ViewGroup linearLayoutUSBSeparator;
	private Button buttonCancel;
	private Button buttonOK;

	private ImageView imageViewCheckInternal;
	private ImageView imageViewCheckSD;
	private ImageView imageViewCheckUSB;

	public static final ImportSettingsDialogFragment newInstance()
	{
		ImportSettingsDialogFragment f = new ImportSettingsDialogFragment();
		return f;
	}

	@Override
	public String getFragmentTag()
	{
		return ImportSettingsDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.fragment_dialog_import;
	}

	@Override
	protected void makeUI(View v)
	{
		super.makeUI(v);

		linearLayoutInternalStorage = (ViewGroup) v.findViewById(R.id.linearLayoutInternalStorage);
		linearLayoutSDCard = (ViewGroup) v.findViewById(R.id.linearLayoutSDCard);
		linearLayoutUSB = (ViewGroup) v.findViewById(R.id.linearLayoutUSB);
		linearLayoutInternalStorageSeparator = (ViewGroup) v.findViewById(R.id.linearLayoutInternalStorageSeparator);
		linearLayoutSDCardSeparator = (ViewGroup) v.findViewById(R.id.linearLayoutSDCardSeparator);
		linearLayoutUSBSeparator = (ViewGroup) v.findViewById(R.id.linearLayoutUSBSeparator);
		buttonCancel = (Button) v.findViewById(R.id.buttonCancel);
		buttonOK = (Button) v.findViewById(R.id.buttonOK);
		imageViewCheckInternal = (ImageView) v.findViewById(R.id.imageViewCheckInternal);
		imageViewCheckSD = (ImageView) v.findViewById(R.id.imageViewCheckSD);
		imageViewCheckUSB = (ImageView) v.findViewById(R.id.imageViewCheckUSB);

		// A single listener serves all five clickable views and tells them apart by view id.
		linearLayoutInternalStorage.setOnClickListener(layoutClickListener);
		linearLayoutSDCard.setOnClickListener(layoutClickListener);
		linearLayoutUSB.setOnClickListener(layoutClickListener);
		buttonCancel.setOnClickListener(layoutClickListener);
		buttonOK.setOnClickListener(layoutClickListener);

		// Draws the check marks for whatever mImportMode holds when the UI is built.
		updateStorageMode();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		NePlayerApplication app = (NePlayerApplication) getActivity().getApplication();
		NePlayerStorageInfo storageInfo = app.getAllStorageInfo();

		if (storageInfo.isMountedInternal()) {
			linearLayoutInternalStorage.setVisibility(View.VISIBLE);
			linearLayoutInternalStorageSeparator.setVisibility(View.VISIBLE);
		} else {
			linearLayoutInternalStorage.setVisibility(View.GONE);
			linearLayoutInternalStorageSeparator.setVisibility(View.GONE);
		}

		// On KitKat the SD row stays hidden even when a card is mounted; on any other version it
		// follows isMountedSD.
		if (storageInfo.isMountedSD() && (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT)) {
			linearLayoutSDCard.setVisibility(View.VISIBLE);
			linearLayoutSDCardSeparator.setVisibility(View.VISIBLE);
		} else {
			linearLayoutSDCard.setVisibility(View.GONE);
			linearLayoutSDCardSeparator.setVisibility(View.GONE);
		}

		// The USB row depends only on the OS version: shown below Marshmallow and hidden from
		// Marshmallow up, whatever is attached.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			linearLayoutUSB.setVisibility(View.VISIBLE);
			linearLayoutUSBSeparator.setVisibility(View.VISIBLE);
		} else {
			linearLayoutUSB.setVisibility(View.GONE);
			linearLayoutUSBSeparator.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// The saved value wins; if the bundle lacks the key, or there is no bundle, the stored
		// preference is used instead.
		if (savedInstanceState != null) {
			mImportMode = savedInstanceState.getInt("mImportMode", AppPreferenceManager.sharedManager(getContext()).getImportMode());
		} else {
			mImportMode = AppPreferenceManager.sharedManager(getContext()).getImportMode();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Keeps an unconfirmed choice across recreation, because preferences are written only on
		// OK.
		outState.putInt("mImportMode", mImportMode);
	}

	/**
	 * Two distinct request codes: 8999 targets the confirm dialog and 9000 the document-tree
	 * picker, so onActivityResult can match its own result.
	 */
	protected final int REQUEST_CODE_CONFIRM = 8999;
	protected final int REQUEST_CODE_DOCUMENT = 9000;

	@Override
	public void onResultDialogFragment(CustomDialogFragment dialog, String tag, Bundle args, int resultCode, Object result)
	{
		// Any OK result delivered to this callback opens the tree picker. Below Lollipop nothing
		// happens, because that intent needs API 21.
		if (resultCode == OK) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				startActivityForResult(intent, REQUEST_CODE_DOCUMENT);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_CODE_DOCUMENT && resultCode == Activity.RESULT_OK && data != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Uri uri = data.getData();
				// Takes a persistable read and write grant so the chosen tree stays usable after a
				// restart, then stores its URI as the SD card location.
				int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
				getContext().getContentResolver().takePersistableUriPermission(uri, flags);

				AppPreferenceManager.sharedManager(getContext()).setUrlSDCard(uri);
			}
		}

		// super is called for every request code, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void requestGrantDialog()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Runs on each tap of the SD row and passes this fragment and REQUEST_CODE_CONFIRM so
			// the answer comes back to onResultDialogFragment.
			CommonConfirmDialogFragment2.newInstance(
					getString(R.string.IDS_LBL_IMPORT_SD_GRANT),
					getString(R.string.IDS_LBL_GRANT),
					getString(R.string.action_cancel))
					.showDialogIfNeeds(
							getFragmentManager(), ImportSettingsDialogFragment.this, REQUEST_CODE_CONFIRM);
		}
	}

	private void updateStorageMode()
	{
		// Exactly one of the three images gets level 1. Any value other than 1 or 2 falls to
		// default, so a mode of 5 marks internal storage.
		switch (mImportMode)
		{
			case 1:
				imageViewCheckInternal.setImageLevel(0);
				imageViewCheckSD.setImageLevel(1);
				imageViewCheckUSB.setImageLevel(0);
				break;
			case 2:
				imageViewCheckInternal.setImageLevel(0);
				imageViewCheckSD.setImageLevel(0);
				imageViewCheckUSB.setImageLevel(1);
				break;
			default:
				imageViewCheckInternal.setImageLevel(1);
				imageViewCheckSD.setImageLevel(0);
				imageViewCheckUSB.setImageLevel(0);
				break;
		}
	}

	private final View.OnClickListener layoutClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Clicks are ignored while processing. Cancel and OK call startProccess and never
			// endProccess, so no second click is handled before the dialog closes.
			if (isProcessing()) {
				return;
			} else {
				if (v.getId() == R.id.linearLayoutInternalStorage) {
					mImportMode = 0;
					updateStorageMode();
				} else if (v.getId() == R.id.linearLayoutSDCard) {
					mImportMode = 1;
					updateStorageMode();
					// Selecting the SD card updates the check first and then starts the
					// access-grant flow.
					requestGrantDialog();
				} else if (v.getId() == R.id.linearLayoutUSB) {
					mImportMode = 2;
					updateStorageMode();
				} else if (v.getId() == R.id.buttonCancel) {
					startProccess();
					// Cancel reports result 1 and discards the selection.
					sendResult(1, 0);
					closeDialog();
				} else if (v.getId() == R.id.buttonOK) {
					// The mode is persisted before the result is sent, so receivers of result 3
					// can read the new value.
					AppPreferenceManager.sharedManager(getContext()).setImportMode(mImportMode);
					startProccess();
					sendResult(3, 0);
					closeDialog();
				}
			}
		}
	};
}
