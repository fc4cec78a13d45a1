/*
 * Drives the player's equalizer from ten band sliders plus master gain and left/right balance
 * sliders. onCreate builds one NeEqualizerSettings with ten flat bands at the BAND_LIST_10
 * frequencies. Every slider listener edits that single object and sends all of it to playback
 * through getMediaBrowserHelper().setEqualizer.
 */
package jp.co.zenratix.neplayer;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.player.NeBandParameter;
import jp.co.zenratix.player.NeEqualizerSettings;

/**
 * 10bandサンプル。
 */
public class EqualizerSampleActivity extends AppBaseActivity {

	/** 周波数10分割 */
	private static final float[] BAND_LIST_10 = new float[] { 32f, 64f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f };
	/** 周波数15分割 */
	private static final float[] BAND_LIST_15 = new float[] { 25f, 40f, 63f, 100f, 160f, 250f, 400f, 630f, 1000f, 1600f, 2500f, 4000f, 6300f, 10000f, 16000f };
	/** バンド幅設定値(BAND_LIST_10,BAND_LIST_15に合わせて設定) */
	private static final float BAND_WIDTH = 2f;

	/**
	 * mEqualizerSettings and the three listeners are field initialisers, so they exist before
	 * onCreate runs even though they are declared below it. onCreate registers the listeners first
	 * and fills in the band data afterwards.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equalizer_sample);

		((SeekBar) findViewById(R.id.seekBarEQ0)).setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		((SeekBar) findViewById(R.id.seekBarEQ1)).setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		((SeekBar) findViewById(R.id.seekBarEQ2)).setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		((SeekBar) findViewById(R.id.seekBarEQ3)).setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		((SeekBar) findViewById(R.id.seekBarEQ4)).setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		((SeekBar) findViewById(R.id.seekBarEQ5)).setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		((SeekBar) findViewById(R.id.seekBarEQ6)).setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		((SeekBar) findViewById(R.id.seekBarEQ7)).setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		((SeekBar) findViewById(R.id.seekBarEQ8)).setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		((SeekBar) findViewById(R.id.seekBarEQ9)).setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		((SeekBar) findViewById(R.id.seekBarGain)).setOnSeekBarChangeListener(mOnSeekBarGainChangeListener);
		((SeekBar) findViewById(R.id.seekBarBalance)).setOnSeekBarChangeListener(mOnSeekBarBalanceChangeListener);

		// サンプル用に全バンド設定用のパラメータ作成する
		mEqualizerSettings.setGain(0f);
		mEqualizerSettings.setBalance(0f);
		mEqualizerSettings.setEqualizerName("test");
		// Ten bands, one per BAND_LIST_10 frequency, each at 0 dB gain with width BAND_WIDTH.
		// Slider indices 0 to 9 address them in the same order.
		List<NeBandParameter> bandList = new ArrayList<>();
		for (int i = 0; i < BAND_LIST_10.length; i++) {
			NeBandParameter param = new NeBandParameter(BAND_LIST_10[i], 0f, BAND_WIDTH);
			bandList.add(param);
		}
		mEqualizerSettings.setBandData(bandList.toArray(new NeBandParameter[0]));
	}

	/**
	 * EQ操作用データ。<br>
	 * EQのデータはこれに集約される。
	 */
	private NeEqualizerSettings mEqualizerSettings = new NeEqualizerSettings();

	/** EQ用SeikBar操作受け取り */
	private OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Bandのゲイン変更
			int index = 0;
			// Maps the slider id to a band index. seekBarEQ0 has no case and falls to default,
			// keeping index 0, as would any other slider sharing this listener.
			switch (seekBar.getId()) {
			case R.id.seekBarEQ1:
				index = 1;
				break;
			case R.id.seekBarEQ2:
				index = 2;
				break;
			case R.id.seekBarEQ3:
				index = 3;
				break;
			case R.id.seekBarEQ4:
				index = 4;
				break;
			case R.id.seekBarEQ5:
				index = 5;
				break;
			case R.id.seekBarEQ6:
				index = 6;
				break;
			case R.id.seekBarEQ7:
				index = 7;
				break;
			case R.id.seekBarEQ8:
				index = 8;
				break;
			case R.id.seekBarEQ9:
				index = 9;
				break;
			default:
				break;
			}
			// サンプルなのでプログレス左(min=0)がゲイン-12dB,プログレス中心がゲイン0dB,プログレス右(max=24)をゲイン12dBとして設定する場合
			mEqualizerSettings.getBandDataAtIndex(index).setGain(progress - 12f);
			// Runs on every progress change, whether from the user or from code, since fromUser is
			// not checked. For example, progress 18 sets that band to +6 dB.
			getMediaBrowserHelper().setEqualizer(mEqualizerSettings);
		}
	};
	/** 全体ゲイン用SeikBar操作受け取り */
	private OnSeekBarChangeListener mOnSeekBarGainChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// 全体ゲイン変更
			// サンプルなのでプログレス左(min=0)がゲイン-12dB,プログレス中心がゲイン0dB,プログレス右(max=24)をゲイン12dBとして設定する場合
			mEqualizerSettings.setGain(progress - 12f);
			// Master gain uses the same offset, so progress 6 gives -6 dB.
			getMediaBrowserHelper().setEqualizer(mEqualizerSettings);
		}
	};
	/** L/Rバランス用SeikBar操作受け取り */
	private OnSeekBarChangeListener mOnSeekBarBalanceChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// L/Rバランス変更
			// サンプルなのでプログレス左(min=0)が-100%,プログレス中心が0%,プログレス右(max=200)を100%として設定する場合
			mEqualizerSettings.setBalance((progress - 100f) / 100f);
			// Dividing by 100 turns the offset into a fraction: progress 0 gives -1.0, 150 gives
			// 0.5 and 200 gives 1.0.
			getMediaBrowserHelper().setEqualizer(mEqualizerSettings);
		}

	};

}
