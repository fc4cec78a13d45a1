/*
 * One entry in a redownload-request reply. Unlike MoraDownload, it has no file URL and carries
 * only track metadata.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoraReDownload {
    public long kind;
    public String artist;
    public String title;
    public long trackNo;
    public List<MoraRedownloadTrack> trackList;
}
