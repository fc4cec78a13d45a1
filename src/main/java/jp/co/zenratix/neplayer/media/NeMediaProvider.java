/*
 * Serves the app's media library through a content provider, mapping URIs under one authority to
 * tables in the SQLite database opened by NeMediaSQLiteOpenHelper. The static blocks first fix the
 * authority, then register path patterns against it. Each of query, insert, update and delete
 * matches the URI to a code, then either passes the caller's selection through or swaps in an id
 * filter taken from the path. Two query codes build raw SQL joins instead: album summaries grouped
 * from audio rows, and playlist entries resolved to audio files under a root folder. Update and
 * delete always notify observers of the URI, while insert notifies only when a row is added.
 */
package jp.co.zenratix.neplayer.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.ProductDefine;

public class NeMediaProvider extends ContentProvider {

	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * Used only for its authority, which every URI_MATCHER pattern below is registered under.
	 */
	private static final Uri BASE_URI;

	static {
		// Static initializers run in textual order, so this block must stay above the one that
		// reads BASE_URI.getAuthority(). Each branch assigns the final field exactly once: the
		// authority comes from ProductDefine.getPackagePrefix() when ProductDefine.isLite() is
		// true, and is fixed otherwise.
		if (ProductDefine.isLite()) {
			String uriString;
			uriString = "content://" + ProductDefine.getPackagePrefix() + ".media/";
			BASE_URI = Uri.parse(uriString);
		} else {
			BASE_URI = Uri
					.parse("content://jp.co.zenratix.neplayer.media/");
		}
	}

	/**
	 * Codes returned by URI_MATCHER.match; any URI that fits no pattern yields
	 * UriMatcher.NO_MATCH, which no switch case handles.
	 */
	private static final int AUDIO = 1;
	private static final int AUDIO_ID = 2;
	private static final int ALBUMS = 3;
	private static final int ALBUMS_ID = 4;
	private static final int ALBUMS_EX = 5;
	private static final int ALBUMS_EX_ID = 6;
	private static final int ALBUMS_EX_ARTIST = 7;
	private static final int ARTISTS = 8;
	private static final int ARTISTS_ID = 9;
	private static final int GENRES = 10;
	private static final int GENRES_ID = 11;
	private static final int PLAYLISTS = 12;
	private static final int PLAYLISTS_ID = 13;
	private static final int PLAYLISTS_ID_MEMBERS = 14;
	private static final int PLAYLISTS_ID_MEMBERS_ID = 15;
	private static final int PLAYLISTS_EX_ROOT = 16;

