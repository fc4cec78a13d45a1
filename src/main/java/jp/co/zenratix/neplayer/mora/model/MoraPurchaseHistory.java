/*
 * One purchased item in a purchase-history reply: its identifiers, title and artist, audio format
 * details and an image URL. purchaseDate and bitPerSample are kept as raw strings and are not
 * parsed.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoraPurchaseHistory {
    public long kind;
    public long purchaseId;
    public String purchaseDate;
    public String title;
    public String artistName;
    public long trackNo;
    public long duration;
    public long samplingFreq;
    public String bitPerSample;
    public long mediaType;
    public long mediaFormatNo;
    public String artistNameKana;
    public String imageUrl;
}
