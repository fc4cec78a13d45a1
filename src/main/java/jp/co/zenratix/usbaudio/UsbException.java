/*
 * Wraps a decimal error-code string in an unchecked exception, keeping the text and the matching
 * NeUSBError value.
 */
package jp.co.zenratix.usbaudio;

import jp.co.zenratix.usbaudio.gen.NeUSBError;

/**
 * USB Exception
 */
public class UsbException extends RuntimeException {
    private static final boolean DLOG = false;
    private static final String TAG = UsbException.class.getSimpleName();
    private NeUSBError mErrorCode;

    public UsbException(String msg) {
        super("NeUSB ErrorCode = " + msg);
        // A non-numeric or null message fails here with NumberFormatException, before the try
        // below.
        int value = Integer.valueOf(msg, 10);
        try {
            mErrorCode = NeUSBError.swigToEnum(value);
        } catch (Exception e) {
            // If the lookup throws, the constructor throws a plain RuntimeException carrying the
            // code text instead.
            throw new RuntimeException(msg);
        }
    }

    public NeUSBError getCode() { return mErrorCode; }
}
