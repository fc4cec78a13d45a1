package jp.co.zenratix.neplayer;

/**************************************************
 * Class	LicenceConfig
 * Desc.	ライセンス設定クラス
 **************************************************/
public class LicenceConfig {
	/** LVLを使用するビルドかどうか */
	public static final boolean			USE_LVL_BUILD						= true;
}
