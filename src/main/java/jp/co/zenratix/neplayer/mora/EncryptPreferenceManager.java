/*
 * Encrypts and decrypts strings with AES in CBC mode under a key built from the constructor's
 * string, for subclasses through the two protected methods. encrypt returns the ciphertext as
 * Base64 and writes the random IV it used to a private app file named by the caller; decrypt reads
 * that file back as its IV. A ciphertext can therefore only be decrypted with the same filename,
 * and only while that file still holds the IV from its encryption. Failures are logged and
 * reported as null rather than thrown.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Context;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.zenratix.neplayer.debug.LogExt;

public abstract class EncryptPreferenceManager {
    private Context mContext;
    /**
     * Stays null if the UTF-8 conversion fails; cipher.init then throws inside encrypt or decrypt,
     * and both return null.
     */
    private SecretKeySpec mKey = null;

    public EncryptPreferenceManager(Context context, String key) {
        mContext = context;
        try {
            // The key string's UTF-8 bytes are used directly, so AES accepts them only at 16, 24
            // or 32 bytes; any other length makes cipher.init throw later.
            mKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");            
        } catch(UnsupportedEncodingException e) {
            LogExt.printStackTrace(e);
        }
    }

    protected final String decrypt(String filename, String data) {
        // Null or empty input returns null without touching the IV file.
        if (data == null || data.length() == 0)
            return null;
        
        FileInputStream fis = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            fis = mContext.openFileInput(filename);
            // The whole content of the file is taken as the IV, matching the bytes encrypt wrote.
            byte[] ivbyte = new byte[fis.available()];
            fis.read(ivbyte);
        
            IvParameterSpec iv = new IvParameterSpec(ivbyte);
            cipher.init(Cipher.DECRYPT_MODE, mKey, iv);

            // Any failure here (missing IV file, wrong key, bad Base64 or padding) is caught below
            // and yields null.
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            LogExt.printStackTrace(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogExt.printStackTrace(e);
                }
            }            
        }
        return null;
    }

    protected final String encrypt(String filename, String data) {   
        FileOutputStream fos = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is passed, so the cipher generates a random one, which is fetched with getIV
            // after doFinal.
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            byte[] cipherText = cipher.doFinal(data.getBytes());
            
            String encryptData = Base64.encodeToString(cipherText, Base64.DEFAULT);
            
            // MODE_PRIVATE replaces any previous IV in this file, so earlier ciphertexts stored
            // under the same filename can no longer be decrypted.
            fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            fos.write(cipher.getIV());
            
            // Only the Base64 text is returned; the caller stores it, while the IV stays in the
            // file.
            return encryptData;
        } catch (Exception e) {
            LogExt.printStackTrace(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogExt.printStackTrace(e);
                }
            }
        }
        return null;
    }

    public Context getContext() {
        return mContext;
    }
}
