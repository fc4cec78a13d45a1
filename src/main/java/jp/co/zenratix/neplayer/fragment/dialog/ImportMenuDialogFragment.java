/*
 * Shows a menu of six import sources and reports the chosen one. makeUI attaches one shared click
 * listener to every entry. The listener maps the clicked view's id to a RESULT_ constant, sends it
 * as data with result code 3, and closes the dialog. Each selection is wrapped by the isProcessing
 * check and a startProccess call, so a tap is ignored while processing is marked.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class ImportMenuDialogFragment extends NPDialogFragment {

	/**
	 * Values 11 to 16 travel as the result data, one per menu entry, while the result code itself
	 * is always 3.
	 */
	public static final int RESULT_IMPORT_SETTINGS = 11;
	public static final int RESULT_MORA = 12;
	public static final int RESULT_EONKYO = 13;
	public static final int RESULT_OTOTOY = 14;
    public static final int RESULT_SPOTIFY = 15;
	public static final int RESULT_APPLE = 16;

	private ViewGroup layoutImportSettings;
	private ViewGroup layoutImportMora;
	private ViewGroup layoutImportEOnkyo;
	private ViewGroup layoutImportOtotoy;
    private ViewGroup layoutImportSpotify;
	private ViewGroup layoutImportApple;

    /**
     * No arguments are set, because the menu needs no input.
     */
    public static final ImportMenuDialogFragment newInstance() {
		ImportMenuDialogFragment dialog = new ImportMenuDialogFragment();

		return dialog;
	}

	@Override
	public String getFragmentTag() {
		return ImportMenuDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_dialog_import_menu;
	}

	@Override
	protected double getHeightRate() {
		return 0.0;
	}

	@Override
	protected void makeUI(View dlg) {

		super.makeUI(dlg);

		// These views are not null-checked, unlike in the other dialogs, so the layout must
		// contain all six ids or setOnClickListener throws.
		layoutImportSettings = (ViewGroup) dlg.findViewById(R.id.layoutImportSettings);
		layoutImportMora = (ViewGroup) dlg.findViewById(R.id.layoutImportMora);
		layoutImportEOnkyo = (ViewGroup) dlg.findViewById(R.id.layoutImportEOnkyo);
		layoutImportOtotoy = (ViewGroup) dlg.findViewById(R.id.layoutImportOtotoy);
		layoutImportSpotify = (ViewGroup) dlg.findViewById(R.id.layoutImportSpotify);
		layoutImportApple = (ViewGroup) dlg.findViewById(R.id.layoutImportApple);

		layoutImportSettings.setOnClickListener(layoutClickListener);
		layoutImportMora.setOnClickListener(layoutClickListener);
		layoutImportEOnkyo.setOnClickListener(layoutClickListener);
		layoutImportOtotoy.setOnClickListener(layoutClickListener);
        layoutImportSpotify.setOnClickListener(layoutClickListener);
		layoutImportApple.setOnClickListener(layoutClickListener);
	}

	private final View.OnClickListener layoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (isProcessing()) {
				return;
			}


			// Only a recognised id starts processing, so a click on any other view leaves the
			// dialog open and unchanged.
			if (v.getId() == R.id.layoutImportSettings) {
				startProccess();
				// For example, tapping the settings entry sends 11 with code 3 and then closes the
				// dialog.
				sendResult(3, ImportMenuDialogFragment.RESULT_IMPORT_SETTINGS);
				closeDialog();
			} else if (v.getId() == R.id.layoutImportMora) {
				startProccess();
				sendResult(3, ImportMenuDialogFragment.RESULT_MORA);
				closeDialog();
			} else if (v.getId() == R.id.layoutImportEOnkyo) {
				startProccess();
				sendResult(3, ImportMenuDialogFragment.RESULT_EONKYO);
				closeDialog();
			} else if (v.getId() == R.id.layoutImportOtotoy) {
				startProccess();
				sendResult(3, ImportMenuDialogFragment.RESULT_OTOTOY);
				closeDialog();
			} else if (v.getId() == R.id.layoutImportSpotify) {
				startProccess();
				sendResult(3, ImportMenuDialogFragment.RESULT_SPOTIFY);
				closeDialog();
			} else if (v.getId() == R.id.layoutImportApple) {
				startProccess();
				sendResult(3, ImportMenuDialogFragment.RESULT_APPLE);
				closeDialog();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


}
