/*
 * Lets a song list ask its host for the check mode and the picker list holding the choices, and
 * report each song whose checked state changes.
 */
package jp.co.zenratix.neplayer.fragment.base;

import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicPickerList;

public interface OnSongListCheckedCallback {

    /**
     * チェックモードのなし
     */
    public static final int CHECKMODE_NONE= 0;
    /**
     * チェックモードの複数選択
     */
    public static final int CHECKMODE_MULTI = 1;
    /**
     * チェックモードの単一選択
     */
    public static final int CHECKMODE_SINGLE = 2;

    /**
     * Returns one of the CHECKMODE_ constants above: 0 none, 1 multiple, 2 single.
     */
    public int getCheckMode();

    public MusicPickerList getMusicPickerList();

    public void onCheckedChangedMusic(Music music, boolean checked);
}
