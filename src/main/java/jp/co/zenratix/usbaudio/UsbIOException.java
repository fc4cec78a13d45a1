/*
 * Reports every I/O failure as the no-device error code, and drops the given reason text.
 */
package jp.co.zenratix.usbaudio;

import jp.co.zenratix.usbaudio.gen.NeUSBError;

/**
 * USB IO Exception
 */
public class UsbIOException extends UsbException {

    public UsbIOException(String reason) {
        super(String.valueOf(NeUSBError.NEUSB_ERROR_NO_DEVICE.swigValue()));
    }

}
