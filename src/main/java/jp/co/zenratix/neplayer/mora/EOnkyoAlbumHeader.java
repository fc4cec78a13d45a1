/*
 * Holds an album title and album artist from JSON, ignoring unknown properties.
 */
package jp.co.zenratix.neplayer.mora;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EOnkyoAlbumHeader {
    public String album;
    public String albumArtist;
}
