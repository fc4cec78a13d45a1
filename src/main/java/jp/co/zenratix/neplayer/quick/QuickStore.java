/*
 * Builds the content URIs for the quick-setting provider. The authority uses the package prefix
 * plus ".quick" when ProductDefine.isLite() is true, and a fixed authority otherwise.
 */
package jp.co.zenratix.neplayer.quick;

import android.net.Uri;

import jp.co.zenratix.neplayer.ProductDefine;

public class QuickStore {

    public static final Uri CONTENT_AUTHORITY_SLASH = Uri.parse(ProductDefine.isLite()?
            "content://" + ProductDefine.getPackagePrefix() + ".quick/":
            "content://jp.co.zenratix.neplayer.quick/");

    public QuickStore() {
    }

    public static final class Setting {
        /**
         * The base ends with a slash, so appending gives the authority followed by "setting/".
         * DEFAULT_SORT_ORDER names the QUICK_ORDER column.
         */
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + "setting/");

        public interface QuickColumn extends QuickSQLiteOpenHelper.QUICK_COLUMN {
        }

        public static final String DEFAULT_SORT_ORDER = "QUICK_ORDER";
    }

}
