/*
 * Playlist resource; carries only the fields it inherits from Resource.
 */
package jp.co.zenratix.neplayer.applemusic.api.models.playlist;

import jp.co.zenratix.neplayer.applemusic.api.models.Resource;

public class PlayListData extends Resource{
}
