/*
 * One download entry in a download-URL reply, with its own file URL and a list of per-track URLs;
 * Jackson skips unknown JSON fields.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoraDownload {
    public long kind;
    public String artist;
    public String title;
    public long trackNo;
    public String fileUrl;
    public long purchaseId;
    public List<MoraTrack> trackList;
}
