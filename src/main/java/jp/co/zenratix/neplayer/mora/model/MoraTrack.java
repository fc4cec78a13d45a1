/*
 * One track within a MoraDownload, carrying its own file URL alongside its number, title and
 * artist.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoraTrack {
    public long trackNo;
    public String title;
    public String artist;
    public String fileUrl;
}
