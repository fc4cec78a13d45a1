/*
 * Abstract base for song-list screens. It shows a header row of up to five storage tabs, tracks
 * the selected storage and storage group, and handles sign-in results for Spotify and Apple Music.
 * The selection lives in a serializable Params object, which is saved in onSaveInstanceState and
 * restored in onCreate so it survives recreation. setupStorage rebuilds the tab row from the
 * application's storage list. selectStorageTab records the selection, tells the subclass through
 * onChangeStorageKind, redraws the highlight and can tell the visible fragment to switch path.
 * Fragments read and change this state through the OnSongListEventListener methods.
 */
package jp.co.zenratix.neplayer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import com.apple.android.sdk.authentication.AuthenticationFactory;
import com.apple.android.sdk.authentication.TokenResult;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import java.io.Serializable;

import jp.co.zenratix.neplayer.applemusic.ApplePreferenceManager;
import jp.co.zenratix.neplayer.applemusic.AppleUtils;
import jp.co.zenratix.neplayer.fragment.base.IStorageChangeFragment;
import jp.co.zenratix.neplayer.fragment.base.OnSongListEventListener;
import jp.co.zenratix.neplayer.fragment.base.TabContainerFragment;
import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.media.NePlaylist;
import jp.co.zenratix.neplayer.spotify.SpotifyPreferenceManager;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.spotify.api.SpotifyAccessTokenManager;
import jp.co.zenratix.neplayer.spotify.api.SpotifyApiHelper;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.StorageUtils;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.UserPrivate;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

abstract public class SongListActivity extends AppBaseActivity implements OnSongListEventListener {
    /**
     * Request code that this class passes into its own onActivityResult after a successful Spotify
     * or Apple sign-in. This way the superclass and subclass overrides see the login as a finished
     * result.
     */
    private static final int LOGIN_SUCCESS_CODE = 10001;
    /**
     * Number of tab buttons, looked up by name as imageButtonStorage0 to imageButtonStorage4.
     * There is one fewer separator, since separators sit between neighbouring tabs. If the storage
     * list is longer than this, only its first five entries get tabs.
     */
    private static final int MAX_STORAGE_COUNT = 5;
    private TextView textViewTitle;
    private ViewGroup layoutHeader;
    private ViewGroup layoutMoveItem;
    private ViewGroup layoutMovePickerItem;
    private Button buttonMoveItemOK;
    private ImageButton imageButtonMoveItemClose;
    protected Button buttonSongPickerMoveItemOK;
    private ImageButton imageButtonSongPickerMoveItemClose;
    /**
     * Each button's tag holds the storage type string it stands for. Selection is matched against
     * the tag, not the view id.
     */
    private ImageButton[] imageButtonStorage;

    private ImageView[] imageViewHeaderSeparator;

    /**
     * Holds the selection state. onCreate replaces this object with the restored copy when there
     * is saved state.
     */
    private Params mParams = new Params();

    /**
     * Serializable so the whole object can go into the saved-state Bundle. The key is built from
     * the concrete class name, so each subclass gets its own entry.
     */
    public static class Params implements Serializable {

        private static final long serialVersionUID = 751642728888292678L;

        /**
         * The group decides which storage types setupStorage asks the application for. The
         * selected storage is the type string that the button tags are compared with.
         */
        public String mCurrentStorageGroupType;
        public String mSelecedStorage;
    }

