/*
 * Supplies the cursor loader, and for each finished load a result object, to the list base
 * fragments' adapters.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import jp.co.zenratix.neplayer.util.ILoaderResult;

public interface OnCreateLoaderCallback<T> {

    public Loader<Cursor> createLoader(Bundle args);

    public ILoaderResult<T> createLoaderResult();
}
