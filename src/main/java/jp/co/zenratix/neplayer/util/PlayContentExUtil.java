/*
 * Converts a PlayContentEx to Base64 text through Java object serialization, and converts such
 * text back. Both directions catch I/O errors, print the stack trace and return a fallback value
 * instead of throwing.
 */
package jp.co.zenratix.neplayer.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PlayContentExUtil {

    /**
     * Returns null when the stream header or the object cannot be read. The cast requires that the
     * text was produced by convertToBase64String.
     */
    public static PlayContentEx convertToPlayContentEx(String str) {
        PlayContentEx result = null;

        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT));
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bais);
            result = (PlayContentEx) ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // ois stays null if the ObjectInputStream constructor throws, so it is closed only
            // when it was created.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Returns an empty string when serialization fails, so callers cannot tell a failure apart
     * from real output by a null check.
     */
    public static String convertToBase64String(PlayContentEx serializable) {
        String base64String = "";

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(serializable);
            // ObjectOutputStream buffers its data, so flushing before toByteArray makes sure every
            // written byte is in baos before encoding.
            oos.flush();
            base64String = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return base64String;
    }
}
