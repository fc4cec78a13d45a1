package jp.co.zenratix.neplayer.media;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

import jp.co.zenratix.neplayer.debug.LogExt;

/**
 * Playlists belong to a storage medium: their storage_device column holds the id made here.
 */
public class NePlaylist {

	private static final String STORAGE_INFO_FILE_NAME = "playlist.info";

	/**
	 * Returns the id of the storage that holds dir (the app's folder on that storage). The id is a
	 * random UUID kept in a file in dir, written on first use, so it stays with the medium when its
	 * mount path changes. Returns "" when dir is null or the file can be neither read nor written.
	 */
	public static synchronized String createStoragePlaylistInfo(File dir) {
		if (dir == null) {
			return "";
		}
		File file = new File(dir, STORAGE_INFO_FILE_NAME);
		if (file.exists()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				String id = reader.readLine();
				if (id != null && id.trim().length() > 0) {
					return id.trim();
				}
			} catch (IOException e) {
				LogExt.printStackTrace(e);
			}
		}
		String id = UUID.randomUUID().toString();
		dir.mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(id);
		} catch (IOException e) {
			LogExt.printStackTrace(e);
			return "";
		}
		return id;
	}
}
