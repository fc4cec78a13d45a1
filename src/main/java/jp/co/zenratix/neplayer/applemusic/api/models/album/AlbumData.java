/*
 * Album resource; carries only the fields it inherits from Resource.
 */
package jp.co.zenratix.neplayer.applemusic.api.models.album;

import jp.co.zenratix.neplayer.applemusic.api.models.Resource;

public class AlbumData extends Resource{
}
