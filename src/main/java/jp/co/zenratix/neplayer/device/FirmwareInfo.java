package jp.co.zenratix.neplayer.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * アップデート可能なファームウェア情報を保持するクラス
 * JSON形式から変換される場合を想定
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FirmwareInfo {
	private String firmwareURL;
	private String displayName;
	private String displayVersion;
	
	/**
	 * ファームウェアの名称を取得する
	 * @return ファームウェアの名称
	 */
	public String getDisplayName() { return displayName; }
	/**
	 * ファームウェアのバージョンを取得する
	 * @return ファームウェアのバージョン
	 */
	public String getDisplayVersion() { return displayVersion; }
	/**
	 * ファームウェアの取得先URLを取得する
	 * @return ファームウェアの取得先URL
	 */
	public String getFirmwareURL() { return firmwareURL; }
	
	/**
	 * JSON形式からファームウェアの名称を提供するためのSetterメソッド
	 * @param displayName ファームウェアの名称
	 */
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	/**
	 * JSON形式からファームウェアのバージョンを提供するためのSetterメソッド
	 * @param displayVersion ファームウェアのバージョン
	 */
	public void setDisplayVersion(String displayVersion) { this.displayVersion = displayVersion; }
	/**
	 * JSON形式からファームウェアの取得先URLを提供するためのSetterメソッド
	 * @param firmwareURL ファームウェアの取得先URL
	 */
	public void setFirmwareURL(String firmwareURL) { this.firmwareURL = firmwareURL; }
}
