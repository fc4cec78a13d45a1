/*
 * Collects a new playlist name through the text-input dialog supplied by AlertDialogFragment and
 * passes it on only when it is non-empty and not already present on the given storage device.
 * newInstance stores the device path in the arguments bundle, and onClickedPositiveButton reads it
 * back along with the typed text. An empty or duplicate name shows a short toast and leaves the
 * dialog open so the user can edit it.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.widget.Toast;

import jp.co.zenratix.neplayer.query2.PlaylistHelper;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * プレイリスト作成ダイアログ
 */
public class MakePlaylistDialogFragment extends AlertDialogFragment {

	/**
	 * MakePlaylistDialogFragmentオブジェクトを取得する。
	 *
	 * @param storageDevice ボリュームラベルパス
	 * @return MakePlaylistDialogFragmentオブジェクトを返す。
	 */
	public static final MakePlaylistDialogFragment newInstance(
			String storageDevice) {
		final MakePlaylistDialogFragment fragment = new MakePlaylistDialogFragment();
		final Bundle args = new Bundle();
		// The key "mStorageDevice" must match the one read in onClickedPositiveButton, or the
		// existence check gets a null device.
		args.putString("mStorageDevice", storageDevice);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return MakePlaylistDialogFragment.class.getName();
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.title_dialog_playlist_new);
	}

	@Override
	protected boolean isNeedInput() {
		// Returning true makes the base class show an input field, whose contents getText returns.
		return true;
	}

	@Override
	protected void onClickedPositiveButton() {
		final String str = getText();
		final String storageDevice = getArguments()
				.getString("mStorageDevice");

		if(str != null && str.length() > 0){
			//すでにプレイリストが存在するときは処理なし
			if(PlaylistHelper.checkExists(getActivity().getApplicationContext(), storageDevice, str)){
				Toast.makeText(getActivity(), getString(R.string.msg_already_created_playlist), Toast.LENGTH_SHORT).show();
				// Returns without closeDialog, so the user keeps the dialog and can change the
				// name.
				return;
			}

			// The name is handed back before the dialog closes.
			sendResult(3, str);
			closeDialog();
		}
		else{
			Toast.makeText(getActivity(), getString(R.string.msg_empty_playlist_name), Toast.LENGTH_SHORT).show();
		}
	}
}
