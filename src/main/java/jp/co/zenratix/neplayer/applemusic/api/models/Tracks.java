/*
 * Gson model for the tracks relation: its href and the list of SongData items it contains.
 */
package jp.co.zenratix.neplayer.applemusic.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.zenratix.neplayer.applemusic.api.models.song.SongData;

public class Tracks {
    public @SerializedName("href")
    String href;
    public @SerializedName("data")
    List<SongData> data;
}
