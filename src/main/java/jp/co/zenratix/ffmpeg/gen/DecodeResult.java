/*
 * Holds one decode step's outcome in a native struct: an int result and the flags updateMetaData
 * and finish, each read and written through its own native getter and setter.
 * FfmpegDecoder.decode() wraps each outcome as a new owning instance. Each instance should
 * therefore be released with delete() or left to finalize.
 */
package jp.co.zenratix.ffmpeg.gen;

public class DecodeResult {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public DecodeResult() {
        this(FfmpegdecoderLibJNI.new_DecodeResult(), true);
    }

    protected DecodeResult(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(DecodeResult result) {
        return result == null ? 0L : result.swigCPtr;
    }

    /**
     * Frees the struct only when owned, then zeroes the address so repeated calls do nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                FfmpegdecoderLibJNI.delete_DecodeResult(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    protected void finalize() {
        delete();
    }

    /**
     * Writes straight into the native struct. Nothing is cached in Java, so getResult returns
     * whatever the native field holds at the time of the call.
     */
    public void setResult(int value) {
        FfmpegdecoderLibJNI.DecodeResult_result_set(this.swigCPtr, this, value);
    }

    public int getResult() {
        return FfmpegdecoderLibJNI.DecodeResult_result_get(this.swigCPtr, this);
    }

    public void setUpdateMetaData(boolean value) {
        FfmpegdecoderLibJNI.DecodeResult_updateMetaData_set(this.swigCPtr, this, value);
    }

    public boolean getUpdateMetaData() {
        return FfmpegdecoderLibJNI.DecodeResult_updateMetaData_get(this.swigCPtr, this);
    }

    /**
     * Only the native field changes; the Java side reacts to no flag value.
     */
    public void setFinish(boolean value) {
        FfmpegdecoderLibJNI.DecodeResult_finish_set(this.swigCPtr, this, value);
    }

    public boolean getFinish() {
        return FfmpegdecoderLibJNI.DecodeResult_finish_get(this.swigCPtr, this);
    }
}
