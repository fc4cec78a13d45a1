/*
 * Lets the user check songs from a single list tab on one storage, then either deletes them
 * through a confirmation dialog and a background FileService, or passes them to
 * SelectDistinationActivity for the other action types. Intent extras supply the storage type,
 * action type and caller fragment tag. The checked songs live in a MusicPickerList that survives
 * recreation through the saved instance state, and the finish button is enabled only while at
 * least one song is checked. A delete can end in two ways. Either a broadcast reaches the receiver
 * that is registered in onResume and unregistered in onPause, or onResume finds the application's
 * end flag set because the task ended while no receiver was registered; either way the dialog is
 * closed, the flag is reset, RESULT_OK is set and the activity finishes.
 */
package jp.co.zenratix.neplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.OnOtherMenuEventListener;
import jp.co.zenratix.neplayer.fragment.base.OnSongListCheckedCallback;
import jp.co.zenratix.neplayer.fragment.base.OnSongListEventListener;
import jp.co.zenratix.neplayer.fragment.base.OnSongListPlaylistMenuListener;
import jp.co.zenratix.neplayer.fragment.base.TabContainerFragment;
import jp.co.zenratix.neplayer.fragment.dialog.DeleteDataDialogFragment;
import jp.co.zenratix.neplayer.quick.QuickSettingItem;
import jp.co.zenratix.neplayer.type.FileActionType;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicPickerList;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * ファイル選択画面
 */
