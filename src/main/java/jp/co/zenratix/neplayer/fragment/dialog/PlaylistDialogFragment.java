/*
 * Shows an action menu for one playlist and reports the chosen action as a DialogResult that holds
 * a SELECT_MENU_* code and the playlist. newInstance serializes the playlist into the arguments.
 * makeUI reads it back to show its name and attaches one shared listener to every menu row the
 * layout contains. On a tap the listener uses the base class's processing flag to ignore repeat
 * taps, sends the result through sendResult, closes the dialog and clears the flag.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * プレイリストダイアログ
 */
public class PlaylistDialogFragment extends NPDialogFragment
{
	//メニュー選択
	public static final int SELECT_MENU_RENAME = 1;
	/**
	 * The codes are consecutive from 1: rename 1, append 2, sort 3, delete 4, export 5. Receivers
	 * compare against these constants, so inserting a new one between them shifts every later
	 * value.
	 */
	public static final int SELECT_MENU_APPEND = SELECT_MENU_RENAME + 1;
	public static final int SELECT_MENU_SORT = SELECT_MENU_APPEND + 1;
	public static final int SELECT_MENU_DELETE = SELECT_MENU_SORT + 1;
	public static final int SELECT_MENU_EXPORT = SELECT_MENU_DELETE + 1;

	/**
	 * PlaylistDialogFragmentオブジェクトを取得する。
	 *
	 * @param data プレイリスト
	 * @return PlaylistDialogFragmentオブジェクトを返す。
	 */
	public static final PlaylistDialogFragment newInstance(Playlist data){
		final PlaylistDialogFragment fragment = new PlaylistDialogFragment();
		final Bundle args = new Bundle();
		args.putSerializable("mPlaylist", data);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * An immutable pair handed through sendResult; the receiver switches on getSelectedMenu to
	 * decide which action to run on getPlaylist.
	 */
	public static class DialogResult {
		private Playlist mPlaylist;
		private int mSelectedMenu = 0;

		public DialogResult(int selectedMenu, Playlist playlist){
			mSelectedMenu = selectedMenu;
			mPlaylist = playlist;
		}

		public Playlist getPlaylist(){
			return mPlaylist;
		}

		public int getSelectedMenu(){
			return mSelectedMenu;
		}
	};

	private TextView textViewPlaylistName;
	private LinearLayout linearLayoutChangeName;
	private LinearLayout linearLayoutAddSong;
	private LinearLayout linearLayoutSortSong;
	private LinearLayout linearLayoutDelete;
	private LinearLayout linearLayoutExport;
	private LinearLayout linearLayoutCancel;

	/**
	 * Filled in makeUI and used only to display the playlist name.
	 */
	private Playlist mPlaylist = null;

	@Override
	public String getFragmentTag() {
		return PlaylistDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_dialog_playlist;
	}

	@Override
	protected double getHeightRate() {
		return 0.0;
	}

	@Override
	protected void makeUI(View view) {
		super.makeUI(view);

		//レイアウトの取得
		mPlaylist = (Playlist) getArguments().getSerializable("mPlaylist");

		textViewPlaylistName = (TextView) view.findViewById(R.id.textViewPlaylistName);
		// Each lookup is null-checked, so a layout that leaves out a row simply drops that action
		// instead of failing.
		if(textViewPlaylistName != null){
			textViewPlaylistName.setText(mPlaylist.getPlaylist());
		}

		linearLayoutChangeName = (LinearLayout) view.findViewById(R.id.linearLayoutChangeName);
		if(linearLayoutChangeName != null) {
			linearLayoutChangeName.setOnClickListener(listenerClicked);
		}

		linearLayoutAddSong = (LinearLayout) view.findViewById(R.id.linearLayoutAddSong);
		if(linearLayoutAddSong != null) {
			linearLayoutAddSong.setOnClickListener(listenerClicked);
		}

		linearLayoutSortSong = (LinearLayout) view.findViewById(R.id.linearLayoutSortSong);
		if(linearLayoutSortSong != null) {
			linearLayoutSortSong.setOnClickListener(listenerClicked);
		}

		linearLayoutDelete = (LinearLayout) view.findViewById(R.id.linearLayoutDelete);
		if(linearLayoutDelete != null) {
			linearLayoutDelete.setOnClickListener(listenerClicked);
		}

		linearLayoutExport = (LinearLayout) view.findViewById(R.id.linearLayoutExport);
		if(linearLayoutExport != null) {
			linearLayoutExport.setOnClickListener(listenerClicked);
		}

		linearLayoutCancel = (LinearLayout) view.findViewById(R.id.linearLayoutCancel);
		if(linearLayoutCancel != null) {
			linearLayoutCancel.setOnClickListener(listenerClicked);
		}
	}

	private final View.OnClickListener listenerClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap that arrives while an earlier one is still being handled is ignored;
			// startProccess sets the flag that this check reads.
			if(isProcessing()) return;

			startProccess();

			// The result carries the playlist deserialized from the arguments, not the mPlaylist
			// field.
			final Playlist playlist = (Playlist) getArguments().getSerializable("mPlaylist");

			switch(v.getId()){
			case R.id.linearLayoutChangeName:
				//プレイリストの名前を変更する
				sendResult(3, new DialogResult(SELECT_MENU_RENAME, playlist));

				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutAddSong:
				//曲を追加する
				sendResult(3, new DialogResult(SELECT_MENU_APPEND, playlist));

				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutDelete:
				//プレイリストを削除する
				sendResult(3, new DialogResult(SELECT_MENU_DELETE, playlist));

				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutSortSong:
				//プレイリストの順序を変更する
				sendResult(3, new DialogResult(SELECT_MENU_SORT, playlist));

				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutExport:
				//プレイリストをエクスポートする
				sendResult(3, new DialogResult(SELECT_MENU_EXPORT, playlist));

				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutCancel:
				// Cancel closes the dialog without sending any result.
				closeDialog();
				break;

			default:
				// For an unrecognized view the flag is cleared so that later taps are still
				// handled.
				endProccess();
				break;
			}
		}
	};
}
