/*
 * Turns a NeResultCode into Java exceptions: success returns normally, known failure codes map to
 * matching standard exceptions, and any other code becomes a RuntimeException naming that code.
 */
package jp.co.zenratix.neplayer.music;

import java.io.IOException;

import jp.co.zenratix.neplayer.music.gen.NeResultCode;

public class NeResultHelper {
    /**
     * Out-of-memory is thrown as an Error, so a catch of Exception won't stop it; IOError falls
     * into the RuntimeException default here.
     */
    static public void checkException(NeResultCode code){
        switch (code) {
            case NeResultCode_Success:
                break;
            case NeResultCode_OutOfMemory:
                throw new OutOfMemoryError("NeResultHelper#checkException");
            case NeResultCode_InvalidArgument:
                throw new IllegalArgumentException("NeResultHelper#checkException");
            case NeResultCode_OutOfRange:
                throw new IndexOutOfBoundsException("NeResultHelper#checkException");
            case NeResultCode_CastError:
                throw new ClassCastException("NeResultHelper#checkException");
            default:
                throw new RuntimeException("NeResultHelper#checkException code=" + code);
        }
    }

    /**
     * The same mapping as checkException, except that IOError becomes a checked IOException.
     */
    static public void checkExceptionWithIO(NeResultCode code) throws IOException {
        switch (code) {
            case NeResultCode_Success:
                return;
            case NeResultCode_OutOfMemory:
                throw new OutOfMemoryError("NeResultHelper#checkException");
            case NeResultCode_InvalidArgument:
                throw new IllegalArgumentException("NeResultHelper#checkException");
            case NeResultCode_OutOfRange:
                throw new IndexOutOfBoundsException("NeResultHelper#checkException");
            case NeResultCode_CastError:
                throw new ClassCastException("NeResultHelper#checkException");
            case NeResultCode_IOError:
                throw new IOException("NeResultHelper#checkException");
            default:
                throw new RuntimeException("NeResultHelper#checkException code=" + code);
        }
    }
}
