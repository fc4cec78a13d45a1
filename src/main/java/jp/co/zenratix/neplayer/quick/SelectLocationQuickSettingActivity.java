/*
 * Lets the user pick a library location for a quick setting and returns it to the calling Activity
 * as a result. Two parallel stacks record the path: mStackPath holds machine keys (menu types,
 * IDs, folder names) and mStackDisplay holds the matching labels. Each selection callback from the
 * base tab Activity pushes one level onto both stacks, and onBackPressed pops them. The OK button
 * joins both stacks with "/", appends any checked music IDs to the key path, and finishes with
 * RESULT_OK. The stacks and the checked-music list are written to the Bundle so they survive a
 * configuration change.
 */
package jp.co.zenratix.neplayer.quick;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import jp.co.zenratix.neplayer.SongListTabMenuActivity;
import jp.co.zenratix.neplayer.fragment.AlbumFragment;
import jp.co.zenratix.neplayer.fragment.ArtistFragment;
import jp.co.zenratix.neplayer.fragment.FavoriteMusicFragment;
import jp.co.zenratix.neplayer.fragment.FileItemFragment;
import jp.co.zenratix.neplayer.fragment.FormatFragment;
import jp.co.zenratix.neplayer.fragment.GenreFragment;
import jp.co.zenratix.neplayer.fragment.MusicFragment;
import jp.co.zenratix.neplayer.fragment.PlaylistFragment;
import jp.co.zenratix.neplayer.fragment.RecentlyMusicFragment;
import jp.co.zenratix.neplayer.fragment.SamplingrateFragment;
import jp.co.zenratix.neplayer.fragment.base.OnOtherMenuEventListener;
import jp.co.zenratix.neplayer.fragment.base.OnSongListCheckedCallback;
import jp.co.zenratix.neplayer.fragment.base.TabContainerFragment;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer.util.FileItem;
import jp.co.zenratix.neplayer.util.Format;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicPickerList;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer.util.SamplingrateItem;
import jp.co.zenratix.neplayer.util.StringUtil;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * クイック設定の場所選択Activity
 *
 */
public class SelectLocationQuickSettingActivity extends SongListTabMenuActivity implements	OnSongListCheckedCallback, OnOtherMenuEventListener {

	/**
	 * Intent extras read in onCreate; the name is passed back unchanged in
	 * RESULT_QUICK_SETTING_NAME.
	 */
	public static final String PARAM_QUICK_SETTING_NAME = "PARAM_QUICK_SETTING_NAME";
	public static final String PARAM_QUICK_SETTING_ID = "PARAM_QUICK_SETTING_ID";
	
	
	/**
	 * Result extra keys filled in by onButtonQuickSettingOK.
	 */
	public static final String RESULT_QUICK_SETTING_NAME = "RESULT_QUICK_SETTING_NAME";
	public static final String RESULT_PATH = "RESULT_PATH";
	public static final String RESULT_DISPLAY_PATH = "RESULT_DISPLAY_PATH";
	public static final String RESULT_IS_MUSIC = "RESULT_IS_MUSIC";
	public static final String RESULT_STORAGE_TYPE = "RESULT_STORAGE_TYPE";

	/**
	 * Holds the music the user has checked; onTitleChanged empties it and the OK handler reads it.
	 */
	private MusicPickerList mMusicPickerList;
	
	private ViewGroup layoutEditPlayList;
	private TextView textViewEditPlaylistLabel;
	private Button buttonEditPlaylistOK;

	private int mEditMode;
	private long mQuickSettingId;
	private String mQuickSettingName;

	// 選択中の場所の情報
	private String mIgnoreMenuType;
	/**
	 * Index 0 is always "LIBRARY" after a fresh start, and each navigation level adds one entry to
	 * both stacks, so entries at the same index describe the same level.
	 */
	private Stack<String> mStackPath = new Stack<String>();
	private Stack<String> mStackDisplay = new Stack<String>();

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ボタンの初期化
		layoutEditPlayList = findViewById(R.id.layoutEditPlayList);
		buttonEditPlaylistOK = findViewById(R.id.buttonEditPlaylistOK);
		buttonEditPlaylistOK.setOnClickListener(listenerClicked);
		
		// 選択プレイリストボタンを表示状態に. ※テンプレートの既定で非表示などにすること
		layoutEditPlayList.setVisibility(View.VISIBLE);
		
		// Intent プロパティ渡し
		Intent intent = getIntent();
		mQuickSettingId = intent.getLongExtra(PARAM_QUICK_SETTING_ID, 0);
		mQuickSettingName = intent.getStringExtra(PARAM_QUICK_SETTING_NAME);
		
