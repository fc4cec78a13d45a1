/*
 * Holds a serializable snapshot of what is being played: a current Music entry, a play type
 * string, album, artist and playlist ids, a track count, a format type and a search text, plus a
 * playing flag that starts true. Its custom writeObject and readObject only call the default field
 * serialization.
 */
package jp.co.zenratix.neplayer.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@Deprecated
public class PlayContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public PlayContent() {
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
    }

    /**
     * Starts at -1 until a caller assigns an id.
     */
    public int id = -1;
    public String playtype = "";
    public Music curMusic = new Music();

    public int alubm_id;
    public int artist_id;
    public int playlistid;
    public int MusicCount = 0;
    public String formattype = "";
    public String searchtext = "";

    public boolean isPlaying = true;
}
