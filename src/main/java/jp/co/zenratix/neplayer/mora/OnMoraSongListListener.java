/*
 * Contract a host implements for the song-list fragments. Each fragment reports navigation, title
 * changes, download and delete requests, settings changes and sign-out through it, and reads the
 * shared settings, request state and API manager from it.
 */
package jp.co.zenratix.neplayer.mora;

import androidx.fragment.app.Fragment;

public interface OnMoraSongListListener {
    void selectHistory(Fragment fragment);
    void selectSettings(Fragment fragment);
    void selectPurchase(Fragment fragment);
    void selectAlbum(Fragment fragment, MoraHistory history);
    void onTitleChanged(Fragment fragment, String title);
    boolean isHistoryRequesting();
    MoraSettings getSettings();
    StoreAPIManager getAPIManager(Fragment fragment);
    void downloadHistory(Fragment fragment, MoraHistory history);
    void downloadHistoryAlbum(Fragment fragment, MoraHistory history, MoraHistoryAlbum[] album);
    void deleteDownloadedFile(Fragment fragment, String fileName);
    void requestSignout(Fragment fragment);
    void changeSettings(Fragment fragment, MoraSettings settings);
}
