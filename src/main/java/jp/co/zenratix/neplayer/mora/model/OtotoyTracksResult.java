/*
 * Tracks reply: a result string, the track list and a count value, which nothing here checks
 * against the list size.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtotoyTracksResult {
    public String result;
    public List<OtotoyTrack> tracks;
    public int count;
}
