/*
 * Converts a list of SongData into Music objects and wraps them, with a chosen starting track, in
 * a PlayContentEx. Each song id is mapped to a numeric app id by AppleIdManager, whose maps and
 * counters are static and shared process-wide, so the same key yields the same number for as long
 * as the maps live. Call setTracks before build; setInitialPlayIndex is optional and defaults to
 * 0.
 */
package jp.co.zenratix.neplayer.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zenratix.neplayer.applemusic.api.models.song.SongData;

public class ApplePlayContentBuilder {
    public static class AppleIdManager {
        // AppleのIDを、アプリ内管理用IDへマッピングする
        private static Map<String, Long> mIdMap = new HashMap<>();
        private static Map<String, Long> mIdAlbumMap = new HashMap<>();
        /**
         * Next number handed out for a new song key; it is incremented once per new key, and album
         * keys draw from their own counter.
         */
        private static long smSequence = 900000000000000000l;
        private static long smAlbumSequence = 910000000000000000l;

        /**
         * Returns the number already stored for the key, or assigns the next album number. toMusic
         * passes albumName + artistName, so "Blue" by "Ann" is keyed as "BlueAnn". Synchronized so
         * two callers cannot take the same number.
         */
        static synchronized Long appleAlbumIdToAppAlbumId(String albumId) {
            Long ret = mIdAlbumMap.get(albumId);
            if (ret == null) {
                ret = smAlbumSequence;
                mIdAlbumMap.put(albumId, ret);
                smAlbumSequence++;
            }

            return ret;
        }

        static synchronized Long appleIdToAppId(String appleId) {
            Long ret = mIdMap.get(appleId);
            if (ret == null) {
                ret = smSequence;
                mIdMap.put(appleId, ret);
                smSequence++;
            }

            return ret;
        }

        /**
         * Lookup only: an unknown id yields 0 and, unlike appleIdToAppId, registers nothing.
         */
        public static synchronized Long retrieveAppIdFromAppleId(String appleId) {
            Long ret = mIdMap.get(appleId);
            if (ret == null) {
                ret = 0l;
            }

            return ret;
        }
    }

    private List<Music> mMusicList;
    private int mInitialPlayIndex = 0;

    public static ApplePlayContentBuilder create() {
        return new ApplePlayContentBuilder();
    }

    /**
     * Converts every track at once, registering each song id, and replaces any earlier list.
     */
    public ApplePlayContentBuilder setTracks(List<SongData> tracks) {
        List<Music> musicList = new ArrayList<>();

        for (int i=0; i<tracks.size(); i++) {
            Music m = toMusic(tracks.get(i));
            musicList.add(m);
        }
        mMusicList = musicList;

        return this;
    }

    /**
     * Not checked here; an index outside the list fails later in build.
     */
    public ApplePlayContentBuilder setInitialPlayIndex(int index) {
        mInitialPlayIndex = index;
        return this;
    }

    public final PlayContentEx build() {
        List<Music> musicList = mMusicList;
        // Throws NullPointerException if setTracks was never called, and IndexOutOfBoundsException
        // when the index is outside the list, including any index on an empty list.
        Music initialPlay = musicList.get(mInitialPlayIndex);

        return new PlayContentEx(musicList, initialPlay);
    }

    private static Music toMusic(SongData track) {
        long id = AppleIdManager.appleIdToAppId(track.id);

        Music m = new Music();
        m.setID(id);
        m.setTitle(track.attributes.name);
        m.setSinger(track.attributes.artistName);
        m.setTime(track.attributes.durationInMillis);
        // Fixed values, not read from the track.
        m.setBit(16);
        m.setSamplingrate(0);
        m.setFormatType(0);
        m.setAlbum(track.attributes.albumName);
        m.setAlbum_id(AppleIdManager.appleAlbumIdToAppAlbumId(track.attributes.albumName + track.attributes.artistName));

        m.setUrl(AppleMusicUtil.getDefault().toAppleMusicUrl(track.attributes.playParams));

        // Artwork is optional; without it the streaming image URL stays unset. The artwork URL is
        // requested with the value 600.
        if (track.attributes.artwork != null) {
            String artworkUrl = track.attributes.artwork.getFullArtWorkUrl(600);
            m.setStreamingServiceImageUrl(artworkUrl);
        }

        return m;
    }
}
