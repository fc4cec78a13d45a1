/*
 * Turns one JSON resource object, read with android.util.JsonReader, into a MediaResponse. The
 * top-level type picks the container kind, the attributes fill a MediaResource, and the
 * relationships supply the first album and artist ids plus a list of track resources. Each helper
 * expects the reader to sit on the value for its name and consumes that value entirely, skipping
 * unknown names, so the caller's loop stays aligned with the stream. For album responses the
 * container's id, artist id, track count and artist name are copied into every track. Playlist
 * responses return the tracks as parsed. Any other type returns the container itself as the only
 * item.
 */
package com.apple.android.music.playback.model;

import android.support.annotation.NonNull;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaResponseParser {

    /**
     * SimpleDateFormat is not thread-safe, so each use synchronizes on this shared instance;
     * Locale.US keeps the parsing independent of the device locale.
     */
    private static final DateFormat RELEASE_DATE_FORMAT;
    static {
        RELEASE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    /**
     * Anything but an object at the top level yields an empty NONE response and leaves that value
     * unread.
     */
    public static MediaResponse parseResponse(@NonNull JsonReader reader) throws IOException {

        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            return new MediaResponse(MediaContainerType.NONE, null, Collections.<MediaResource>emptyList());
        }

        MediaResource container = new MediaResource();
        List<MediaResource> tracks = new ArrayList<>();

        // Stays NONE unless a "type" name carries "albums" or "playlists".
        int responseType = MediaContainerType.NONE;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("id".equals(name)) {
                container.id = readNullableString(reader);
            }
            else if ("type".equals(name)) {
                String typeString = readNullableString(reader);
                // One type string sets both the resource's media type and the response's container
                // kind, e.g. "albums" gives media type 0 and ALBUM.
                container.type = toMediaType(typeString);
                responseType = toContainerType(typeString);
            }
            else if ("attributes".equals(name)) {
                parseAttributes(reader, container);
            }
            else if ("relationships".equals(name)) {
                // Tracks found under relationships go into the shared list, not into the
                // container.
                parseRelationships(reader, container, tracks);
            }
            else {
                reader.skipValue();
            }
        }

        reader.endObject();

        // For a non-container response, such as a single song, the container is the only item, and
        // any relationship tracks are dropped.
        if (responseType == MediaContainerType.NONE) {
            return new MediaResponse(MediaContainerType.NONE, container.id, Collections.singletonList(container));
        }

        if (responseType == MediaContainerType.ALBUM) {
            // The album fields are copied only after the whole object is read, because attributes
            // and relationships may come in either order.
            for (MediaResource track : tracks) {
                track.albumId = container.id;
                track.artistId = container.artistId;
                track.trackCount = container.trackCount;
                track.albumArtistName = container.artistName;
            }
        }

        return new MediaResponse(responseType, container.id, tracks);

    }

    /**
     * Fills only the fields that appear, so absent ones keep their MediaResource defaults; the
     * container and each track both use this method. The number fields are read with no null
     * check, so a JSON null in one of them makes the reader throw.
     */
    private static void parseAttributes(JsonReader reader, MediaResource container) throws IOException {

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            if ("artwork".equals(name)) {
                container.artworkUrl = parseArtworkUrl(reader);
            } else if ("artistName".equals(name)) {
                container.artistName = readNullableString(reader);
            } else if ("url".equals(name)) {
                container.url = readNullableString(reader);
            } else if ("discNumber".equals(name)) {
                container.discNumber = reader.nextInt();
            } else if ("genreNames".equals(name)) {
                container.genreName = parseGenreName(reader);
            } else if ("durationInMillis".equals(name)) {
                container.duration = reader.nextLong();
            } else if ("releaseDate".equals(name)) {
                container.releaseDate = parseReleaseDate(reader);
            } else if ("name".equals(name)) {
                container.name = readNullableString(reader);
            } else if ("albumName".equals(name)) {
                container.albumName = readNullableString(reader);
            } else if ("playParams".equals(name)) {
                parsePlayParams(reader, container);
            } else if ("trackNumber".equals(name)) {
                container.trackNumber = reader.nextInt();
            } else if ("trackCount".equals(name)) {
                container.trackCount = reader.nextInt();
            } else if ("composerName".equals(name)) {
                container.composerName = readNullableString(reader);
            } else if ("contentRating".equals(name)) {
                if ("explicit".equals(readNullableString(reader))) {
                    // Only the exact string "explicit" gives 500; any other value, including null,
                    // gives 100.
                    container.contentRating = 500;
                }
                else {
                    container.contentRating = 100;
                }
            }
            else {
                reader.skipValue();
            }
        }

        reader.endObject();

    }

    /**
     * Album and artist relationships update the container, and tracks are appended to the list.
     */
    private static void parseRelationships(JsonReader reader, MediaResource container, List<MediaResource> tracks) throws IOException {

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("albums".equals(name)) {
                parseAlbumRelationship(reader, container);
            }
            else if ("artists".equals(name)) {
                parseArtistRelationship(reader, container);
            }
            else if ("tracks".equals(name)) {
                parseTracks(reader, tracks);
            }
            else {
                reader.skipValue();
            }
        }

        reader.endObject();

    }

    /**
     * Only the "data" array is read, and through it albumId is always reassigned.
     */
    private static void parseAlbumRelationship(JsonReader reader, MediaResource container) throws IOException {

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("data".equals(name)) {
                parseFirstAlbumId(reader, container);
            }
            else {
                reader.skipValue();
            }
        }

        reader.endObject();

    }

    /**
     * Takes the first non-null id and reads the rest of the array only to keep the stream aligned,
     * e.g. [{"id":"7"},{"id":"9"}] gives "7"; the field is overwritten with null when no id is
     * found.
     */
    private static void parseFirstAlbumId(JsonReader reader, MediaResource container) throws IOException {

        String albumId = null;
        reader.beginArray();
        while (reader.hasNext()) {

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("id".equals(name) && albumId == null) {
                    albumId = readNullableString(reader);
                }
                else {
                    reader.skipValue();
                }
            }

            reader.endObject();
        }

        reader.endArray();

        container.albumId = albumId;

    }

    /**
     * Same shape as the album relationship, but it writes the artist id.
     */
    private static void parseArtistRelationship(JsonReader reader, MediaResource container) throws IOException {

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ("data".equals(name)) {
                parseFirstArtistId(reader, container);
            }
            else {
                reader.skipValue();
            }
        }

        reader.endObject();

    }

    /**
     * Mirrors parseFirstAlbumId: the first non-null id wins, and artistId is overwritten with null
     * if there is none.
     */
    private static void parseFirstArtistId(JsonReader reader, MediaResource container) throws IOException {

        String artistId = null;
        reader.beginArray();
        while (reader.hasNext()) {

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("id".equals(name) && artistId == null) {
                    artistId = readNullableString(reader);
                }
                else {
                    reader.skipValue();
                }
            }

            reader.endObject();
        }

        reader.endArray();

        container.artistId = artistId;

    }

    /**
     * Reads the tracks relationship object, passing its "data" array to parseTrackList.
     */
    private static void parseTracks(JsonReader reader, List<MediaResource> tracks) throws IOException {

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            if ("data".equals(name)) {
                parseTrackList(reader, tracks);
            }
            else {
                reader.skipValue();
            }
        }

        reader.endObject();

    }

    /**
     * Builds one MediaResource per array element, and each element's attributes go through the
     * same parseAttributes as the container.
     */
    private static void parseTrackList(JsonReader reader, List<MediaResource> tracks) throws IOException {

        reader.beginArray();
        while (reader.hasNext()) {

            MediaResource track = new MediaResource();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("id".equals(name)) {
                    track.id = readNullableString(reader);
                }
                else if ("type".equals(name)) {
                    track.type = toMediaType(readNullableString(reader));
                }
                else if ("attributes".equals(name)) {
                    parseAttributes(reader, track);
                }
                else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            // Only songs and music videos are kept.
            if (track.type != 0) {
                tracks.add(track);
            }
        }

        reader.endArray();

    }

    // Converters
    // ======================

    // 1 = song, 2 = music video, 0 = anything else.
    private static int toMediaType(String mediaTypeName) {
        // A null or unknown name gives 0, which makes parseTrackList drop a track, while a
        // container simply keeps it.
        if ("songs".equals(mediaTypeName)) {
            return 1;
        }
        else if ("music-videos".equals(mediaTypeName)) {
            return 2;
        }
        else {
            return 0;
        }
    }

    /**
     * Unknown and null names, including "songs", map to NONE.
     */
    private static int toContainerType(String mediaResponseTypeName) {
        if ("albums".equals(mediaResponseTypeName)) {
            return MediaContainerType.ALBUM;
        }
        else if ("playlists".equals(mediaResponseTypeName)) {
            return MediaContainerType.PLAYLIST;
        }

        return MediaContainerType.NONE;
    }

    /**
     * Accepts either null or an object, and returns only its "url" member, or null if that member
     * is absent.
     */
    private static String parseArtworkUrl(JsonReader reader) throws IOException {

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        String artworkUrl = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("url".equals(name)) {
                artworkUrl = readNullableString(reader);
            }
            else {
                reader.skipValue();
            }
        }

        reader.endObject();

        return artworkUrl;

    }

    /**
     * Accepts either null or an array of strings, and returns the first non-empty name, e.g. ["",
     * "Pop", "Rock"] gives "Pop"; an empty array gives null.
     */
    private static String parseGenreName(JsonReader reader) throws IOException {

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        String genre = null;
        reader.beginArray();
        while (reader.hasNext()) {
            // Only the first name is kept but we still need to consume the array.
            if (genre == null || genre.isEmpty()) {
                genre = readNullableString(reader);
            }
            else {
                reader.skipValue();
            }
        }

        reader.endArray();

        return genre;

    }

    /**
     * Parses "yyyy-MM-dd" text into a Date in the default time zone; null, empty or unparseable
     * text gives null.
     */
    private static Date parseReleaseDate(JsonReader reader) throws IOException {

        final String dateText = readNullableString(reader);
        if (dateText != null && !dateText.isEmpty()) {
            try {
                synchronized (RELEASE_DATE_FORMAT) {
                    return RELEASE_DATE_FORMAT.parse(dateText);
                }
            }
            catch (ParseException e) {
                return null;
            }
        }

        return null;

    }

    /**
     * Only the presence of an "id" member matters, because its value is skipped, and playable is
     * never set back to false here.
     */
    private static void parsePlayParams(JsonReader reader, MediaResource container) throws IOException {

        reader.beginObject();
        while (reader.hasNext()) {
            // An id in playParams marks the item as playable.
            String name = reader.nextName();
            if ("id".equals(name)) {
                container.playable = true;
                reader.skipValue();
            }
            else {
                reader.skipValue();
            }
        }

        reader.endObject();

    }

    /**
     * Consumes a JSON null and returns null; otherwise it uses nextString, which also returns
     * numbers as text.
     */
    private static String readNullableString(JsonReader reader) throws IOException {

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        return reader.nextString();

    }

}
