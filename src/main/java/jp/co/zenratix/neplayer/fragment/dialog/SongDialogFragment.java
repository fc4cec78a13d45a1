/*
 * Shows a menu of actions for one song and reports which action was picked. newInstance packs the
 * song, a storage type, storage info and a playing flag into the fragment arguments. makeUI reads
 * them back to choose the favorite label, to show the next-play row only while playing, and to
 * show move, copy and delete only where the storage info allows. One shared click listener maps
 * each row to a SELECT_MENU code. It sends that code with the song in a SongDialogResult through
 * sendResult and then closes the dialog.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer_ver2.R;

public class SongDialogFragment extends NPDialogFragment {

    /**
     * Menu codes carried by SongDialogResult.getSelectedMenu(); the receiver tells the picked
     * action apart only by this value, so each must stay distinct.
     */
    public static final int SELECT_MENU_ADD = 1;
    public static final int SELECT_MENU_MOVE = 2;
    public static final int SELECT_MENU_COPY = 3;
    public static final int SELECT_MENU_DELETE = 4;
    public static final int SELECT_MENU_SHARE = 5;
    public static final int SELECT_MENU_FAVORITE = 6;
    public static final int SELECT_MENU_NEXTPLAY = 7;

    private TextView textViewFavorite;

    private LinearLayout linearLayoutChangeFavorite;
    private LinearLayout linearLayoutAddPlaylist;
    private LinearLayout linearLayoutMoveData;
    private LinearLayout linearLayoutCopyData;
    private LinearLayout linearLayoutDeleteData;
    private LinearLayout linearLayoutShare;
    private LinearLayout linearLayoutCancel;
    private LinearLayout linearLayoutNextPlay;
    private View separatorNextPlay;
    private View separatorMoveData;
    private View separatorCopyData;
    private View separatorDeleteData;


    /**
     * The argument keys written here must match the ones read in makeUI and onClick. Music and
     * NePlayerStorageInfo go in through putSerializable, so both must stay Serializable. Keeping
     * them in arguments lets Android restore them when it recreates the fragment.
     */
    public static final SongDialogFragment newInstance(Music music, String mStorageType, NePlayerStorageInfo storageInfo, boolean isPlaying) {
        SongDialogFragment fragment = new SongDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("mMusic", music);
        arguments.putString("mStorageType", mStorageType);
        arguments.putSerializable("mStorageInfo", storageInfo);
        arguments.putBoolean("mIsPlaying", isPlaying);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return SongDialogFragment.class.getName();
    }

    @Override
    protected double getHeightRate() {
        return 0;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_dialog_song;
    }

    @Override
    protected void makeUI(View fragmentView) {
        super.makeUI(fragmentView);
        // The song is read from the arguments rather than kept in a field; newInstance is the only
        // shown place that puts it there.
        Music music = (Music)getArguments().getSerializable("mMusic");

        textViewFavorite = fragmentView.findViewById(R.id.textViewChangeFavorite);
        // Only a favorite value of exactly 0 offers "add"; any other value, such as 1, offers
        // "delete". The same row sends SELECT_MENU_FAVORITE either way, so the receiver must check
        // the song's current state itself.
        if(music.getFavorite() == 0) {
            textViewFavorite.setText(R.string.IDS_LBL_ADD_FAVORITE);
        } else {
            textViewFavorite.setText(R.string.IDS_LBL_DELETE_FAVORITE);
        }

        linearLayoutChangeFavorite = fragmentView.findViewById(R.id.linearLayoutChangeFavorite);
        // The null checks let a layout leave a row out without crashing; a missing row simply gets
        // no listener.
        if(linearLayoutChangeFavorite != null) {
            linearLayoutChangeFavorite.setOnClickListener(listenerClicked);
        }

        linearLayoutAddPlaylist = fragmentView.findViewById(R.id.linearLayoutAddPlaylist);
        if(linearLayoutAddPlaylist != null) {
            linearLayoutAddPlaylist.setOnClickListener(listenerClicked);
        }

        // 次に再生
        linearLayoutNextPlay = fragmentView.findViewById(R.id.linearLayoutNextPlay);
        separatorNextPlay = fragmentView.findViewById(R.id.separatorNextPlay);
        // When the flag is false, the row and its separator use GONE rather than INVISIBLE, so
        // they take no space and leave no gap in the menu.
        boolean isPlaying = getArguments().getBoolean("mIsPlaying");
        if(isPlaying == true) {
            linearLayoutNextPlay.setVisibility(View.VISIBLE);
            separatorNextPlay.setVisibility(View.VISIBLE);
        } else {
            linearLayoutNextPlay.setVisibility(View.GONE);
            separatorNextPlay.setVisibility(View.GONE);
        }
        if(linearLayoutNextPlay != null) {
            linearLayoutNextPlay.setOnClickListener(listenerClicked);
        }

        NePlayerStorageInfo storageInfo = (NePlayerStorageInfo)getArguments().getSerializable("mStorageInfo");
        String storageType = getArguments().getString("mStorageType");

        // With no storage info, all three file actions are hidden. Otherwise the storage info
        // decides each button for the given storage type.
        final boolean isShowMove = storageInfo == null ? false : storageInfo.isShowSongDialogMoveButton(storageType);
        final boolean isShowCopy = storageInfo == null ? false : storageInfo.isShowSongDialogCopyButton(storageType);
        final boolean isShowDelete = storageInfo == null ? false : storageInfo.isShowSongDialogDeleteButton(storageType);

        linearLayoutMoveData = fragmentView.findViewById(R.id.linearLayoutMoveData);
        if(linearLayoutMoveData != null) {
            // Each row and its separator use the same flag, so a separator is never left showing
            // beside a hidden row.
            linearLayoutMoveData.setVisibility(isShowMove == true ? View.VISIBLE : View.GONE);
            linearLayoutMoveData.setOnClickListener(listenerClicked);
        }
        separatorMoveData = fragmentView.findViewById(R.id.separatorMoveData);
        if(separatorMoveData != null) {
            separatorMoveData.setVisibility(isShowMove == true ? View.VISIBLE : View.GONE);
        }

        linearLayoutCopyData = fragmentView.findViewById(R.id.linearLayoutCopyData);
        if(linearLayoutCopyData != null) {
            linearLayoutCopyData.setVisibility(isShowCopy == true ? View.VISIBLE : View.GONE);
            linearLayoutCopyData.setOnClickListener(listenerClicked);
        }
        separatorCopyData = fragmentView.findViewById(R.id.separatorCopyData);
        if(separatorCopyData != null) {
            separatorCopyData.setVisibility(isShowCopy == true ? View.VISIBLE : View.GONE);
        }


        linearLayoutDeleteData = fragmentView.findViewById(R.id.linearLayoutDeleteData);
        if(linearLayoutDeleteData != null) {
            linearLayoutDeleteData.setVisibility(isShowDelete == true ? View.VISIBLE : View.GONE);
            linearLayoutDeleteData.setOnClickListener(listenerClicked);
        }
        separatorDeleteData = fragmentView.findViewById(R.id.separatorDeleteData);
        if(separatorDeleteData != null) {
            separatorDeleteData.setVisibility(isShowDelete == true ? View.VISIBLE : View.GONE);
        }

        linearLayoutShare = fragmentView.findViewById(R.id.linearLayoutShare);
        if(linearLayoutShare != null) {
            linearLayoutShare.setOnClickListener(listenerClicked);
        }

        linearLayoutCancel = fragmentView.findViewById(R.id.linearLayoutCancel);
        if(linearLayoutCancel != null) {
            linearLayoutCancel.setOnClickListener(listenerClicked);
        }
    }

    /**
     * One listener serves every row, and the view id picks the action. Adding a row means adding
     * both a case here and a listener registration in makeUI.
     */
    private final View.OnClickListener listenerClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A click that arrives while isProcessing() reports true is dropped. Every branch
            // below starts from startProccess(), so repeated taps before the dialog closes do not
            // send a second result.
            if(isProcessing()) {
                return;
            }

            startProccess();
            Music music = (Music)getArguments().getSerializable("mMusic");
            switch (v.getId()) {
                // Cancel closes the dialog without sending any result.
                case R.id.linearLayoutCancel:
                    closeDialog();
                    break;
                case R.id.linearLayoutAddPlaylist:
                    // Every action row sends the same first argument, 3, so callers tell actions
                    // apart only by the SELECT_MENU code inside the result.
                    sendResult(3, new SongDialogResult(SELECT_MENU_ADD, music));
                    closeDialog();
                    endProccess();
                    break;
                case R.id.linearLayoutNextPlay:
                    sendResult(3, new SongDialogResult(SELECT_MENU_NEXTPLAY, music));
                    closeDialog();
                    endProccess();
                    break;
                case R.id.linearLayoutMoveData:
                    sendResult(3, new SongDialogResult(SELECT_MENU_MOVE, music));
                    closeDialog();
                    endProccess();
                    break;
                case R.id.linearLayoutCopyData:
                    sendResult(3, new SongDialogResult(SELECT_MENU_COPY, music));
                    closeDialog();
                    endProccess();
                    break;
                case R.id.linearLayoutDeleteData:
                    sendResult(3, new SongDialogResult(SELECT_MENU_DELETE, music));
                    closeDialog();
                    endProccess();
                    break;
                case R.id.linearLayoutShare:
                    sendResult(3, new SongDialogResult(SELECT_MENU_SHARE, music));
                    closeDialog();
                    endProccess();
                    break;
                case R.id.linearLayoutChangeFavorite:
                    sendResult(3, new SongDialogResult(SELECT_MENU_FAVORITE, music));
                    closeDialog();
                    endProccess();
                    break;
                // An id with no case still calls endProccess(), which pairs with the
                // startProccess() above.
                default:
                    endProccess();
                    break;
            }
        }
    };

    /**
     * 選択されたメニューと曲
     */
    public static class SongDialogResult {
        /**
         * The value 0 matches no SELECT_MENU constant, and the constructor always overwrites it.
         */
        private int mSelectedMenu = 0;
        private Music mMusic;

        public SongDialogResult(int mSelectedMenu, Music mMusic) {
            this.mSelectedMenu = mSelectedMenu;
            this.mMusic = mMusic;
        }

        public Music getMusic() {
            return mMusic;
        }

        public int getSelectedMenu() {
            return mSelectedMenu;
        }
    }
}
