/*
 * Builds a list-mode PlayContentEx from Spotify track data. Either setTracks or setAlbumTracks
 * must be called before build, which takes the entry at the initial index as the current track.
 * Each track is turned into a Music entry with numeric ids from SpotifyIdManager, and the album
 * name is added where it is available. Because the id maps are static, a given Spotify id keeps
 * the same numeric id across builders for as long as the process runs.
 */
package jp.co.zenratix.neplayer.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.AlbumSimple;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.TrackSimple;

public class SpotifyPlayContentBuilder {
    private List<Music> mMusicList;
    private int mInitialPlayIndex = 0;

    public static SpotifyPlayContentBuilder create() {
        return new SpotifyPlayContentBuilder();
    }

    public static class SpotifyIdManager {

        /**
         * These maps are shared by all builders and guarded by the synchronized methods. Track ids
         * count up from 900000000000000000 and album ids from 910000000000000000.
         */
        private static Map<String, Long> mIdMap = new HashMap<String, Long>();
        private static Map<String, Long> mIdAlbumMap = new HashMap<String, Long>();

        // アルバムIDの範囲は、ヘッダに "91" を入れて、後は連番
        private static long smSequence = 900000000000000000L;
        private static long smAlbumSequence = 910000000000000000L;

        /**
         * Only looks up an id and never allocates one, so a Spotify id not yet seen by toMusic
         * gives 0 instead of a new id.
         */
        public static synchronized Long retrieveAppIdFromSpotifyId(String spotifyId) {
            Long ret = mIdMap.get(spotifyId);
            if (ret == null)
                ret = 0L;
            return ret;
        }

        /**
         * Gives each new album id the next number in sequence. For example, albums a, b and then a
         * again get 910000000000000000, 910000000000000001 and 910000000000000000.
         */
        static synchronized Long spotifyAlbumIdToAppAlbumId(String spotifyAlbumId) {
            Long ret = mIdAlbumMap.get(spotifyAlbumId);
            if (ret == null) {
                ret = smAlbumSequence;
                mIdAlbumMap.put(spotifyAlbumId, ret);
                smAlbumSequence++;
            }
            return ret;
        }

        private static synchronized Long spotifyIdToAppId(String spotifyId) {
            Long ret = mIdMap.get(spotifyId);
            if (ret == null) {
                ret = smSequence;
                mIdMap.put(spotifyId, ret);
                smSequence++;
            }
            return ret;
        }
    }

    /**
     * Sets bit depth to 16 and sampling rate and format type to 0. It takes the first artist as
     * singer and the first album image, and skips each of these when its list is empty.
     */
    private static Music toMusic(TrackSimple track, AlbumSimple album, int trackIdx, String albumUrl) {
        long trackId = SpotifyIdManager.spotifyIdToAppId(track.id);
        Music music = new Music();
        music.setID(trackId);
        music.setTitle(track.name);
        if (track.artists.size() > 0) {
            music.setSinger(track.artists.get(0).name);
        }
        music.setTime(track.duration_ms);
        music.setBit(16);
        music.setSamplingrate(0);
        music.setFormatType(0);
        music.setAlbum_id(SpotifyIdManager.spotifyAlbumIdToAppAlbumId(album.id));
        music.setUrl(track.uri);
        if (album.images.size() > 0) {
            music.setStreamingServiceImageUrl(album.images.get(0).url);
        }
        music.setAlbumUrl(albumUrl);
        music.setTrackIndex(trackIdx);
        return music;
    }

    public SpotifyPlayContentBuilder setTracks(List<Track> tracks) {
        return setTracks(tracks, null);
    }

    public SpotifyPlayContentBuilder setTracks(List<Track> tracks, String albumUrl) {
        List<Music> out = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            // When no album URL is given, each track uses its own album's URI instead of a shared
            // one.
            String au = albumUrl;
            if (au == null)
                au = track.album.uri;
            Music music = toMusic(track, track.album, i, au);
            if (track.album != null) {
                music.setAlbum(track.album.name);
            }
            out.add(music);
        }
        mMusicList = out;
        return this;
    }

    public SpotifyPlayContentBuilder setAlbumTracks(Album album, List<TrackSimple> tracks) {
        List<Music> out = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            TrackSimple track = tracks.get(i);
            // The track index is the position within the given list, starting at 0.
            Music music = toMusic(track, album, i, album.uri);
            music.setAlbum(album.name);
            out.add(music);
        }
        mMusicList = out;
        return this;
    }

    public SpotifyPlayContentBuilder setInitialPlayIndex(int playIndex) {
        mInitialPlayIndex = playIndex;
        return this;
    }

    public final PlayContentEx build() {
        List<Music> musicList = mMusicList;
        // The index must be valid for the list. With the default of 0, an empty track list makes
        // get throw IndexOutOfBoundsException.
        Music music = musicList.get(mInitialPlayIndex);
        PlayContentEx pc = new PlayContentEx(musicList, music);
        return pc;
    }
}
