package jp.co.zenratix.neplayer.media;

import android.net.Uri;

import jp.co.zenratix.neplayer.ProductDefine;

/**
 * Contract of NeMediaProvider: the Uris its UriMatcher knows. The authority follows the same rule
 * as the provider's BASE_URI.
 */
public final class NeMediaStore {

	private static final String AUTHORITY = ProductDefine.isLite()
			? ProductDefine.getPackagePrefix() + ".media" : "jp.co.zenratix.neplayer.media";

	/**
	 * The root of every Uri below, so a change notified here reaches the observers of all of them.
	 */
	public static final Uri CONTENT_AUTHORITY_SLASH = Uri.parse("content://" + AUTHORITY + "/");

	private NeMediaStore() {
	}

	/** tblAudio */
	public static final class Audio {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(CONTENT_AUTHORITY_SLASH, "audio");

		/**
		 * Key of the samplingrate_group column: the rate in the high bits and the bit count (0 to
		 * 63) in the low 6 bits, so sorting by the key orders by rate first, then by bit count.
		 * For example 44100 Hz / 16 bit gives 2822416. Rates up to 33554431 Hz fit an int.
		 */
		public static int createSamplingrateGroup(int samplingrate, int bit) {
			return (samplingrate << 6) | (bit & 0x3f);
		}
	}

	/** tblAlbum */
	public static final class Albums {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(CONTENT_AUTHORITY_SLASH, "albums");
	}

	/**
	 * Albums built from tblAudio joined with tblAlbum, one row per album and samplingrate_group
	 * with its NUMBER_OF_SONGS.
	 */
	public static final class AlbumsEx {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(Audio.CONTENT_URI, "albums_ex");
		/** Same rows, grouped per artist as well. */
		public static final Uri CONTENT_URI_ARTIST = Uri.withAppendedPath(CONTENT_URI, "artist");
	}

	/** tblArtist */
	public static final class Artists {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(CONTENT_AUTHORITY_SLASH, "artists");
	}

	/** tblGenre */
	public static final class Genres {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(CONTENT_AUTHORITY_SLASH, "genres");
	}

	/** tblPlaylist */
	public static final class Playlists {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(CONTENT_AUTHORITY_SLASH, "playlists");

		/** tblPlaylistMember */
		public static final class Members {
			public static Uri getContentUri(long playlistId) {
				return CONTENT_URI.buildUpon().appendPath(String.valueOf(playlistId))
						.appendPath("members").build();
			}
		}
	}

	/**
	 * Playlist members joined with their tblAudio rows, whose _data is the root folder followed by
	 * the member's relative_data.
	 */
	public static final class PlaylistsEx {
		/**
		 * The provider URL-decodes the last segment once more after Uri's own decoding, so the
		 * root is encoded here twice.
		 */
		public static Uri getContentUri(String root) {
			return Audio.CONTENT_URI.buildUpon().appendPath("playlists").appendPath("playlist_ex")
					.appendPath(Uri.encode(root)).build();
		}
	}
}
