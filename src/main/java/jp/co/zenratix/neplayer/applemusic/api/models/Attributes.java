/*
 * Gson model for the attributes of a resource, holding fields of several kinds such as album,
 * track and playlist, so most fields stay unset for any one item. Keys missing from the JSON leave
 * numbers at zero, booleans at false and references at null.
 */
package jp.co.zenratix.neplayer.applemusic.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class Attributes {
    public @SerializedName("albumName")
    String albumName;
    public @SerializedName("artistName")
    String artistName;
    public @SerializedName("artwork")
    Artwork artwork;
    public @SerializedName("durationInMillis")
    long durationInMillis;
    public @SerializedName("name")
    String name;
    public @SerializedName("playParams")
    PlayParams playParams;
    public @SerializedName("supportedLanguageTags")
    List<String> supportedLanguageTags;
    public @SerializedName("trackCount")
    int trackCount;
    public @SerializedName("trackNumber")
    int trackNumber;
    public @SerializedName("title")
    Title title;
    public @SerializedName("isGroupRecommendation")
    boolean isGroupRecommendation;

    /**
     * These fields have no SerializedName, so Gson reads the JSON key equal to the field name, and
     * renaming a field changes which key it reads.
     */
    public EditorialNotes editorialNotes;
    public String releaseDate;
    public boolean isSingle;
    public boolean isComplete;
    public String[] genreNames;

    public List<Preview> previews;
    public String isrc;
    public String composerName;
    public int discNumber;
    public String url;
    public String copyright;
    public String recordLabel;
}