public class SongPickerActivity extends SongListTabMenuActivity implements OnSongListCheckedCallback, OnSongListEventListener, 
	OnOtherMenuEventListener, OnSongListPlaylistMenuListener {
	/** 呼び出し元TAG */
	public static final String INTENT_TAG_FRAGMENT_TAG = "IntentTag:fragmentTag";
	/** ストレージタイプ */
	public static final String INTENT_TAG_STORAGE_TYPE = "IntentTag:storageType";
	/** 処理タイプ */
	public static final String INTENT_TAG_ACTION_TYPE = "IntentTag:actionType";
	/** 現在のタブ */
	public static final String INTENT_TAG_CURRENT_TAB = "IntentTag:CurrentTab";

	/** 選択楽曲リスト */
	private MusicPickerList mMusicPickerList;
	/** 選択ストレージタイプ */
	private String mStorageType;
	/** 処理タイプ */
	private String mActionType;
	/** ファイル処理結果を受信するReceiver */
	private FileServiceReceiver mFileServiceReceiver;

	// ストレージを指定して呼び出した場合のラベル(見た目だけのもの)
	private TextView textViewSongPickerMoveItemLabel;

	/** For request code */
	private static final int REQUEST_CODE_DELETE = 1;
	private static final int REQUEST_CODE_STORAGE = 100;

	@Override
	public String getInitialStorageType() {
		// Returns null when the caller did not pass a storage type.
		return getIntent().getStringExtra(INTENT_TAG_STORAGE_TYPE);
	}

	@Override
	public boolean isHiddenCreatePlayListCell() {
		return true;
	}

	@Override
	public String getCurrentStoragePath(Fragment fragment) {
		// mStorageType stays null when the intent had no extras, because onCreate returns before
		// assigning it, so the base class decides the path; otherwise the application resolves the
		// path for the chosen storage.
		if (mStorageType == null) {
			return super.getCurrentStoragePath(fragment);
		} else {
			return ((NePlayerApplication)getApplication()).getStoragePath(mStorageType);
		}
	}

	@Override
	protected List<String> createTabMenuList() {
		ArrayList<String> list = new ArrayList<>();
		// The picker shows exactly one tab, whose menu type is read from the preference entry at
		// index 1.
		list.add(AppPreferenceManager.sharedManager(this).getMenuType(1));
		return list;
	}

	@Override
	protected boolean isShowStorageButton() {
		return false;
	}

	@Override
	public int getCheckMode() {
		return 1;
	}

	@Override
	public String getIgnoreMenu(Fragment fragment) {
		return null;
	}

	@Override
	public String getCalledFragmentTag() {
		Intent intent = getIntent();
		return intent.getStringExtra(INTENT_TAG_FRAGMENT_TAG);
	}

	@Override
	public void createPlayList(Fragment fragment) {
		
	}

	@Override
	public void deletePlayList(Fragment fragment, Playlist playlist) {
		
	}

	@Override
	public void appendPlayList(Fragment fragment, Playlist playlist) {
		
	}

	@Override
	public void sortPlayList(Fragment fragment, Playlist playlist) {
	}

	@Override
	public void onCheckedChangedMusic(Music music, boolean checked) {
		// Every check toggle re-evaluates the finish button, so unchecking the last checked song
		// disables it again.
		refreshFinishButton();
	}

	/**
	 * 完了ボタンの有効/無効更新
	 */
	private void refreshFinishButton() {
		// Skips the update while either the button or the selection list is not yet available; for
		// example, a count of 0 disables the button and a count of 2 enables it.
		if (buttonSongPickerMoveItemOK != null && mMusicPickerList != null) {
			boolean isEnabled = mMusicPickerList.getSelectedCount() > 0;
			buttonSongPickerMoveItemOK.setEnabled(isEnabled);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通常の移動アイテムは非表示
		showMoveItem(false);
		// 「完了/閉じる」ボタン表示
		showMovePickerItem(true);
		// Restoring the list keeps the user's checks across a rotation; a fresh launch starts with
		// an empty selection.
		if (savedInstanceState != null) {
			// 画面回転時の処理
			mMusicPickerList = (MusicPickerList)savedInstanceState.getSerializable("mMusicPickerList");
		} else {
			// 通常呼び出し時の処理
			mMusicPickerList = new MusicPickerList();
		}
		
		Bundle extras = getIntent().getExtras();
		// Without extras, the storage icons and the action label are left untouched and
		// mStorageType and mActionType stay null.
		if (extras == null) {
			return;
		}
		mStorageType = extras.getString(INTENT_TAG_STORAGE_TYPE);
		mActionType = extras.getString(INTENT_TAG_ACTION_TYPE);
		setupStorage();
		textViewSongPickerMoveItemLabel = (TextView)findViewById(R.id.textViewSongPickerMoveItemLabel);
		if (textViewSongPickerMoveItemLabel != null) {
			// When the action type has no label name, the label is removed from the layout instead
			// of showing empty text.
			String actionName = FileActionType.getMoveItemLabelName(getResources(), mActionType);
			if (actionName != null) {
				textViewSongPickerMoveItemLabel.setText(actionName);
				textViewSongPickerMoveItemLabel.setVisibility(View.VISIBLE);
			} else {
				textViewSongPickerMoveItemLabel.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	protected void onChangeStorageMountState(boolean isMount) {
		super.onChangeStorageMountState(isMount);
		String storagePath = ((NePlayerApplication)getApplication()).getStoragePath(mStorageType);
		// The checked songs belong to this storage, so the picker closes once the storage no
		// longer resolves to a path.
		if (storagePath == null) {
			// 対象ストレージがアンマウントされた場合、画面を閉じる
			finish();
			return;
		} else {
			// ストレージランプのON/OFF状態を更新する。
			setupStorage();
		}
	}


	/**
	 * ストレージアイコンの状態設定
	 */
	private void setupStorage() {
		// ストレージアイコンの設定
		NePlayerApplication app = (NePlayerApplication)getApplication();
		
		// マウント状態を取得して設定する
		app.refreshStorageInfo();
		// サポートストレージを取得
		String[] storageIds = app.getSupportedList();
		// パッケージ名
		String packageName = getPackageName();
		// Each supported storage is matched to a view by name, so index i maps to
		// imageButtonStorage{i} (the second entry maps to imageButtonStorage1). Only the button
		// for the picker's storage is selected and enabled, so the user cannot switch storage
		// here. Indexes with no such view are skipped.
		for (int i=0; i<storageIds.length; i++) {
			String storageId = storageIds[i];
			ImageButton imageButton = (ImageButton)findViewById(getResources().getIdentifier("imageButtonStorage" + i, "id", packageName));
			if (imageButton != null) {
				if (storageId.equals(mStorageType)) {
					// 選択中のストレージアイコンを有効にする
					imageButton.setSelected(true);
					imageButton.setEnabled(true);
				} else {
					// それ以外のストレージアイコンを無効にする
					imageButton.setSelected(false);
					imageButton.setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume. The null check covers resumes that finished
		// without registering, and clearing the field lets the next onResume register a new
		// receiver.
		if (mFileServiceReceiver != null) {
			unregisterReceiver(mFileServiceReceiver);
			mFileServiceReceiver = null;
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same key that onCreate reads back.
		outState.putSerializable("mMusicPickerList", mMusicPickerList);
	}

	@Override
	public MusicPickerList getMusicPickerList() {
		return mMusicPickerList;
	}

	@Override
	protected void onButtonMoveItemClose() {
		super.onButtonMoveItemClose();
		
		// キャンセル終了
		setResult(Activity.RESULT_CANCELED);
		// アクティビティを閉じる
		finish();
	}

	@Override
	protected void onButtonMoveItemOK() {
		super.onButtonMoveItemOK();
		
		// Snapshot of the currently checked songs, handed to the dialog or to the destination
		// screen.
		ArrayList<Music> selectedMusics = mMusicPickerList.createList();
		// Only "DELETE" goes through the confirmation dialog; every other action type, including
		// null, opens the destination screen.
		if ("DELETE".equals(mActionType)) {
			// 削除処理の場合
			DeleteDataDialogFragment fragment = DeleteDataDialogFragment.newInstance(selectedMusics);
			// The request code lets onResultDialogFragment recognize this dialog's answer.
			fragment.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_DELETE);
		} else {
			// 削除以外の場合は転送先選択画面に遷移する
			Intent intent = new Intent(getApplicationContext(), SelectDistinationActivity.class);
			intent.putExtra("SelectDistinationIntentTag_StorageType", mStorageType);
			intent.putExtra("SelectDistinationIntentTag_ActionType", mActionType);
			intent.putExtra("SelectDistinationIntentTag_MusicList", selectedMusics);
			// The outcome comes back through onActivityResult under REQUEST_CODE_STORAGE.
			startActivityForResult(intent, REQUEST_CODE_STORAGE);
		}
	}

	@Override
	public void onResultDialogFragment(CustomDialogFragment fragment, String tag, Bundle bundles, int resultCode, Object data) {
		// OK以外の応答は何もしない
		if (resultCode != CustomDialogFragment.OK) {
			return;
		}
		// The end flag is cleared before the service starts, so onResume cannot mistake an earlier
		// run for this one. The song list is rebuilt from mMusicPickerList at confirmation time,
		// and progress is then shown in the dialog through listenerReceive.
		if (fragment.getTargetRequestCode() == REQUEST_CODE_DELETE) {
			NePlayerApplication app = (NePlayerApplication)getApplication();
			// ストレージ情報取得
			NePlayerStorageInfo storageInfo = app.getAllStorageInfo();

			// ファイル処理終了状態を初期化
			app.setFileActionEndStatus(mActionType, false);

			// サービスを起動して処理を実行させる
			FileService.FileServiceParams params = new FileService.FileServiceParams(mStorageType, null, mMusicPickerList.createList(), storageInfo);
			Intent intent = new Intent(getApplicationContext(), FileService.class);
			intent.putExtra("FileService.IntentTag.Mode", mActionType);
			intent.putExtra("FileService.IntentTag.Params", params);
			startService(intent);
			return;
		}
		// Answers from any other dialog are left to the base class.
		super.onResultDialogFragment(fragment, tag, bundles, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-evaluated here because the selection may have been restored or changed while paused.
		refreshFinishButton();
		
		// 削除処理が完了しているかチェック
		// 処理完了時にダイアログが表示されてない場合、画面回転などでインスタンスが破棄されたものと考える。
		// レシーバを再アタッチする。
		NePlayerApplication app = (NePlayerApplication)getApplication();
		// A set flag means the task ended while no receiver was listening, so this path completes
		// the screen without the toast that onEndedTask shows.
		if (app.isEndedFileAction(mActionType)) {
			// ダイアログを閉じる。(すでに閉じようとしている可能性あり、その場合は何も発生しない)
			DeleteDataDialogFragment fragment = (DeleteDataDialogFragment)getSupportFragmentManager().findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG);
			// The dialog may already be gone or closing, in which case nothing is closed.
			if(fragment != null) {
				fragment.close();
			}
			// ファイル処理終了状態を初期化
			((NePlayerApplication)getApplication()).setFileActionEndStatus(mActionType, false);
			setResult(Activity.RESULT_OK);
			// 処理完了で選択ストレージ画面は閉じる
			finish();
		} else {
			// Otherwise listens for the service's progress and completion broadcasts on this
			// action string until onPause.
			mFileServiceReceiver = new FileServiceReceiver(listenerReceive);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("jp.co.zenratix.neplayer.v2.FileServiceReceiver.Response");
			registerReceiver(mFileServiceReceiver, intentFilter);
		}
	}
	
	@Override
	public void onRequestEditMenu(Fragment fragment) {
		
	}

	@Override
	public void onSelectedSubMenu(Fragment fragment, String menuType, boolean isCloseButton) {
		// タブ内のfragmentを取得する
		TabContainerFragment tabFragment = getTabFragment(fragment);
		// Maps the chosen menu type to a new list fragment and its tag; an unknown type throws
		// IllegalArgumentException.
		Fragment newFragment = null;
		String tag = null;

		if ("PLAYLIST".equals(menuType)) {
			newFragment = PlaylistFragment.newInstance();
			tag = PlaylistFragment.TAG;
		} else if ("ALBUM".equals(menuType)) {
			newFragment = AlbumFragment.newInstance(true);
			tag = AlbumFragment.TAG;
		} else if ("GENRE".equals(menuType)) {
			newFragment = GenreFragment.newInstance();
			tag = GenreFragment.TAG;
		} else if ("FORMAT".equals(menuType)) {
			newFragment = FormatFragment.newInstance();
			tag = FormatFragment.TAG;
		} else if ("ARTIST".equals(menuType)) {
			newFragment = ArtistFragment.newInstance();
			tag = ArtistFragment.TAG;
		} else if ("MUSIC".equals(menuType)) {
			newFragment = MusicFragment.newInstance();
			tag = MusicFragment.TAG;
		} else if ("SAMPLINGRATE".equals(menuType)) {
			newFragment = SamplingrateFragment.newInstance();
			tag = SamplingrateFragment.TAG;
		} else if ("FAVORITE".equals(menuType)) {
			newFragment = FavoriteMusicFragment.newInstance();
			tag = FavoriteMusicFragment.TAG;
		} else if ("RECENTLY".equals(menuType)) {
			newFragment = RecentlyMusicFragment.newInstance();
			tag = RecentlyMusicFragment.TAG;
		} else if ("FOLDER".equals(menuType)) {
			newFragment = FileItemFragment.newInstance(null, false, false);
			tag = FileItemFragment.TAG;
		} else {
			throw new IllegalArgumentException("invalid menu type.");
		}
		// Replaces the content of the tab that hosts the calling fragment.
		tabFragment.replaceFragment(newFragment, tag, true, true);
	}

	@Override
	public void onSelectedQuickSettingItem(Fragment fragment, QuickSettingItem item, boolean isCloseButton) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from the destination screen closes the picker with RESULT_OK; a
		// cancel keeps the picker open with its checks intact.
		if (requestCode == REQUEST_CODE_STORAGE) {
			if (resultCode == Activity.RESULT_OK) {
				// 正常終了
				setResult(RESULT_OK);
				// アクティビティを閉じる
				finish();
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** ファイル処理結果を受信するレシーバーのイベント */
	private final FileServiceReceiver.OnFileServiceResponseListener listenerReceive = new FileServiceReceiver.OnFileServiceResponseListener() {
		@Override
		public void onUpdateProgressValue(int progress) {
			// Progress is forwarded only while the dialog is still attached under its tag;
			// otherwise it is ignored.
			DeleteDataDialogFragment fragment = (DeleteDataDialogFragment)getSupportFragmentManager().findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG);
			if(fragment != null) {
				fragment.updateProgressValue(progress);
			}
		}
		@Override
		public void onEndedTask(String mode, int processedCount) {
			// ダイアログを閉じる。
			DeleteDataDialogFragment fragment = (DeleteDataDialogFragment)getSupportFragmentManager().findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG);
			if(fragment != null) {
				fragment.close();
			}
			// ファイル処理終了状態を初期化
			((NePlayerApplication)getApplication()).setFileActionEndStatus(mActionType, false);
			// 処理完了
			String message = String.format(Locale.getDefault(), getString(R.string.msg_delete_data), processedCount);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			// 正常終了
			setResult(RESULT_OK);
			// アクティビティを閉じる
			finish();
		}
	};
}
