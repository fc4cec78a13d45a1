/*
 * Selects audio rows from the external MediaStore table by file-name extension and turns them into
 * Music objects. It does this either all at once as a list, or through a CursorLoader whose rows
 * FormatLoaderResult converts one at a time. getMusicData and createMusicCursorLoader build the
 * same selection text. An empty filter excludes eight fixed extensions, a '|'-separated filter
 * matches any of its pieces, and both sort by title_key.
 */
package jp.co.zenratix.neplayer.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.util.Format;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Music;

@Deprecated
public class FormatList
{
	/**
	 * Always returns null, whatever the context.
	 */
	public static List<Format> getFormatList(Context context)
	{
		return null;
	}

	/**
	 * Runs the query at once and copies every row into a new Music. It returns an empty list when
	 * the resolver is null or nothing matches, and null only when the query yields no cursor.
	 */
	@Deprecated
	public static List<Music> getMusicData(Context context, String list)
	{
		List<Music> musicList = new ArrayList<Music>();
		ContentResolver resolver = context.getContentResolver();
		String formatlist = "";

		if (resolver != null)
		{
			Cursor cursor = null;

			String[] formatExtensions = { ".flac", ".wav", ".aac", ".mp4", ".m4a", ".wma", ".ogg", ".mp3" };

			if (list.equals(""))
			{	// if empty, search for all files except the listed formats
				// The loop appends one 'not like' term per extension to 1=1, so only rows whose
				// display name ends in none of the eight are kept; a name ending in .opus, for
				// example, passes.
				String seleString = "1=1";
				for (int i = 0; i < formatExtensions.length; i++)
				{
					formatlist = formatExtensions[i];
					seleString += " and  _display_name not like'%" + formatlist + "'";
				}
				formatlist = seleString;
			}
			else
			{	// search with format name
				// The pipe is escaped because split takes a regular expression. Example:
				// ".mp3|.ogg" becomes _display_name='.@@@@@@@' or _display_name like'%.mp3' or
				// _display_name like'%.ogg'. The fixed first equality gives each ' or ' an operand
				// to follow, so pieces that are blank after trim can be dropped without a dangling
				// or. Kept pieces are appended untrimmed.
				String[] constraints = list.split("\\|");
				formatlist = "_display_name='.@@@@@@@'";
				for (int i = 0; i < constraints.length; i++)
				{
					formatlist += constraints[i].trim().equals("") ? "" : " or _display_name like'%" + constraints[i] + "'";
				}
			}

			// Sort list order
			String sortString = "title_key";
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, formatlist, null, sortString);
			// A null cursor returns null rather than an empty list, so callers see two different
			// empty outcomes.
			if (cursor == null)
			{
				return null;
			}

			String album;
			String title;
			String displayname;
			String mimetype;
			String artist;
			String url;

			int album_id;
			long size;
			int id;

			long time;

			// moveToFirst is false on an empty result, which skips the loop and leaves the list
			// empty.
			if (cursor.moveToFirst())
			{
				do
				{
					Music local2 = new Music();

					id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
					title = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.TITLE));
					artist = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					album_id = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					album = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM));

					// The query passed a null projection, which returns all columns, so each
					// lookup by name here, including the literal _size and _data, finds its
					// column.
					size = cursor.getLong(cursor.getColumnIndex("_size"));
					time = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.DURATION));
					url = cursor.getString(cursor.getColumnIndex("_data"));
					displayname = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
					mimetype = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));

					// Set value on object
					local2.setID(id);
					local2.setAlbum_id(album_id);
					local2.setTitle(title);
					local2.setSinger(artist);
					local2.setAlbum(album);

					local2.setmime_type(mimetype);
					local2.setSize(size);
					local2.setTime(time);
					local2.setUrl(url);
					local2.setName(displayname);
					local2.blchecked = false;
					musicList.add(local2);
				}
				while (cursor.moveToNext());
			}
			// The cursor is closed once every row has been read; nothing after this uses it.
			cursor.close();
		}

		return musicList;
	}

	/**
	 * Builds the same selection as getMusicData but hands it to a CursorLoader, which runs the
	 * query when the loader is started. Returns null when the context has no content resolver.
	 * FormatLoaderResult.getData reads the columns this query returns.
	 */
	public static Loader<Cursor> createMusicCursorLoader(Context context, String constraint)
	{
		Loader<Cursor> loader = null;

		if (context.getContentResolver() != null)
		{
			String formatlist;
			if (constraint.equals(""))
			{
				String[] formatExtensions = { ".flac", ".wav", ".aac", ".mp4", ".m4a", ".wma", ".ogg", ".mp3" };
				String seleString = "1=1";
				for (int i = 0; i < formatExtensions.length; i++)
				{
					formatlist = formatExtensions[i];
					seleString += " and  _display_name not like'%" + formatlist + "'";
				}
				formatlist = seleString;
			}
			else
			{
				String[] constraints = constraint.split("\\|");
				formatlist = "_display_name='.@@@@@@@'";
				for (int i = 0; i < constraints.length; i++)
				{
					formatlist += constraints[i].trim().equals("") ? "" : " or _display_name like'%" + constraints[i] + "'";
				}
			}

			loader = new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, formatlist, null, "title_key");
		}

		return loader;
	}

	/**
	 * Converts the row the cursor currently points at into a new Music and clears blchecked. It
	 * does not move the cursor, so the caller does the iterating.
	 */
	public static class FormatLoaderResult implements ILoaderResult<Music>
	{
		@Override
		public Music getData(Cursor cursor)
		{
			String album;
			String title;
			String artist;
			String displayname;
			String mimetype;
			String url;

			int album_id;
			long size;
			int id;

			long time;

			Music local2 = new Music();

			id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
			title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

			size = cursor.getLong(cursor.getColumnIndex("_size"));
			time = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
			url = cursor.getString(cursor.getColumnIndex("_data"));
			displayname = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
			mimetype = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));

			// Set value
			local2.setID(id);
			local2.setAlbum_id(album_id);
			local2.setTitle(title);
			local2.setSinger(artist);
			local2.setAlbum(album);

			local2.setSize(size);
			local2.setTime(time);
			local2.setUrl(url);
			local2.setName(displayname);
			local2.setmime_type(mimetype);
			local2.blchecked = false;

			return local2;
		}
	}
}
