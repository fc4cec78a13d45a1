/*
 * Track metadata within a redownload entry, including format fields. Unlike MoraTrack, it has no
 * file URL.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoraRedownloadTrack {
    public String artist;
    public String title;
    public long trackNo;
    public long mediaType;
    public long samplingFreq;
    public String bitPerSample;
    public String imageUrl;

}
