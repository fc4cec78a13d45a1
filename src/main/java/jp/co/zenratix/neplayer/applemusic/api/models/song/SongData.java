/*
 * Song resource; carries only the fields it inherits from Resource.
 */
package jp.co.zenratix.neplayer.applemusic.api.models.song;

import jp.co.zenratix.neplayer.applemusic.api.models.Resource;

public class SongData extends Resource {
}