    /**
     * True only when an active network exists and reports itself as connected. The Apple error
     * path uses this to choose between a toast with the SDK error and a network dialog.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager.getActiveNetworkInfo()!= null && connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        else {
            return false;
        }
    }
    /**
     * On success this stores the user token, moves to the first tab and runs onResume again so the
     * screen refreshes. It then reports LOGIN_SUCCESS_CODE with RESULT_OK through
     * onActivityResult. On failure it shows the SDK error text when online, or the network dialog
     * when offline.
     */
    private void onAppleAuthResponse(Intent data) {
        TokenResult tokenResult = AuthenticationFactory.createAuthenticationManager(SongListActivity.this).handleTokenResult(data);
        if(tokenResult.isError() == false) {
            // Apple Music のUserTokenを取得して保存する
            String userToken = tokenResult.getMusicUserToken();
            ApplePreferenceManager.getInstance(SongListActivity.this).setUserToken(userToken);
            selectFirstTab();
            onResume();
            onActivityResult(LOGIN_SUCCESS_CODE, RESULT_OK, null);
        }
        else {
            if(isNetworkConnected()) {
                Toast.makeText(SongListActivity.this, tokenResult.getError().toString(), Toast.LENGTH_SHORT).show();
            }
            else {
                CommonAlertDialogFragment.newInstance(getString(R.string.IDS_LBL_NETWORK_ERROR_RECONFIRM)).showDialogIfNeeds(getSupportFragmentManager());
            }
        }
    }
    /**
     * A CODE response starts a chain of calls: the code is swapped for tokens, then the user
     * profile is fetched. The Boolean that swapToken passes back is never checked, so the profile
     * request runs whatever it holds. Only a premium profile keeps the login.
     */
    private void onSpotifyAuthResponse(AuthorizationResponse response) {
        switch (response.getType()) {
            case CODE:
                String code = response.getCode();
                // ユーザ認証を受け取ったAuthorization Codeを使って取得して保存
                SpotifyAccessTokenManager.getInstance(SongListActivity.this).swapToken(code, new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        // ログイン後、ユーザの情報を取得してpremiumか要確認
                        SpotifyApiHelper.getInstance(SongListActivity.this).getUserProfile(new Callback<UserPrivate>() {
                            @Override
                            public void failure(RetrofitError error) {
                                // 取得失敗。tokenを初期化してログアウトとする
                                SpotifyUtils.logoutSpotify(SongListActivity.this);
                                selectFirstTab();
                                onResume();
                            }

                            @Override
                            public void success(final UserPrivate userPrivate, Response response) {
                                // Moved onto the UI thread because both branches change tabs, show
                                // dialogs or call onActivityResult.
                                SongListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                      // The comparison ignores case. A null profile or a null
                                      // product is treated as non-premium and leads to logout.
                                      if(userPrivate != null && userPrivate.product != null && userPrivate.product.equalsIgnoreCase("premium")) {
                                          // premiumのみ有効、countryを保存してログイン続行
                                          SpotifyPreferenceManager.getInstance(SongListActivity.this).setUserCountry(userPrivate.country);
                                          selectFirstTab();
                                          onResume();
                                          onActivityResult(LOGIN_SUCCESS_CODE, RESULT_OK, null);
                                      }
                                      else {
                                          // premiumではないので、tokenを初期化してログアウトとする
                                          SpotifyUtils.logoutSpotify(SongListActivity.this);
                                          // 非premiumの場合は文言を表示して、preferenceは更新しないこと
                                          CommonAlertDialogFragment.newInstance(SongListActivity.this.getString(R.string.IDS_LBL_DIALOG_NON_PREMIUM))
                                                  .showDialogIfNeeds(SongListActivity.this.getSupportFragmentManager(), null, 0);
                                      }
                                    }
                                });
                            }
                        });
                    }
                });
                break;

                // Auth flow returned an error
            case ERROR:
                // Handle error response
                if(response.getError() != null && (response.getError().contains("NO_INTERNET_CONNECTION") || response.getError().contains("INTERNET_DISCONNECTED"))) {
                    CommonAlertDialogFragment.newInstance(getString(R.string.IDS_LBL_NETWORK_ERROR_RECONFIRM)).showDialogIfNeeds(getSupportFragmentManager());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Simulates a click on the first tab, so it follows the same path as a real tap. That includes
     * doing nothing when the first tab is already selected. Nothing happens if the listener or the
     * button is missing.
     */
    private void selectFirstTab() {
        if(listenerStorageClicked != null && imageButtonStorage.length > 0 && imageButtonStorage[0] != null) {
            listenerStorageClicked.onClick(imageButtonStorage[0]);
        }
    }

    private void setupStorage() {
        boolean exits = false;
        Resources resources = getResources();
        final NePlayerApplication application = (NePlayerApplication) getApplication();
        String list[];
        // Refreshes storage info before reading the lists, so the tabs reflect what is mounted
        // right now.
        application.refreshStorageInfo();
        // Search screens always list local storage only, whatever the current group is.
        if ((this instanceof SearchActivity) || (this instanceof SearchDetailActivity)) {
            list = application.getSupportedLocalStorageList();
        } else {
            list = application.getSupportedList(mParams.mCurrentStorageGroupType);
        }

        // A null list returns early, leaving the tabs, their tags and the selection unchanged.
        if (list == null) {
            return;
        }
        // A list holding only DEVICE hides the header, because there is nothing to choose between.
        if (list.length == 1 && list[0].equals("DEVICE"))
            showStorageTab(false);

        // Separator i-1 sits before button i, so the first tab has none. For example, with 3
        // types, buttons 0 to 2 and separators 0 and 1 are shown, while buttons 3 and 4 and
        // separators 2 and 3 are hidden.
        for (int i = 0; i < MAX_STORAGE_COUNT; i++) {
            if (i < list.length) {
                String type = list[i];
                imageButtonStorage[i].setImageDrawable(StorageType.getDrawable(resources, type));
                imageButtonStorage[i].setTag(type);
                imageButtonStorage[i].setVisibility(View.VISIBLE);
                if (i > 0) imageViewHeaderSeparator[i - 1].setVisibility(View.VISIBLE);
            } else {
                imageButtonStorage[i].setVisibility(View.GONE);
                if (i > 0) imageViewHeaderSeparator[i - 1].setVisibility(View.GONE);
            }
        }

        // 初期選択ストレージタイプが固定の場合を考慮する
        String fixStorageType = getFixSelectedTabType();
        // When a subclass fixes the tab type, only the listed tab that matches it stays enabled.
        // Buttons beyond the list length keep whatever enabled state they had.
        if (fixStorageType.length() > 0) {
            for (int i = 0; i < MAX_STORAGE_COUNT; i++) {
                if (i < list.length) {
                    if (fixStorageType.equals(list[i])) {
                        // 選択をEnableにする
                        imageButtonStorage[i].setEnabled(true);
                    } else {
                        imageButtonStorage[i].setEnabled(false);
                    }
                }
            }
        }


        // The selection resets to the first button's tag only when the selected storage is not
        // an entry in the list.
        for (String type : list) {
            if (type.equals(mParams.mSelecedStorage)) {
                exits = true;
                break;
            }
        }

        // Passing false redraws the highlight and calls onChangeStorageKind, but does not ask the
        // fragment to change its path.
        if (!exits) {
            // 選択しているストレージグループに該当するストレージが見つからなかった場合
            mParams.mSelecedStorage = getInitialStorageType();

            selectStorageTab(mParams.mSelecedStorage, false);
        }
    }

    /**
     * The group is stored before the list is rebuilt, because setupStorage reads it. NONE, null
     * and STREAMING hide the header, and every other group shows it. setupStorage can still hide
     * the header again when the only entry is DEVICE.
     */
    private void updateStorageGroup(String storageType) {
        mParams.mCurrentStorageGroupType = storageType;
        String type = storageType;
        if ("NONE".equals(type) || type == null) {
            showStorageTab(false);
        } else if ("STREAMING".equals(type)) {
            showStorageTab(false);
        } else {
            showStorageTab(true);
        }
        setupStorage();
    }

    /**
     * Id of the container searched for the fragment that receives storage changes. Subclasses may
     * override it.
     */
    protected int getContainerId() {
        return android.R.id.tabcontent;
    }

    /**
     * An empty string means no fixed tab. A subclass that returns a type makes setupStorage
     * disable every other listed tab.
     */
    public String getFixSelectedTabType() {
        return "";
    }

    /**
     * Returns the first tab's tag, which setupStorage sets to the first listed type. If
     * setupStorage returned early because the list was null, the tag may never have been set and
     * this returns null, which selectStorageTab ignores.
     */
    public String getInitialStorageType() {
        ImageButton button = imageButtonStorage[0];
        return (String) button.getTag();
    }

    public int getLayoutId() {
        return R.layout.activity_songlist;
    }

    protected String getSelectedStorageType() {
        return mParams.mSelecedStorage;
    }

    /**
     * A logout result moves to the first tab only when it is RESULT_OK. The Spotify result is
     * decoded with AuthorizationClient, while the Apple result passes the raw intent along.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SPOTIFY_LOGOUT) {
            if (resultCode == RESULT_OK) {
                selectFirstTab();
            }
        } else if (requestCode == REQUEST_CODE_APPLE_LOGOUT) {
            if (resultCode == RESULT_OK) {
                selectFirstTab();
            }
        } else if (requestCode == SpotifyUtils.getAuthTokenRequestCode()) { // Spotifyのログインレスポンスを受け取る
            AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, data);
            onSpotifyAuthResponse(response);
        } else if (requestCode == AppleUtils.getLoginRequestCode()) {
            onAppleAuthResponse(data);
        }
    }

    /**
     * Empty hook, called for the close button of both the normal move bar and the picker move bar.
     */
    protected void onButtonMoveItemClose() {

    }

    /**
     * Empty hook, called for the OK button of both move bars.
     */
    protected void onButtonMoveItemOK() {

    }

    /**
     * Called by selectStorageTab only when the new type differs from the previous selection,
     * ignoring case, or when there was no previous selection.
     */
    protected abstract void onChangeStorageKind(String type);

    /**
     * In the LIBRARY group, any unmount, or a mount after which the current storage has no path,
     * falls back to the first tab and asks the fragment to change storage. That fallback uses the
     * first tab's tag from before the row is rebuilt. The row is then rebuilt in every group.
     */
    @Override
    protected void onChangeStorageMountState(boolean mediaMounted) {
        super.onChangeStorageMountState(mediaMounted);
        if ("LIBRARY".equals(mParams.mCurrentStorageGroupType)) {
            if (mediaMounted) {
                // ストレージをマウント
                final NePlayerApplication application = (NePlayerApplication) getApplication();

                // すでにマウントされているか？
                String path = application.getStoragePath(getCurrentStorageType(null));
                if (path == null) {
                    // 切り替え失敗
                    selectStorageTab(getInitialStorageType(), true);
                }
            } else {
                // ストレージをアンマウント
                selectStorageTab(getInitialStorageType(), true);
            }
        }
        setupStorage();
    }

    @Override
    protected void onChangeUSBDac() {
        super.onChangeUSBDac();
        // Notifies every content observer registered under the NeMediaStore authority after the
        // USB DAC state changes.
        getContentResolver().notifyChange(NeMediaStore.CONTENT_AUTHORITY_SLASH, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);
        layoutHeader = (ViewGroup) this.findViewById(R.id.layoutHeader);
        layoutMoveItem = (ViewGroup) this.findViewById(R.id.layoutMoveItem);
        layoutMovePickerItem = (ViewGroup) this.findViewById(R.id.layoutMovePickerItem);
        buttonMoveItemOK = (Button) this.findViewById(R.id.buttonMoveItemOK);
        imageButtonMoveItemClose = (ImageButton) this.findViewById(R.id.imageButtonMoveItemClose);
        buttonSongPickerMoveItemOK = (Button) this.findViewById(R.id.buttonSongPickerMoveItemOK);
        imageButtonSongPickerMoveItemClose = (ImageButton) this.findViewById(R.id.imageButtonSongPickerMoveItemClose);
        // These listeners are attached without null checks, so the layout must contain both views.
        // The picker buttons below are optional.
        buttonMoveItemOK.setOnClickListener(listenerClicked);
        imageButtonMoveItemClose.setOnClickListener(listenerClicked);
        if(buttonSongPickerMoveItemOK != null) {
            buttonSongPickerMoveItemOK.setOnClickListener(listenerClicked);
        }
        if(imageButtonSongPickerMoveItemClose != null) {
            imageButtonSongPickerMoveItemClose.setOnClickListener(listenerClicked);
        }

        String pkg = getPackageName();
        imageButtonStorage = new ImageButton[MAX_STORAGE_COUNT];
        for (int i = 0; i < imageButtonStorage.length; i++) {
            // Button ids are found from the names imageButtonStorage0 to imageButtonStorage4. Each
            // button must exist in the layout, because its listener is attached without a null
            // check.
            int id = getResources().getIdentifier("imageButtonStorage" + i, "id", pkg);
            imageButtonStorage[i] = (ImageButton) this.findViewById(id);
            imageButtonStorage[i].setOnClickListener(listenerStorageClicked);
        }

        imageViewHeaderSeparator = new ImageView[MAX_STORAGE_COUNT - 1];
        for (int i = 0; i < imageViewHeaderSeparator.length; i++) {
            int id = getResources().getIdentifier("imageViewHeaderSeparator" + i, "id", pkg);
            imageViewHeaderSeparator[i] = (ImageView) this.findViewById(id);
        }

        // setupStorage runs before getInitialStorageType, because that method reads the first
        // button's tag, which only setupStorage sets.
        setupStorage();
        if (savedInstanceState == null) {
            selectStorageTab(getInitialStorageType(), false);
        } else {
            // The restored Params replaces the fresh one. The selection is restored first, then
            // the group, which rebuilds the tabs for the saved group.
            mParams = (Params) savedInstanceState.getSerializable(getClass().getName() + "mParams");
            selectStorageTab(mParams.mSelecedStorage, false);
            updateStorageGroup(mParams.mCurrentStorageGroupType);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Spotifyのログイン後のリダイレクトを受け取る
        Uri uri = intent.getData(); // こっちにレスポンスが来る
        // Any new intent that carries a data URI is treated as a Spotify authorization redirect.
        if(uri != null) {
            final AuthorizationResponse response = AuthorizationResponse.fromUri(uri);
            onSpotifyAuthResponse(response);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the one read back in onCreate.
        outState.putSerializable(this.getClass().getName() + "mParams", mParams);
    }

    /**
     * The fragment argument is ignored, so every fragment sees the same selection.
     */
    @Override
    public String getCurrentStorageType(Fragment f) {
        return mParams.mSelecedStorage;
    }

    @Override
    public String getCurrentStoragePath(Fragment f) {
        final NePlayerApplication application = (NePlayerApplication) getApplication();
        return application.getStoragePath(mParams.mSelecedStorage);
    }

    @Override
    public void onStorageTypeChanged(Fragment f, String type, boolean comboChanged) {
        selectStorageTab(type, comboChanged);
    }

    /**
     * The marquee title is updated only when the title view exists, but tabTitleChanged always
     * runs.
     */
    @Override
    public void onTitleChanged(Fragment f, String title) {
        if (textViewTitle != null) {
            ViewUtil.setMarqueeText(textViewTitle, title);
        }

        tabTitleChanged(f, title);
    }

    /**
     * Skips rebuilding the tabs when the group has not changed.
     */
    @Override
    public void onStorageGroupTypeChanged(Fragment f, String type) {
        if (!type.equals(mParams.mCurrentStorageGroupType)) {
            updateStorageGroup(type);
        }
    }

    /**
     * The type is stored and the subclass told before any button is checked. If a selected button
     * already has this tag, the method returns before redrawing or changing the fragment's path.
     * For example, with DEVICE selected, calling this with SD_CARD and true calls
     * onChangeStorageKind(SD_CARD), moves the highlight and sends the new path to the fragment. A
     * null type is ignored.
     */
    protected void selectStorageTab(String type, boolean changeStorage) {
        if (type == null) {
            return;
        }

        String oldSelectedStorage = mParams.mSelecedStorage;

        mParams.mSelecedStorage = type;

        if (oldSelectedStorage == null
                || !oldSelectedStorage.equalsIgnoreCase(type)) {
            onChangeStorageKind(type);
        }

        for (ImageButton button : imageButtonStorage) {
            if (button.isSelected()) {
                if (type.equals(button.getTag())) {
                    return;
                }
            }
        }

        for (ImageButton button : imageButtonStorage) {
            if (type.equals(button.getTag())) {
                button.setSelected(true);
            } else {
                button.setSelected(false);
            }
        }

        if (changeStorage) {
            final NePlayerApplication application = (NePlayerApplication) getApplication();
            String path = application.getStoragePath(mParams.mSelecedStorage);
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(getContainerId());
            // A TabContainerFragment is looked through to its inner fragment, and only a fragment
            // that implements IStorageChangeFragment receives the path.
            if (fragment instanceof TabContainerFragment) {
                fragment = ((TabContainerFragment) fragment).getContainerFragment();
                if (fragment instanceof IStorageChangeFragment) {
                    ((IStorageChangeFragment) fragment).changeStorage(path);
                }
            } else if (fragment instanceof IStorageChangeFragment) {
                ((IStorageChangeFragment) fragment).changeStorage(path);
            }
        }
    }

    /**
     * Tapping the tab that is already selected does nothing. Any other tap selects that button's
     * tag and tells the fragment to switch storage.
     */
    final private View.OnClickListener listenerStorageClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (ImageButton button : imageButtonStorage) {
                if (button.isSelected()) {
                    if (button.getId() == v.getId()) {
                        return;
                    }
                }
            }

            selectStorageTab((String) v.getTag(), true);
        }
    };

    /**
     * Sends the buttons of the normal move bar and the picker move bar to the same two hooks.
     */
    private View.OnClickListener listenerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonMoveItemOK:
                case R.id.buttonSongPickerMoveItemOK:
                    onButtonMoveItemOK();
                    break;
                case R.id.imageButtonMoveItemClose:
                case R.id.imageButtonSongPickerMoveItemClose:
                    onButtonMoveItemClose();
                    break;
            }
        }
    };

    /**
     * GONE removes the bar from the layout, so it takes no space when hidden.
     */
    protected void showMoveItem(boolean showMove) {
        layoutMoveItem.setVisibility(showMove ? View.VISIBLE : View.GONE);
    }

    protected void showMovePickerItem(boolean showMove) {
        layoutMovePickerItem.setVisibility(showMove ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides or shows the whole header, including the tabs and separators.
     */
    public void showStorageTab(boolean show) {
        layoutHeader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns an empty string when there is no path. DEVICE uses the app's files directory and
     * ignores the path, while SD_CARD and USB build their directory from it. Any other type
     * returns null, which is different from the empty string returned for a missing path.
     */
    @Override
    public String getCurrentPlaylistDeviceInfo(Fragment f) {
        String path = getCurrentStoragePath(f);
        if (path == null) {
            return ""; // 異常
        }

        String type = getCurrentStorageType(f);
        if ("DEVICE".equals(type)) {
            return NePlaylist.createStoragePlaylistInfo(this.getFilesDir());
        } else if ("SD_CARD".equals(type)) {
            return NePlaylist.createStoragePlaylistInfo(StorageUtils.getSDFileDir(this.getApplicationContext(), path));
        } else if ("USB".equals(type)) {
            return NePlaylist.createStoragePlaylistInfo(StorageUtils.getUSBFileDir(this.getApplicationContext(), path));
        }

        return null;
    }
}
