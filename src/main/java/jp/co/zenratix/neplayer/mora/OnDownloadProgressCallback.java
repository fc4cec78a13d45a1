/*
 * Callback that receives download progress as a position against a total length.
 */
package jp.co.zenratix.neplayer.mora;

public interface OnDownloadProgressCallback {
    public void progress(long pos, long length);
}
