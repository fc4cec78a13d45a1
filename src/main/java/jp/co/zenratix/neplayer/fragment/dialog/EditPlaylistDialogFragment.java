/*
 * Renames a playlist. getDefaultText prefills the input with the current name. The positive button
 * validates the new name, updates it through PlaylistHelper using the playlist's ID, and sends
 * result code 3 with no data.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.widget.Toast;

import jp.co.zenratix.neplayer.query2.PlaylistHelper;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer_ver2.R;

public class EditPlaylistDialogFragment extends AlertDialogFragment {

    public static final EditPlaylistDialogFragment newInstance(Playlist playlist, String deviceRootPath) {
        EditPlaylistDialogFragment dialog = new EditPlaylistDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("mPlaylist", playlist);
        arguments.putSerializable("mStorageDevice", deviceRootPath);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public String getFragmentTag() {
        return EditPlaylistDialogFragment.class.getName();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_rename_playlist);
    }

    @Override
    protected boolean isNeedInput() {
        return true;
    }

    @Override
    protected String getDefaultText() {
        Playlist play = (Playlist) getArguments().get("mPlaylist");
        return play.getPlaylist();
    }

    @Override
    protected void onClickedPositiveButton() {
        startProccess();

        Playlist play = (Playlist) getArguments().getSerializable("mPlaylist");
        String newName = getText();
        String deviceRootPath = getArguments().getString("mStorageDevice");

        // Each rejected case calls endProccess before returning, so the dialog stays open and the
        // user can correct the name and press again.
        if (newName == null || newName.length() <= 0) {
            Toast.makeText(getActivity(), getString(R.string.msg_empty_playlist_name), Toast.LENGTH_SHORT)
                    .show();
            endProccess();
            return;
        }

        // Only a name that passes both the empty check and this existence check reaches the
        // update.
        boolean containsName = PlaylistHelper.checkExists(
                getActivity().getApplicationContext(), deviceRootPath, newName);
        if (containsName) {
            Toast.makeText(getActivity(), getString(R.string.msg_already_created_playlist),
                    Toast.LENGTH_SHORT)
                    .show();
            endProccess();
            return;
        }

        // The update uses the ID of the Playlist stored in the arguments, so the rename targets
        // that playlist even though its name is changing.
        PlaylistHelper.updatePlaylistName(getActivity(), (int) play.getID(), newName);

        closeDialog();
        sendResult(3, null);
        endProccess();
    }

}
