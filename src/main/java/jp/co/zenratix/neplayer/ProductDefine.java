/*
 * Returns fixed build settings: the package prefix, an empty variation and a non-lite flag.
 */
package jp.co.zenratix.neplayer;

public class ProductDefine {
	
	// パッケージのプレフィックスを取得
	public static String getPackagePrefix() {
		return "jp.co.zenratix.neplayer";
	}
	
	// バリエーションを取得
	public static String getVariation() {
		return "";
	}
	
	// LITE版か？
	public static boolean isLite() {
		return false;
	}
}