		// 画面回転対応
		if(savedInstanceState != null){
			// Both stacks were saved as Serializable Stack objects and are read back through a
			// List cast, then copied into new Stack instances.
			mMusicPickerList = (MusicPickerList) savedInstanceState
					.getSerializable("mMusicPickerList");

			mStackPath = new Stack<String>();
			mStackPath.addAll((List<String>) savedInstanceState.getSerializable("mStackPath"));
			mStackDisplay = new Stack<String>();
			mStackDisplay.addAll((List<String>) savedInstanceState.getSerializable("mStackDisplay"));
		
		} else {
			// 初回起動時
			mMusicPickerList = new MusicPickerList();
			mStackPath = new Stack<String>();
			mStackDisplay = new Stack<String>();

			// A fresh start begins at the single LIBRARY root, matching the one tab built by
			// createTabMenuList.
			mStackPath.push("LIBRARY");
			mStackDisplay.push("LIBRARY");
		}

		textViewEditPlaylistLabel = findViewById(R.id.textViewEditPlaylistLabel);
		// 名称追加
		{
			textViewEditPlaylistLabel.setText(R.string.IDS_LBL_QUICK_SETTING_LOCATION);
		}
	}

	
	@Override
	public int getCheckMode() {
		return 1;
	}


	/**
	 * Returns true without adding any items, so this class puts no entries in the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	/**
	 * アルバム選択
	 *
	 * @param album
	 */
	@Override
	public void selectAlbum(Fragment fragment, Albums album) {
		super.selectAlbum(fragment, album);
		
		mStackPath.push(String.valueOf(album.getAlbum_id()));
		mStackDisplay.push(album.getAlbum());
	}



	/**
	 * アーティスト選択
	 *
	 * @param artists
	 */
	@Override
	public void selectArtist(Fragment fragment, Artists artists) {
		super.selectArtist(fragment, artists);
		mStackPath.push(String.valueOf(artists.getArtist_id()));
		mStackDisplay.push(artists.getArtist());
	}


	/**
	 * アーティストのアルバムを選択
	 *
	 * @param album
	 */
	@Override
	public void selectArtistAlbum(Fragment fragment, Artists artist, Albums album) {
		super.selectArtistAlbum(fragment, artist, album);
		mStackPath.push(String.valueOf(album.getAlbum_id()));
		mStackDisplay.push(album.getAlbum());
	}


	/**
	 * フォーマット選択
	 *
	 * @param formatInfo
	 */
	@Override
	public void selectFormat(Fragment fragment, Format formatInfo) {
		super.selectFormat(fragment, formatInfo);
		// With the stack at [LIBRARY, GENRE-or-FORMAT, id], a new selection replaces the third
		// entry rather than adding a fourth. For example, [LIBRARY, FORMAT, 2] followed by format
		// 5 gives [LIBRARY, FORMAT, 5].
		if(mStackPath.size() == 3){
			// 既に３階層目だった場合は、直前のフォーマット階層を削除する
			mStackPath.pop();
			mStackDisplay.pop();
		}
		
		mStackPath.push(String.valueOf(formatInfo.getType()));
		mStackDisplay.push(formatInfo.getFormatName());
	}

	

	/**
	 * ジャンル選択
	 *
	 * @param genre
	 */
	@Override
	public void selectGenre(Fragment fragment, Category genre) {
		super.selectGenre(fragment, genre);
		// This is the same replacement rule as selectFormat: only one genre ID is kept at depth 3.
		if(mStackPath.size() == 3){
			// 既に３階層目だった場合は、直前のジャンル階層を削除する
			mStackPath.pop();
			mStackDisplay.pop();
		}
		
		mStackPath.push(String.valueOf(genre.getGenre_id()));
		mStackDisplay.push(genre.getGenre());
	}


	/**
	 * フォルダ選択
	 *
	 * @param fileItem
	 */
	@Override
	public void selectFileItem(Fragment callFragment, FileItem fileItem) {
		super.selectFileItem(callFragment, fileItem);
		// A folder adds its name as both the key and the label, so nested folders add one level
		// each.
		mStackPath.push(fileItem.getName());
		mStackDisplay.push(fileItem.getName());
	}


	/**
	 * 楽曲選択
	 *
	 * @param info
	 */
	@Override
	public boolean selectMusic(Fragment fragment, PlayContentEx info) {
		return super.selectMusic(fragment, info);
	}

	/**
	 * 戻るボタン onBackPressed
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The empty checks prevent an EmptyStackException when back is pressed at the root.
		if (!mStackPath.isEmpty()) {
			mStackPath.pop();
		}
		if (!mStackDisplay.isEmpty()) {
			mStackDisplay.pop();
		}
	
		// ジャンル、フォーマットは２階層ピックするようにする。（アルバムまで戻るように）
		if(mStackPath.size() == 2 && mStackDisplay.size() == 2){
			String cateType = mStackPath.get(1);
			if("GENRE".equals(cateType) || "FORMAT".equals(cateType)){
				mStackPath.pop();
				mStackDisplay.pop();
			}
		}
	}

	/**
	 * プレイリスト選択
	 */
	@Override
	public void selectPlaylist(Fragment fragment, Playlist playlist) {
		super.selectPlaylist(fragment, playlist);
		
		// An entry with an ID of zero or less adds no level, so the path stays at the playlist
		// category.
		if(playlist.getID() > 0){	// 「プレイリストでない」という選択肢がある
			mStackPath.push(String.valueOf(playlist.getID()));
			mStackDisplay.push(playlist.getPlaylist());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key strings here must match the ones read back in onCreate.
		outState.putSerializable("mMusicPickerList", mMusicPickerList);
		outState.putSerializable("mStackPath", mStackPath);
		outState.putSerializable("mStackDisplay", mStackDisplay);
	}

	@Override
	public MusicPickerList getMusicPickerList() {
		return mMusicPickerList;
	}
	
	
	/////////////////////////////////////////////////////////////////////
	// タブの項目設定
	/////////////////////////////////////////////////////////////////////
	@Override
	protected List<String> createTabMenuList() {
		// 特に無視する項目はない
		mIgnoreMenuType = null;
		
		// Only the LIBRARY root is offered as a tab; its sub-menus arrive through
		// onSelectedSubMenu.
		List<String> listMenu = new ArrayList<String>();
		listMenu.add("LIBRARY");
		
		return listMenu;
	}
	
	/**
	 * 初回選択メニューを表示しない場合、忽略する（サブメニュー使用するか否か）
	 */
	@Override
	public String getIgnoreMenu(Fragment fragment) {
		// Always null here, because createTabMenuList clears it.
		return mIgnoreMenuType;
	}

	
	// 初期選択メニュー（サブメニューを使用のみ）
	@Override
	public String getFixSelectedTabType(){
		return super.getFixSelectedTabType();
	}
	
	
	
	@Override
	public String getCalledFragmentTag() {
		// Returns an empty tag instead of null.
		return "";
	}

	private View.OnClickListener listenerClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			
			switch(id){
			case R.id.buttonEditPlaylistOK:
				onButtonQuickSettingOK();
				break;
			}
		}
	};

	/**
	 * Builds and returns the result. Example: if path is [LIBRARY, ALBUM, 12], display is
	 * [LIBRARY, ALBUM, "X"], and songs 3 and 8 are checked, then RESULT_PATH is
	 * "LIBRARY/ALBUM/12/3_8", RESULT_DISPLAY_PATH is "LIBRARY/ALBUM/X", and RESULT_IS_MUSIC is
	 * true.
	 */
	private void onButtonQuickSettingOK() {

		String displayPath = "";
		getCurrentStoragePath(null);
		getCurrentPlaylistDeviceInfo(null);

		// Music IDs are read in the order produced by createSortedList, and that order sets the
		// sequence in the "_"-joined segment.
		ArrayList<Music> playList = mMusicPickerList.createSortedList();

		Intent intent = new Intent();
		if (!playList.isEmpty()) {
			intent.putExtra(RESULT_IS_MUSIC, true);
			String[] musicLists = new String[playList.size()];
			
			int count = playList.size();
			for (int i = 0; i < count; i++) {
				musicLists[i] = String.valueOf(playList.get(i).getID());
			}
			
			// The music segment goes onto the key stack only, so RESULT_PATH is one level deeper
			// than RESULT_DISPLAY_PATH whenever music is checked.
			mStackPath.push(StringUtil.join(musicLists, "_"));

		}else{
			// With nothing checked, the path ends at the last navigated level, such as a folder or
			// album.
			intent.putExtra(RESULT_IS_MUSIC, false);
		}
		
		displayPath = StringUtil.join(mStackDisplay.toArray(new String[] {}), "/");
		intent.putExtra(RESULT_DISPLAY_PATH, displayPath);
		
		String folder = StringUtil.join(mStackPath.toArray(new String[] {}),
				"/");

		intent.putExtra(RESULT_PATH, folder);
		intent.putExtra(RESULT_QUICK_SETTING_NAME, mQuickSettingName);
		
		intent.putExtra(RESULT_STORAGE_TYPE, getSelectedStorageType());
		
	
		// The Activity finishes here, so the extra entry pushed onto mStackPath is never popped.
		setResult(RESULT_OK, intent);
		finish();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		refreshFinishButton();		
	}

	/**
	 * Enables the button whatever the checked state, so OK can be pressed with or without music
	 * selected.
	 */
	private void refreshFinishButton(){
		buttonEditPlaylistOK.setEnabled(true);
	}


	@Override
	public void onRequestEditMenu(Fragment fragment) {
		// 得に特別な処理は要しない。
		
	}


	@Override
	public void onSelectedSubMenu(Fragment callFragment, String menuType, boolean haveSubMenu) {
		// Both stacks get the menu type as key and label before the fragment is chosen. An
		// unrecognised type throws IllegalArgumentException after this push, so the stacks have
		// already grown by one.
		TabContainerFragment tabContainer = getTabFragment(callFragment);
		
		// パスに加える
		mStackPath.push(menuType);
		mStackDisplay.push(menuType);
		
		
		Fragment fragment = null;
		String fragmentTag = null;
        if("PLAYLIST".equals(menuType)){
        	fragment = PlaylistFragment.newInstance();
        	fragmentTag = PlaylistFragment.TAG;
        	
        } else if("ALBUM".equals(menuType)){
        	fragment = AlbumFragment.newInstance(true);
        	fragmentTag = AlbumFragment.TAG;
        	
        } else if("GENRE".equals(menuType)){
        	fragment = GenreFragment.newInstance();
        	fragmentTag = GenreFragment.TAG;
        
        } else if("FORMAT".equals(menuType)){
        	fragment = FormatFragment.newInstance();
        	fragmentTag = FormatFragment.TAG;
      
        } else if("ARTIST".equals(menuType)){
        	fragment = ArtistFragment.newInstance();
        	fragmentTag = ArtistFragment.TAG;
        	
        } else if("MUSIC".equals(menuType)){
        	fragment = MusicFragment.newInstance();
        	fragmentTag = MusicFragment.TAG;

        } else if("SAMPLINGRATE".equals(menuType)){
        	fragment = SamplingrateFragment.newInstance();
        	fragmentTag = SamplingrateFragment.TAG;
        	
        } else if("FOLDER".equals(menuType)){
        	// The folder browser starts with a null argument and both flags false.
        	fragment = FileItemFragment.newInstance(null, false, false);
        	fragmentTag = FileItemFragment.TAG;
        	
        } else if("FAVORITE".equals(menuType)){
        	fragment = FavoriteMusicFragment.newInstance();
        	fragmentTag = FavoriteMusicFragment.TAG;
        	
        } else if("RECENTLY".equals(menuType)){
        	fragment = RecentlyMusicFragment.newInstance();
        	fragmentTag = RecentlyMusicFragment.TAG;
        	
        } else {
        	throw new IllegalArgumentException("invalid menu type.");
        }
        
        // パス情報のセーブ
      	AppPreferenceManager.sharedManager(this).addBreadcrumbCategory(	"DEVICE",	"PLAYLIST");
        
      	// サブメニューに移動
        tabContainer.replaceFragment(fragment, fragmentTag, true, true);
	}


	@Override
	public void onTitleChanged(Fragment fragment, String newTitle) {
		super.onTitleChanged(fragment, newTitle);
		// Clears checked music whenever the list title changes, so songs ticked in one list do not
		// reach the result after moving elsewhere.
		mMusicPickerList.removeAll();
		
	}


	@Override
	public void onCheckedChangedMusic(Music info, boolean checked) {
		// Only refreshes the OK button, because the checked state itself is kept in the picker
		// list.
		refreshFinishButton();
	}


	@Override
	public void selectSamplingrate(Fragment fragment, SamplingrateItem item) {
		super.selectSamplingrate(fragment, item);
		
		// The key combines bit depth and sampling rate with "_"; for example, bit 24 and rate
		// 96000 give "24_96000". The label uses "bit" and "/" around the rate string.
		mStackPath.push(String.valueOf(item.getBit()) +  "_" + String.valueOf(item.getSamplingrate()));
		mStackDisplay.push(item.getBit() + "bit" + "/" + item.getSamplingrateString());
	}


	@Override
	public void selectSamplingrateAlbum(Fragment fragment, Albums album, List<Integer> positionList) {
		super.selectSamplingrateAlbum(fragment, album, positionList);
		// An album chosen under a sampling rate adds its ID after the rate level.
		mStackPath.push(String.valueOf(album.getAlbum_id()));
		mStackDisplay.push(album.getAlbum());
	}


	@Override
	protected void onChangeStorageMountState(boolean localChange) {
		super.onChangeStorageMountState(localChange);
	}


	@Override
	public String getInitialStorageType() {
		return super.getInitialStorageType();
	}


	/**
	 * Picking a quick-setting item has no effect on this screen.
	 */
	@Override
	public void onSelectedQuickSettingItem(Fragment fragment, QuickSettingItem item, boolean queueClear) {
		// nop
	}
	
}
