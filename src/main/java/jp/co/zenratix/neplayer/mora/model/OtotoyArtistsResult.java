/*
 * Artists reply: a result string, the artist list and a count value, which nothing here checks
 * against the list size.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtotoyArtistsResult {
    public String result;
    public List<OtotoyArtist> artists;
    public int count;
}
