/*
 * Lets the user choose which settings item quick play targets. The choice is stored in the shared
 * NeQuickPlayManager instance as an integer type, and the dialog then closes. Each of the ten rows
 * maps to a fixed value from 0 to 9. No result goes through sendResult; the choice is recorded
 * only in the manager. Repeat taps are ignored while the base class's processing flag is set, and
 * every branch of the listener clears the flag again.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer.quick.NeQuickPlayManager;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * QuickPlay設定項目リストダイアログ
 */
public class QuickPlaySettingDialogFragment extends NPDialogFragment
{
	/**
	 * QuickPlaySettingDialogFragmentオブジェクトを取得する。
	 *
	 * @return QuickPlaySettingDialogFragmentオブジェクトを返す。
	 */
	public static final QuickPlaySettingDialogFragment newInstance(){
		final QuickPlaySettingDialogFragment fragment = new QuickPlaySettingDialogFragment();
		final Bundle args = new Bundle();
		// An empty arguments bundle is attached; this class never reads from it.
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return QuickPlaySettingDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_dialog_quick_play_setting;
	}

	@Override
	protected double getHeightRate() {
		return 0.0;
	}

	@Override
	protected void makeUI(View view) {
		super.makeUI(view);

		// These lookups are not null-checked, so every one of these ids must exist in the layout,
		// because setOnClickListener is called directly on the result.
		linearLayoutEQ = (LinearLayout) view.findViewById(R.id.linearLayoutEQ);
		linearLayoutEQ.setOnClickListener(listenerClicked);

		linearLayoutPresetEQ = (LinearLayout) view.findViewById(R.id.linearLayoutPresetEQ);
		linearLayoutPresetEQ.setOnClickListener(listenerClicked);

		linearLayoutGraphicEQ = (LinearLayout) view.findViewById(R.id.linearLayoutGraphicEQ);
		linearLayoutGraphicEQ.setOnClickListener(listenerClicked);

		linearLayoutSplineEQ = (LinearLayout) view.findViewById(R.id.linearLayoutSplineEQ);
		linearLayoutSplineEQ.setOnClickListener(listenerClicked);

		linearLayoutUSBDriver = (LinearLayout) view.findViewById(R.id.linearLayoutUSBDriver);
		linearLayoutUSBDriver.setOnClickListener(listenerClicked);

		linearLayoutPlaySetting = (LinearLayout) view.findViewById(R.id.linearLayoutPlaySetting);
		linearLayoutPlaySetting.setOnClickListener(listenerClicked);

		linearLayoutUpSampling = (LinearLayout) view.findViewById(R.id.linearLayoutUpSampling);
		linearLayoutUpSampling.setOnClickListener(listenerClicked);

		linearLayoutInteger = (LinearLayout) view.findViewById(R.id.linearLayoutInteger);
		linearLayoutInteger.setOnClickListener(listenerClicked);

		linearLayoutDoP = (LinearLayout) view.findViewById(R.id.linearLayoutDoP);
		linearLayoutDoP.setOnClickListener(listenerClicked);

		linearLayoutNextPlay = (LinearLayout) view.findViewById(R.id.linearLayoutNextPlay);
		linearLayoutNextPlay.setOnClickListener(listenerClicked);
	}

	private LinearLayout linearLayoutEQ;
	private LinearLayout linearLayoutPresetEQ;
	private LinearLayout linearLayoutGraphicEQ;
	private LinearLayout linearLayoutSplineEQ;
	private LinearLayout linearLayoutUSBDriver;
	private LinearLayout linearLayoutPlaySetting;
	private LinearLayout linearLayoutUpSampling;
	private LinearLayout linearLayoutInteger;
	private LinearLayout linearLayoutDoP;
	private LinearLayout linearLayoutNextPlay;

	private final View.OnClickListener listenerClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The manager is fetched before the processing check, so it is looked up on every tap,
			// including ones that are then ignored.
			final NeQuickPlayManager quickPlayManager = NeQuickPlayManager.sharedManager(getActivity());
			if(isProcessing()) return;

			startProccess();

			switch(v.getId()){
			// Row-to-type mapping: EQ 0, preset EQ 1, graphic EQ 2, spline EQ 3, USB driver 4,
			// play setting 5, upsampling 6, integer 7, DoP 8, next play 9. Changing a number
			// changes what the manager stores for that row.
			case R.id.linearLayoutNextPlay:
				//ネクストプレイ
				quickPlayManager.setCurrentQuickPlayType(9);
				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutEQ:
				//EQ(簡易)
				quickPlayManager.setCurrentQuickPlayType(0);
				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutPresetEQ:
				//EQプリセット
				quickPlayManager.setCurrentQuickPlayType(1);
				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutGraphicEQ:
				//Graphic EQ
				quickPlayManager.setCurrentQuickPlayType(2);
				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutSplineEQ:
				//Spline EQ
				quickPlayManager.setCurrentQuickPlayType(3);
				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutUSBDriver:
				//ドライバ設定
				quickPlayManager.setCurrentQuickPlayType(4);
				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutPlaySetting:
				//再生設定
				quickPlayManager.setCurrentQuickPlayType(5);
				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutUpSampling:
				//アップサンプリング設定
				quickPlayManager.setCurrentQuickPlayType(6);
				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutInteger:
				//インテジャーモード設定
				quickPlayManager.setCurrentQuickPlayType(7);
				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutDoP:
				//DoP設定
				quickPlayManager.setCurrentQuickPlayType(8);
				closeDialog();
				endProccess();
				break;

			default:
				// Clears the flag for an unrecognized view. This dialog has no cancel row, so
				// every case ends the processing state.
				endProccess();
				break;
			}
		}
	};
}
