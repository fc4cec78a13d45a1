/*
 * Confirms and performs a playlist deletion in one of two modes: removing a whole playlist, or
 * removing one Music entry from a playlist under a given device root. The mode and its data are
 * kept in the arguments, and both getTitleText and onClickedPositiveButton branch on "mMode".
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;

import jp.co.zenratix.neplayer.query2.PlaylistHelper;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer_ver2.R;

public class DeletePlaylistDialogFragment extends AlertDialogFragment {

    public static final int MODE_DELETE_PLAYLIST = 1;
    public static final int MODE_DELETE_MUSIC = 2;

    public static final DeletePlaylistDialogFragment newInstance(int playlistID) {
        DeletePlaylistDialogFragment dialog = new DeletePlaylistDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("mMode", MODE_DELETE_PLAYLIST);
        arguments.putInt("mPlaylistID", playlistID);
        dialog.setArguments(arguments);
        return dialog;
    }

    public static final DeletePlaylistDialogFragment newInstance(int playlistID, Music music, String deviceRootPath) {
        DeletePlaylistDialogFragment dialog = new DeletePlaylistDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("mMode", MODE_DELETE_MUSIC);
        arguments.putInt("mPlaylistID", playlistID);
        arguments.putSerializable("mMusic", music);
        // The root path is stored with putSerializable but read back with getString, which works
        // because the value is a String.
        arguments.putSerializable("mDeviceRootPath", deviceRootPath);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public String getFragmentTag() {
        return DeletePlaylistDialogFragment.class.getName();
    }

    @Override
    protected boolean isNeedInput() {
        return false;
    }

    @Override
    protected String getTitleText() {

        // A missing "mMode" reads as 0, which is not MODE_DELETE_MUSIC, so that case falls to the
        // whole-playlist title and deletion.
        int mode = getArguments().getInt("mMode");
        if (mode == MODE_DELETE_MUSIC) {
            return getString(R.string.label_confirm_playlist_from_delete);
        } else {
            return getString(R.string.label_confirm_playlist_delete);
        }
    }

    @Override
    protected void onClickedPositiveButton() {
        startProccess();

        int mode = getArguments().getInt("mMode");
        int playlistID = getArguments().getInt("mPlaylistID");
        if (mode == MODE_DELETE_MUSIC) {
            Music music = (Music) getArguments().getSerializable("mMusic");
            String deviceRootPath = getArguments().getString("mDeviceRootPath");
            // The helper call runs before the dialog closes. Afterwards result code 3 is sent with
            // null data, so the receiver gets no details of what was removed.
            PlaylistHelper.deleteMusicFromPlaylist(
                    getActivity().getApplicationContext(), deviceRootPath, playlistID, music);

        } else {
            PlaylistHelper.deletePlaylist(getActivity().getApplicationContext(), playlistID);
        }

        closeDialog();
        sendResult(3, null);
        endProccess();
    }

}
