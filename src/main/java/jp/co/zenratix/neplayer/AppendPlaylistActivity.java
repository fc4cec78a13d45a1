/*
 * Shows a playlist list so that the song passed in the launching Intent can be added to an
 * existing playlist or to a new, named one. onCreate reads the song from PARAM_MUSIC, hides the OK
 * and close controls and puts a PlaylistFragment into the main layout. Picking the entry with ID 0
 * opens a naming dialog tagged with REQUEST_NEWPLAYLIST. Its OK result comes back through
 * onResultDialogFragment, which creates the playlist holding the song and finishes. Picking any
 * other playlist appends the song at once and finishes. Only playlist selection does anything; the
 * other selection callbacks are left empty.
 */
package jp.co.zenratix.neplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import jp.co.zenratix.neplayer.fragment.PlaylistFragment;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.FragmentUtil;
import jp.co.zenratix.neplayer.fragment.base.OnSongListSelectedEventListener;
import jp.co.zenratix.neplayer.fragment.dialog.MakePlaylistDialogFragment;
import jp.co.zenratix.neplayer.query2.PlaylistHelper;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer.util.FileItem;
import jp.co.zenratix.neplayer.util.Format;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer.util.SamplingrateItem;
import jp.co.zenratix.neplayer_ver2.R;

/**
 *
 * 楽曲をプレイリストへ追加する画面
 *
 */
