/*
 * Base for per-model DAC descriptions. getDacInfo picks a subclass from the connected device name,
 * and callers then read display strings by key through getValue, which dispatches to the subclass
 * getters. Subclasses build those strings with the protected make helpers, which append units and
 * join ranges with a wave dash. They also supply getVersionUrl for FirmwareDownloadHelper's
 * version lookup.
 */
package jp.co.zenratix.neplayer.device;

import jp.co.zenratix.neplayer.util.HP_APA11Info;
import jp.co.zenratix.neplayer.util.RK_DA50CInfo;
import jp.co.zenratix.neplayer.util.RK_DA60CInfo;
import jp.co.zenratix.neplayer.util.RK_LCH61Info;

/**
 * 接続されたDACの情報を取得する
 *
 */
public abstract class RadiusDacInfo {
	/**
	 * モデル名
	 */
	public static final String KEY_MODEL = "Key:Model";
	/**
	 * 再生周波数帯域
	 */
	public static final String KEY_FREQUENCY = "Key:Frequency";
	/**
	 * S/N比
	 */
	public static final String KEY_SN_RATIO = "Key:SNRatio";
	/**
	 * 歪み率
	 */
	public static final String KEY_DISTORTION_FACTOR = "Key:DistortionFactor";
	/**
	 * 量子化ビット数
	 */
	public static final String KEY_BIT_NUMBER = "Key:BitNumber";
	/**
	 * サンプリング周波数
	 */
	public static final String KEY_SAMPLING_FREQUENCY = "Key:SamplingFrequency";

	/**
	 * 接続されたDACに対応するDacInfoを取得する
	 * @param deviceName 接続されたDACの名称
	 * @return DACの情報（対応するものがなければnull）
	 */
	public static RadiusDacInfo getDacInfo(String deviceName) {
		// Matchers are tried in this order and the first match wins, so a name accepted by more
		// than one class yields the earlier class; no match returns null.
		if (RK_LCH61Info.isMatch(deviceName)) {
			return new RK_LCH61Info();
		} else if (HP_APA11Info.isMatch(deviceName)) {
			return new HP_APA11Info();
		} else if (RK_DA50CInfo.isMatch(deviceName)) {
			return new RK_DA50CInfo();
		} else if (RK_DA60CInfo.isMatch(deviceName)) {
			return new RK_DA60CInfo();
		}
		return null;
	}
	
	/**
	 * 引数キーに対応するDACの仕様値を取得する
	 * @param key {@link #KEY_MODEL}などのキー文字列
	 * @return キーに対する値
	 */
	public String getValue(String key) {
		// A null key throws NullPointerException here, and an unrecognised key returns null.
		if (key.equals(KEY_MODEL)) {
			return getModelValue();
		} else if (key.equals(KEY_FREQUENCY)) {
			return getFrequencyValue();
		} else if (key.equals(KEY_SN_RATIO)) {
			return getSNRatioValue();
		} else if (key.equals(KEY_DISTORTION_FACTOR)) {
			return getDistortionFactorValue();
		} else if (key.equals(KEY_BIT_NUMBER)) {
			return getBitNumberValue();
		} else if (key.equals(KEY_SAMPLING_FREQUENCY)) {
			return getSamplingFrequencyValue();
		}
		return null;
	}
	
	/**
	 * 各DACごとのリソースIDを取得する
	 * @return DACごとのリソースID
	 */
	public int getImageResourceId() {
		return getImageId();
	}
	protected String makeBitNumberValue(String valueFrom) {
		return valueFrom + "bit";
	}
	protected String makeBitNumberValue(String valueFrom, String valueTo) {
		// A missing or "0" lower bound gives an open start, so ("0", "24") becomes "〜24bit". A
		// missing upper bound gives an open end, so ("16", null) becomes "16bit〜". Otherwise
		// ("16", "32") becomes "16bit〜32bit".
		if (valueFrom == null || valueFrom.equals("0")) {
			return "\u301c" + valueTo + "bit";
		} else if (valueTo == null) {
			return valueFrom + "bit\u301c";
		}
		return valueFrom + "bit\u301c" + valueTo + "bit";
	}
	
	protected String makeDistortionFactorValue(String valueFrom) {
		return valueFrom + "%";
	}
	
	protected String makeFrequencyValue(String valueFrom, String valueTo) {
		// Same range rules as the bit helper with an Hz unit, so ("20", "40000") becomes
		// "20Hz〜40000Hz".
		if (valueFrom == null || valueFrom.equals("0")) {
			return "\u301c" + valueTo + "Hz";
		} else if (valueTo == null) {
			return valueFrom + "Hz\u301c";
		}
		return valueFrom + "Hz\u301c" + valueTo + "Hz";
	}
	
	protected String makeSNRatioValue(String valueFrom) {
		return valueFrom + "dB";
	}
	
	protected String makeSamplingFrequency(String valueFrom) {
		return valueFrom + "kHz";
	}
	
	protected String makeSamplingFrequency(String valueFrom, String valueTo) {
		// Same rules in kHz, so ("44.1", null) becomes "44.1kHz〜".
		if (valueFrom == null || valueFrom.equals("0")) {
			return "\u301c" + valueTo + "kHz";
		} else if (valueTo == null) {
			return valueFrom + "kHz\u301c";
		}
		return valueFrom + "kHz\u301c" + valueTo + "kHz";
	}
	
	protected abstract String getModelValue();
	
	protected abstract String getFrequencyValue();
	
	protected abstract String getSNRatioValue();
	
	protected abstract String getDistortionFactorValue();
	
	protected abstract String getBitNumberValue();
	
	protected abstract String getSamplingFrequencyValue();
	
	/**
	 * Path that FirmwareDownloadHelper.downloadFirmwareInfo appends to the firmware host base URL.
	 */
	protected abstract String getVersionUrl();
	protected abstract int getImageId();
}