	static {
		// In these patterns '#' matches only a segment of digits and '*' matches one segment of
		// any text. So "audio/albums_ex" never matches "audio/#", and "audio/albums_ex/artist"
		// never matches "audio/albums_ex/#".
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "audio", AUDIO);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "audio/#", AUDIO_ID);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "albums", ALBUMS);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "albums/#", ALBUMS_ID);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "audio/albums_ex",
				ALBUMS_EX);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "audio/albums_ex/#",
				ALBUMS_EX_ID);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "audio/albums_ex/artist",
				ALBUMS_EX_ARTIST);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "artists", ARTISTS);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "artists/#", ARTISTS_ID);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "genres", GENRES);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "genres/#", GENRES_ID);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "playlists", PLAYLISTS);
		URI_MATCHER
				.addURI(BASE_URI.getAuthority(), "playlists/#", PLAYLISTS_ID);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "playlists/#/members",
				PLAYLISTS_ID_MEMBERS);
		URI_MATCHER.addURI(BASE_URI.getAuthority(), "playlists/#/members/#",
				PLAYLISTS_ID_MEMBERS_ID);
		// The single '*' segment is decoded in query as the root folder that playlist member paths
		// are relative to.
		URI_MATCHER.addURI(BASE_URI.getAuthority(),
				"audio/playlists/playlist_ex/*", PLAYLISTS_EX_ROOT);
	}

	/**
	 * Set in onCreate, which the platform runs before serving any provider call.
	 */
	private NeMediaSQLiteOpenHelper mHelper;

	public NeMediaProvider() {
		super();
	}

	// Replaces an empty string value of the given column with a substitute
	private void replaceColumn(ContentValues values, String key,
			String substitution) {
		// Absent keys, null values and non-empty strings are left as they are; only "" is
		// replaced, so {"album": ""} becomes {"album": "<unknown>"}.
		String before = values.getAsString(key);
		if (before != null && before.length() == 0) {
			values.put(key, substitution);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// An unmatched URI skips every case, so delete returns 0 but still sends the change
		// notification.
		int code = URI_MATCHER.match(uri);
		SQLiteDatabase db = getOpenHelper().getWritableDatabase();
		int rows = 0;

		switch (code) {
		case AUDIO:
		case AUDIO_ID:
			if (code == AUDIO_ID) {
				// The id form discards the caller's selection and args; "audio/42" becomes "_ID =
				// ?" with {"42"}. SQLite column names are case-insensitive, so this matches _id.
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			rows = db.delete("tblAudio",
					selection, selectionArgs);
			break;
		case ALBUMS:
		case ALBUMS_ID:
			if (code == ALBUMS_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			rows = db.delete("tblAlbum",
					selection, selectionArgs);
			break;
		case ARTISTS:
		case ARTISTS_ID:
			if (code == ARTISTS_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			rows = db.delete("tblArtist",
					selection, selectionArgs);
			break;
		case GENRES:
		case GENRES_ID:
			if (code == GENRES_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			rows = db.delete("tblGenre",
					selection, selectionArgs);
			break;
		case PLAYLISTS:
		case PLAYLISTS_ID:
			if (code == PLAYLISTS_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			rows = db.delete("tblPlaylist",
					selection, selectionArgs);
			break;
		case PLAYLISTS_ID_MEMBERS:
		case PLAYLISTS_ID_MEMBERS_ID:
			if (code == PLAYLISTS_ID_MEMBERS_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			} else if (selection == null || selection.length() == 0) {
				selection = "playlist_id = ?";
				selectionArgs = new String[] { uri.getPathSegments().get(1) };
			}
			rows = db.delete("tblPlaylistMember",
					selection, selectionArgs);
			break;
		}

		// Notifies observers of the URI as given, whatever the number of rows removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	public NeMediaSQLiteOpenHelper getOpenHelper() {
		return mHelper;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = URI_MATCHER.match(uri);
		SQLiteDatabase db = getOpenHelper().getWritableDatabase();

		// Only collection URIs accept inserts; id URIs and the albums_ex and playlist_ex codes
		// fall through to return null.
		if (code == AUDIO) {
			replaceColumn(values, "album",
					"<unknown>");
			replaceColumn(values, "artist",
					"<unknown>");
			long id = db.insert("tblAudio", null,
					values);
			// SQLiteDatabase.insert returns -1 on failure, in which case nothing is notified and
			// null is returned. On success the new row id is appended, so ".../audio" with id 15
			// yields ".../audio/15".
			if (id >= 0) {
				Uri childUri = Uri.withAppendedPath(uri, String.valueOf(id));
				// Observers of the collection URI are notified, not the child URI that is
				// returned.
				getContext().getContentResolver().notifyChange(uri, null);
				return childUri;
			}
		} else if (code == ALBUMS) {
			long id = db.insert("tblAlbum", null,
					values);
			if (id >= 0) {
				Uri childUri = Uri.withAppendedPath(uri, String.valueOf(id));
				getContext().getContentResolver().notifyChange(uri, null);
				return childUri;
			}
		} else if (code == ARTISTS) {
			long id = db.insert("tblArtist",
					null, values);
			if (id >= 0) {
				Uri childUri = Uri.withAppendedPath(uri, String.valueOf(id));
				getContext().getContentResolver().notifyChange(uri, null);
				return childUri;
			}
		} else if (code == GENRES) {
			long id = db.insert("tblGenre", null,
					values);
			if (id >= 0) {
				Uri childUri = Uri.withAppendedPath(uri, String.valueOf(id));
				getContext().getContentResolver().notifyChange(uri, null);
				return childUri;
			}
		} else if (code == PLAYLISTS) {
			long id = db.insert("tblPlaylist", null,
					values);
			if (id >= 0) {
				Uri childUri = Uri.withAppendedPath(uri, String.valueOf(id));
				getContext().getContentResolver().notifyChange(uri, null);
				return childUri;
			}
		} else if (code == PLAYLISTS_ID_MEMBERS) {
			// Values are stored as given; the playlist id in the path only shapes the returned
			// URI, for example "playlists/7/members/30".
			long id = db.insert("tblPlaylistMember",
					null, values);
			if (id >= 0) {
				Uri childUri = Uri.withAppendedPath(uri, String.valueOf(id));
				getContext().getContentResolver().notifyChange(uri, null);
				return childUri;
			}
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		this.mHelper = new NeMediaSQLiteOpenHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Every query path reads through this one readable handle.
		SQLiteDatabase db = getOpenHelper().getReadableDatabase();
		int code = URI_MATCHER.match(uri);
		Cursor c;
		StringBuilder builder;
		List<String> args;

		switch (code) {
		case AUDIO:
		case AUDIO_ID:
			if (code == AUDIO_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			c = db.query("tblAudio", projection,
					selection, selectionArgs, null, null, sortOrder);
			// Ties the cursor to the request URI so a later notifyChange on it reaches the
			// cursor's observers.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		case ALBUMS:
		case ALBUMS_ID:
			if (code == ALBUMS_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			c = db.query("tblAlbum", projection,
					selection, selectionArgs, null, null, sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		case ALBUMS_EX:
		case ALBUMS_EX_ID:
		case ALBUMS_EX_ARTIST: {
			// Album summaries are computed from audio rows rather than read from tblAlbum, so each
			// row carries a track count and audio format columns.
			builder = new StringBuilder();
			args = new ArrayList<String>();

			if (projection == null || projection.length == 0) {
				projection = new String[] { "_id",
						"name", "NUMBER_OF_SONGS",
						"art", "key",
						"artist",
						"storage_type",
						"genre_id", "bit",
						"frequency",
						"samplingrate_group"
                };
			}

			builder.append("SELECT ");
			// Known names map to qualified expressions. Projection {"_id","NUMBER_OF_SONGS"}
			// builds "SELECT ifnull(album._id,0) as _id,count(*) as NUMBER_OF_SONGS", and the
			// count is per group.
			for (int i = 0; i < projection.length; i++) {
				if (i > 0) {
					builder.append(",");
				}
				if ("_id".equals(projection[i])) {
					builder.append("ifnull(album._id,0) as _id");
				} else if ("NUMBER_OF_SONGS".equals(projection[i])) {
					builder.append("count(*) as " + projection[i]);
				} else if ("name".equals(projection[i])) {
					builder.append("ifnull(album.name,'<unknown>') as name");
				} else if ("art".equals(projection[i])) {
					builder.append("album.art");
				} else if ("key".equals(projection[i])) {
					builder.append("album.key");
				} else if ("artist".equals(projection[i])) {
					// Takes the album's artist, falling back to the first grouped track's artist,
					// then to '<unknown>'.
					builder.append("coalesce(album.artist,audio.artist,'<unknown>') as artist");
				} else if ("storage_type"
						.equals(projection[i])) {
					builder.append("audio.storage_type");
				} else if ("genre_id".equals(projection[i])) {
					builder.append("audio.genre_id");
				} else if ("bit".equals(projection[i])) {
					builder.append("audio.bit");
				} else if ("frequency".equals(projection[i])) {
					builder.append("audio.frequency");
				} else if ("samplingrate_group".equals(projection[i])) {
					builder.append("audio.samplingrate_group");
				} else {
					// Unrecognised entries are appended as written, so a caller can pass its own
					// column or expression.
					builder.append(projection[i]);
				}
			}

			// The outer join keeps tracks that have no album row; their album columns are null, so
			// _id becomes 0 and name becomes '<unknown>'.
			builder.append(" FROM tblAudio as audio"
					+ " LEFT OUTER JOIN tblAlbum album"
					+ " ON audio.album_id=album._id");

			// The id form ignores the caller's selection and filters by the audio rows' album_id
			// instead.
			if (code == ALBUMS_EX_ID) {
				builder.append(" WHERE audio.album_id = ?");
				args.add(uri.getLastPathSegment());
			} else if (selection != null && selection.length() > 0) {
				builder.append(" WHERE ");
				builder.append(selection);
				if (selectionArgs != null) {
					for (String arg : selectionArgs) {
						args.add(arg);
					}
				}
			}

			// Grouping also by samplingrate_group means an album whose tracks fall in two groups
			// yields two rows, each with its own count. The artist code additionally splits rows
			// by artist_id.
			if (code == ALBUMS_EX || code == ALBUMS_EX_ID) {
				builder.append(" GROUP BY audio.album_id,audio.samplingrate_group");
			} else if (code == ALBUMS_EX_ARTIST) {
				builder.append(" GROUP BY audio.artist_id,audio.album_id,audio.samplingrate_group");
			}

			if (sortOrder != null && sortOrder.length() > 0) {
				builder.append(" ORDER BY " + sortOrder);
			}

			// Args are bound by position in the order their '?' markers appear in the built SQL.
			c = db.rawQuery(builder.toString(), args.toArray(new String[0]));
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		}
		case ARTISTS:
		case ARTISTS_ID:
			if (code == ARTISTS_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			c = db.query("tblArtist", projection,
					selection, selectionArgs, null, null, sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		case GENRES:
		case GENRES_ID:
			if (code == GENRES_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			c = db.query("tblGenre", projection,
					selection, selectionArgs, null, null, sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		case PLAYLISTS:
		case PLAYLISTS_ID:
			if (code == PLAYLISTS_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			c = db.query("tblPlaylist", projection,
					selection, selectionArgs, null, null, sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		case PLAYLISTS_ID_MEMBERS:
		case PLAYLISTS_ID_MEMBERS_ID:
			if (code == PLAYLISTS_ID_MEMBERS_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			} else if (selection == null || selection.length() == 0) {
				selection = "playlist_id = ?";
				selectionArgs = new String[] { uri.getPathSegments().get(1) };
			}
			c = db.query("tblPlaylistMember",
					projection, selection, selectionArgs, null, null,
					sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		case PLAYLISTS_EX_ROOT:
			String root;
			try {
				// The trailing slash lets plain concatenation form a full path: root "/music"
				// becomes "/music/", and relative "a/b.flac" then matches "/music/a/b.flac".
				root = URLDecoder.decode(uri.getLastPathSegment(), "UTF-8");
				if (!root.endsWith("/")) {
					root = root + "/";
				}
			} catch (UnsupportedEncodingException e) {
				return null;
			}

			builder = new StringBuilder();
			args = new ArrayList<String>();

			// The default columns leave out storage_device, which is returned only when named
			// explicitly.
			if (projection == null || projection.length == 0) {
				projection = new String[] { 
						"_id",
						"playlist_id",
						"title",
						"artist",
						"album_id",
						"album",
						"file_size",
						"duration",
						"_data",
						"frequency",
						"bit",
						"relative_data",
						"play_order"
                };
			}

			builder.append("SELECT ");
			for (int i = 0; i < projection.length; i++) {
				if (i > 0) {
					builder.append(",");
				}
				if ("_id".equals(projection[i])) {
					builder.append("audio._id");
				} else if ("playlist_id".equals(projection[i])) {
					builder.append("member.playlist_id");
				} else if ("title".equals(projection[i])) {
					builder.append("audio.title");
				} else if ("artist".equals(projection[i])) {
					builder.append("audio.artist");
				} else if ("album_id".equals(projection[i])) {
					builder.append("audio.album_id");
				} else if ("album".equals(projection[i])) {
					builder.append("audio.album");
				} else if ("file_size".equals(projection[i])) {
					builder.append("audio.file_size");
				} else if ("duration".equals(projection[i])) {
					builder.append("audio.duration");
				} else if ("_data".equals(projection[i])) {
					builder.append("audio._data");
				} else if ("frequency".equals(projection[i])) {
					builder.append("audio.frequency");
				} else if ("bit".equals(projection[i])) {
					builder.append("audio.bit");
				} else if ("relative_data".equals(projection[i])) {
					builder.append("member.relative_data");
				} else if ("play_order".equals(projection[i])) {
					builder.append("member.play_order");
				} else if ("storage_device".equals(projection[i])) {
					builder.append("playlist.storage_device");
				} else {
					builder.append(projection[i]);
				}
			}

			// The root directory is bound as the first argument
			builder.append(" FROM tblAudio as audio"
					+ " INNER JOIN tblPlaylistMember member"
					+ " ON audio._data=(?||member.relative_data)"
					+ " INNER JOIN tblPlaylist as playlist"
					+ " ON (member.playlist_id=playlist._id)");
			// The root must be the first argument because its '?' sits in the ON clause, ahead of
			// any '?' in the caller's WHERE text.
			args.add(root);

			// Because both joins are inner joins, members whose path matches no audio row, or
			// whose playlist row is absent, are dropped before this filter applies.
			if (selection != null && selection.length() > 0) {
				builder.append(" WHERE ");
				builder.append(selection);
				if (selectionArgs != null) {
					for (String arg : selectionArgs) {
						args.add(arg);
					}
				}
			}
			
			if (sortOrder != null && sortOrder.length() > 0) {
				builder.append(" ORDER BY " + sortOrder);
			}

			c = db.rawQuery(builder.toString(), args.toArray(new String[0]));
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		}

		// Reached only for unmatched codes.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int code = URI_MATCHER.match(uri);
		SQLiteDatabase db = getOpenHelper().getWritableDatabase();
		int rows = 0;

		switch (code) {
		case AUDIO:
		case AUDIO_ID:
			// The same empty-string substitution as insert, applied before either the collection
			// or the id form is chosen.
			replaceColumn(values, "album",
					"<unknown>");
			replaceColumn(values, "artist",
					"<unknown>");
			if (code == AUDIO_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			rows = db.update("tblAudio", values,
					selection, selectionArgs);
			break;
		case ALBUMS:
		case ALBUMS_ID:
			if (code == ALBUMS_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			rows = db.update("tblAlbum", values,
					selection, selectionArgs);
			break;
		case ARTISTS:
		case ARTISTS_ID:
			if (code == ARTISTS_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			rows = db.update("tblArtist", values,
					selection, selectionArgs);
			break;
		case GENRES:
		case GENRES_ID:
			if (code == GENRES_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			rows = db.update("tblGenre", values,
					selection, selectionArgs);
			break;
		case PLAYLISTS:
		case PLAYLISTS_ID:
			if (code == PLAYLISTS_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			}
			rows = db.update("tblPlaylist", values,
					selection, selectionArgs);
			break;
		case PLAYLISTS_ID_MEMBERS:
		case PLAYLISTS_ID_MEMBERS_ID:
			if (code == PLAYLISTS_ID_MEMBERS_ID) {
				selection = "_ID = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
			} else if (selection == null || selection.length() == 0) {
				selection = "playlist_id = ?";
				selectionArgs = new String[] { uri.getPathSegments().get(1) };
			}
			rows = db.update("tblPlaylistMember",
					values, selection, selectionArgs);
			break;
		}

		// As in delete, observers are notified even when no row changed or the URI matched
		// nothing.
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

}
