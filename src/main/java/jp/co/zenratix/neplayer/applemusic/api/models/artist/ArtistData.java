/*
 * Artist resource; carries only the fields it inherits from Resource.
 */
package jp.co.zenratix.neplayer.applemusic.api.models.artist;

import jp.co.zenratix.neplayer.applemusic.api.models.Resource;

public class ArtistData extends Resource {
}
