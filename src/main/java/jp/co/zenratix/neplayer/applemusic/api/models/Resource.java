/*
 * Gson model for one resource: its type, id, href, attributes and relationships. Two converters
 * copy these five fields into album or playlist models.
 */
package jp.co.zenratix.neplayer.applemusic.api.models;

import com.google.gson.annotations.SerializedName;

import jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData;
import jp.co.zenratix.neplayer.applemusic.api.models.playlist.PlayListData;

public class Resource {
    public @SerializedName("attributes")
    Attributes attributes;
    public @SerializedName("href")
    String href;
    public @SerializedName("id")
    String id;
    public @SerializedName("relationships")
    Relationships relationships;
    public @SerializedName("type")
    String type;

    /**
     * This copies references, so the AlbumData shares the same Attributes and Relationships
     * objects with this resource. A change made through either one is seen by both.
     */
    public AlbumData toAlbumData() {
        AlbumData albumData = new AlbumData();
        albumData.attributes = attributes;
        albumData.href = href;
        albumData.id = id;
        albumData.relationships = relationships;
        albumData.type = type;
        return albumData;
    }

    /**
     * This is the same shallow copy as toAlbumData, and the PlayListData shares its nested objects
     * with this resource.
     */
    public PlayListData toPlaylistData() {
        PlayListData playListData = new PlayListData();
        playListData.attributes = attributes;
        playListData.href = href;
        playListData.id = id;
        playListData.relationships = relationships;
        playListData.type = type;
        return playListData;
    }
}
