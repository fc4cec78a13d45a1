/*
 * Shows the detail list for one album or artist chosen on the search screen. onCreate reads the
 * search type and the serialized object from the launching intent, and getInitialStorageType reads
 * the storage type from it. On first creation it puts an AlbumMusicFragment (type 0) or an
 * AlbumFragment (type 1) in layoutMain. Choosing an album from an artist's list replaces it with
 * that album's songs. Choosing a song goes through the same playability check, play request and
 * PlayActivity launch as the search screen, and the limit dialog leads to PurchaseActivity on OK.
 */
package jp.co.zenratix.neplayer;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

import jp.co.zenratix.neplayer.fragment.AlbumFragment;
import jp.co.zenratix.neplayer.fragment.AlbumMusicFragment;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.FragmentUtil;
import jp.co.zenratix.neplayer.fragment.base.OnSongListEventListener;
import jp.co.zenratix.neplayer.fragment.base.OnSongListSelectedEventListener;
import jp.co.zenratix.neplayer.fragment.dialog.LimitedDialogFragment;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer.util.FileItem;
import jp.co.zenratix.neplayer.util.Format;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer.util.SamplingrateItem;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * 検索結果の詳細を表示するActivity
 */
public class SearchDetailActivity extends SongListActivity  implements OnSongListEventListener, OnSongListSelectedEventListener {
    /**
     * Intent keys shared with the sender; SearchActivity writes the first two as literal strings,
     * which must stay equal to these values.
     */
    public static final String INTENT_TAG_SEARCH_TYPE = "IntentTag:SearchType";
    public static final String INTENT_TAG_OBJECT = "IntentTag:Object";
    public static final String INTENT_TAG_STORAGE_TYPE = "IntentTag:StorageTYpe";

    private static final int REQUEST_CODE_LIMIT = 101;

    /**
     * Read from the intent on every onCreate, including recreation, but only used to build the
     * first fragment.
     */
    private Object mData;
    private int mSearchType;

    @Override
    protected void onChangeStorageKind(String storageKind) {
    }

    @Override
    protected int getContainerId() {
        return R.id.layoutMain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing type gives -1, which matches no case, so the container stays empty.
        mSearchType = getIntent().getIntExtra(INTENT_TAG_SEARCH_TYPE, -1);
        mData = getIntent().getSerializableExtra(INTENT_TAG_OBJECT);

        // 曲一覧のFragment
        if(savedInstanceState == null) {

            // Type 0 carries an Albums and type 1 an Artists; an object of the wrong type throws
            // ClassCastException at the cast.
            switch(mSearchType) {
                case 0:
                    Albums album = (Albums)mData;

                    AlbumMusicFragment fragmentAlbum = AlbumMusicFragment.newInstance(
                            album.getAlbum_id(),
                            album.getArtist(),
                            album.getArtistID(),
                            album.getAlbum(),
                            album.getBit(),
                            album.getSamplingrate(),
                            album.getSongs());

                    // This tag is prefixed with SearchDetail:, unlike the artist case, which uses
                    // AlbumFragment.TAG unchanged.
                    FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain, fragmentAlbum, "SearchDetail:" + AlbumMusicFragment.TAG, false, false);
                    break;

                case 1:
                    final Artists artist = (Artists)mData;

                    // The artist name fills both of the first two parameters.
                    AlbumFragment fragmentArtist = AlbumFragment.newInstance(
                            artist.getArtist(),
                            artist.getArtist(),
                            artist.getArtist_id(),
                            artist.getSongs());

                    FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain, fragmentArtist, AlbumFragment.TAG, false, false);
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * Returns the storage type put in the intent by SearchActivity, or null when the intent lacks
     * it.
     */
    @Override
    public String getInitialStorageType() {
        String type = getIntent().getStringExtra(INTENT_TAG_STORAGE_TYPE);
        return type;
    }

    @Override
    public void onResultDialogFragment(CustomDialogFragment fragment,
                                       String tag, Bundle args, int result,
                                       Object payload) {

        // The limit dialog's OK answer opens the purchase screen and any other answer just closes
        // it; results from other dialogs go to the superclass.
        if(fragment.getTargetRequestCode() == REQUEST_CODE_LIMIT) {
            if(result == CustomDialogFragment.OK) {
                // 購入画面へ
                Intent i = new Intent(this, PurchaseActivity.class);
                startActivity(i);
            }
            return;
        }

        super.onResultDialogFragment(fragment, tag, args, result, payload);
    }

    @Override
    public void selectAlbum(Fragment sender, Albums albums) {
        // The album and artist ids are cast to int before building the song list for the chosen
        // album, and the new fragment replaces the current one in layoutMain.
        AlbumMusicFragment fragmentArtist = AlbumMusicFragment.newInstance(
                (int)albums.getAlbum_id(),
                albums.getArtist(),
                (int)albums.getArtistID(),
                albums.getAlbum(),
                albums.getBit(),
                albums.getSamplingrate(),
                albums.getSongs());

        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain, fragmentArtist, AlbumMusicFragment.TAG, true);
    }

    @Override
    public void selectArtistAlbum(Fragment sender, Artists artists, Albums albums) {

    }

    @Override
    public void selectArtist(Fragment sender, Artists artists) {

    }

    /**
     * Same contract as in SearchActivity: false when the song is refused, and true only after
     * PlayActivity starts.
     */
    @Override
    public boolean selectMusic(Fragment sender, PlayContentEx musics) {
        // 再生可能かチェック
        boolean enabled;
        if(!NePlayerUtil.canPlaySamplingRate(getApplicationContext(), musics.curMusic.getSamplingrate(), musics.curMusic.getBit(), musics.curMusic.getFormatType(),
                NePlayerUtil.CanPlayOption.fromMusic(musics.curMusic))) {
            // 再生できないのでダイアログ出す
            LimitedDialogFragment limited = LimitedDialogFragment.newInstance();
            limited.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_LIMIT);
            return false;
        }
        enabled = sendPlayRequest(musics);

        if(enabled) {
            // 音楽再生のlist
            Intent intent = new Intent(this, PlayActivity.class);
            intent.putExtra(PlayActivity.PARAM_MUSIC, musics.curMusic);
            startActivity(intent);
        }

        return enabled;
    }

    @Override
    public void selectPlaylist(Fragment sender, Playlist playlist) {

    }

    @Override
    public void selectGenre(Fragment sender, Category category) {

    }

    @Override
    public void selectSamplingrate(Fragment sender, SamplingrateItem item) {

    }

    @Override
    public void selectSamplingrateAlbum(Fragment sender, Albums album, List<Integer> samplingrates) {

    }

    @Override
    public void selectFormat(Fragment sender, Format format) {

    }

    @Override
    public void selectFileItem(Fragment sender, FileItem fileItem) {

    }
}