public class AppendPlaylistActivity extends SongListActivity implements OnSongListSelectedEventListener
    , CustomDialogFragment.CallbackEvent {

    // Intent Param
    public final static String PARAM_MUSIC = "PARAM_MUSIC";
    /**
     * Storage type chosen by the caller; getInitialStorageType, getFixSelectedTabType and
     * onChangeStorageMountState all read it again from the Intent.
     */
    public final static String PARAM_STORAGE_TYPE = "PARAM_STORAGE_TYPE";

    /**
     * Request code set on the new-playlist dialog; onResultDialogFragment compares the dialog's
     * target request code against it to tell this result apart from results it passes on to super.
     */
    private final int REQUEST_NEWPLAYLIST = 100;

    private ImageButton imageButtonMoveItemClose;
    private Button buttonMoveItemOK;
    /**
     * Song to add. It is read once in onCreate and handed unchanged to both PlaylistHelper calls,
     * so it is null if the Intent lacks PARAM_MUSIC.
     */
    private Music mMusic;

    /**
     *
     * レイアウト指定
     *
     * @return　レイアウトID
     */
    @Override
    public int getLayoutId(){ return R.layout.activity_append_playlist; }

    /**
     * Returns the same extra as getFixSelectedTabType, so the list opens on the caller's storage
     * and that storage's tab is the fixed selection.
     */
    @Override
    public String getInitialStorageType(){
        return getIntent().getStringExtra(PARAM_STORAGE_TYPE);
    }

    @Override
    public String getFixSelectedTabType(){
        return getIntent().getStringExtra(PARAM_STORAGE_TYPE);
    }

    /**
     * Left empty, so a storage-kind change triggers no extra work on this screen.
     */
    @Override
    protected void onChangeStorageKind(String storage_kind){
    }

    @Override
    protected void onChangeStorageMountState(boolean bResume){
        super.onChangeStorageMountState(bResume);
        String storage_kind = getIntent().getStringExtra(PARAM_STORAGE_TYPE);
        // The application is asked for the path of the storage named in the Intent, not the
        // currently shown one; a null path closes the screen.
        String path = ((NePlayerApplication)getApplication()).getStoragePath(storage_kind);
        if( path == null ){
            // エラーなので、終了させます
            finish();
        }
    }

    /**
     * 初期化されたときに呼ばれます
     *
     * @param savedInstanceState 復元
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        buttonMoveItemOK = findViewById(R.id.buttonMoveItemOK);
        imageButtonMoveItemClose = findViewById(R.id.imageButtonMoveItemClose);

        // getSerializableExtra returns null when the extra is absent, and the cast is unchecked
        // beyond the Music type.
        mMusic = (Music)getIntent().getSerializableExtra(PARAM_MUSIC);

        TextView textViewLabel = findViewById(R.id.textViewMoveItemLabel);
        if( textViewLabel != null ){
            textViewLabel.setText(R.string.label_addplaylist);
        }


        // Both controls are hidden because choosing a playlist already completes the action and
        // closes the screen.
        if( buttonMoveItemOK != null ){
            buttonMoveItemOK.setVisibility(View.GONE);
        }

        if( imageButtonMoveItemClose != null ){
            imageButtonMoveItemClose.setVisibility(View.GONE);
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            PlaylistFragment fragment = PlaylistFragment.newInstance();
            FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain, fragment,
                    PlaylistFragment.TAG, false, false);
        }
    }

    @Override
    public void onResultDialogFragment(CustomDialogFragment fragmentSource,
        String action, Bundle action_requests, int resultCode, Object results){
        // Results other than OK, such as a cancelled dialog, are dropped here and never reach
        // super.
        if( resultCode != CustomDialogFragment.OK ){
            return;
        }
        if( fragmentSource.getTargetRequestCode() == REQUEST_NEWPLAYLIST ){
            // プレイリスト追加はこちらです
            String playlistName = (String)results;

            // The new playlist goes to the current storage path, and the song is added to it in
            // the same call.
            String path = getCurrentStoragePath(null);
            PlaylistHelper.createPlaylist(this, getCurrentPlaylistDeviceInfo(null), path, playlistName, mMusic);
            finish();
            return;
        }
        // Dialogs with other request codes are handled by SongListActivity.
        super.onResultDialogFragment(fragmentSource, action, action_requests, resultCode, results);
    }

    /**
     * 楽曲が選択されたときに通知されます
     *
     * @param fragment 呼び出し元のフラグメント
     * @param item 選択された楽曲
     */
    @Override
    public boolean selectMusic(Fragment fragment, PlayContentEx item)
    {
        // Song taps are not handled on this screen and report false.
        return false;
    }

    /**
     * アルバムが選択されたときに通知されます
     *
     * @param fragment 呼び出し元のフラグメント
     * @param item 選択されたアルバム
     */
    @Override
    public void selectAlbum(Fragment fragment, Albums item)
    {

    }

    /**
     * アーティストが選択されたときに通知されます
     *
     * @param fragment 呼び出し元のフラグメント
     * @param item 選択されたアーティスト
     */
    @Override
    public void selectArtist(Fragment fragment, Artists item)
    {

    }

    /**
     * アーティストアルバムが選択されたときに通知されます
     *
     * @param fragment 呼び出し元のフラグメント
     * @param artist 選択されたアーティスト
     * @param album 選択されたアルバム
     */
    @Override
    public void selectArtistAlbum(Fragment fragment, Artists artist, Albums album)
    {

    }

    /**
     * プレイリストが選択されたときに通知されます
     *
     * @param fragment 呼び出し元のフラグメント
     * @param item 選択されたプレイリスト
     */
    @Override
    public void selectPlaylist(Fragment fragment, Playlist item)
    {
        // Choosing the entry with ID 0 keeps this activity open until the naming dialog answers.
        // The dialog is given the device info of the fragment that raised the selection.
        if( item.getID() == 0 )
        {
            // 新規作成だったら名前をつけてもらうダイアログを表示します
            MakePlaylistDialogFragment dialog = MakePlaylistDialogFragment.newInstance(getCurrentPlaylistDeviceInfo(fragment));
            dialog.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_NEWPLAYLIST);
        } else {
            // プレイリストに追加します
            String path = getCurrentStoragePath(null);
            // Unlike createPlaylist, this call is passed the application context and no device
            // info, only the storage path and playlist ID.
            PlaylistHelper.appendPlaylist(getApplicationContext(), path, item.getID(), mMusic);
            finish();
        }
    }

    /**
     * ジャンルが選択されたときに通知されます
     *
     * @param fragment 呼び出し元のフラグメント
     * @param item 選択されたジャンル
     */
    @Override
    public void selectGenre(Fragment fragment, Category item)
    {

    }

    /**
     * フォルダが選択されたときに通知されます
     *
     * @param fragment 呼び出し元のフラグメント
     * @param item 選択されたフォルダ
     */
    @Override
    public void selectFileItem(Fragment fragment, FileItem item)
    {

    }

    /**
     * サンプリングレートが選択されたときに通知されます
     *
     * @param fragment 呼び出し元のフラグメント
     * @param item 選択されたサンプリングレート
     */
    @Override
    public void selectSamplingrate(Fragment fragment, SamplingrateItem item)
    {

    }
    /**
     * フォーマットが選択されたときに通知されます
     *
     * @param fragment 呼び出し元のフラグメント
     * @param item 選択されたフォーマット
     */
    @Override
    public void selectFormat(Fragment fragment, Format item)
    {
    }

    /**
     * サンプリングレートアルバムが選択されたときに通知されます
     *
     * @param fragment 呼び出し元のフラグメント
     * @param album 選択されたアルバム
     * @param samplingrate_list 選択されたサンプリングレートのリスト
     */
    @Override
    public void selectSamplingrateAlbum(Fragment fragment, Albums album, List<Integer> samplingrate_list)
    {
    }
}
