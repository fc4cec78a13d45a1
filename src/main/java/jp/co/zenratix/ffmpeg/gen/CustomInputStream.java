/*
 * Lets Java code serve as a native input source. The public constructor creates the native object
 * and then connects this Java instance to it, so native reads and seeks can reach readCallback and
 * seekCallback, including overrides in subclasses. Ownership can be handed to native code with
 * swigReleaseOwnership and taken back with swigTakeOwnership. delete() frees the native object
 * only while this wrapper owns it.
 */
package jp.co.zenratix.ffmpeg.gen;

public class CustomInputStream {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;
    public static final int SET = 0;
    public static final int CUR = 1;
    public static final int END = 2;
    public static final int SIZE = 65536;

    public CustomInputStream() {
        this(FfmpegdecoderLibJNI.new_CustomInputStream(), true);
        // Must run after this(...) has stored the address and ownership flag, because the connect
        // call passes both to the native side.
        FfmpegdecoderLibJNI.CustomInputStream_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }

    protected CustomInputStream(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(CustomInputStream stream) {
        return stream == null ? 0L : stream.swigCPtr;
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                FfmpegdecoderLibJNI.delete_CustomInputStream(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    protected void finalize() {
        delete();
    }

    public int readCallback(Object buffer, int size) {
        // When the object is exactly CustomInputStream, the normal entry is used. For a subclass,
        // the explicit entry is used instead, so a super.readCallback call from an override runs
        // the base implementation rather than dispatching back into the override and recursing.
        return getClass() == CustomInputStream.class ? FfmpegdecoderLibJNI.CustomInputStream_readCallback(this.swigCPtr, this, buffer, size) : FfmpegdecoderLibJNI.CustomInputStream_readCallbackSwigExplicitCustomInputStream(this.swigCPtr, this, buffer, size);
    }

    public long seekCallback(long offset, int whence) {
        // Makes the same dispatch choice as readCallback, for a seek given an offset and a whence
        // value.
        return getClass() == CustomInputStream.class ? FfmpegdecoderLibJNI.CustomInputStream_seekCallback(this.swigCPtr, this, offset, whence) : FfmpegdecoderLibJNI.CustomInputStream_seekCallbackSwigExplicitCustomInputStream(this.swigCPtr, this, offset, whence);
    }

    /**
     * After this call, delete() only zeroes the address and leaves the native object alive for its
     * native owner.
     */
    public void swigReleaseOwnership() {
        this.swigCMemOwn = false;
        FfmpegdecoderLibJNI.CustomInputStream_change_ownership(this, this.swigCPtr, false);
    }

    /**
     * Restores the state the public constructor sets, so delete() frees the native object again.
     */
    public void swigTakeOwnership() {
        this.swigCMemOwn = true;
        FfmpegdecoderLibJNI.CustomInputStream_change_ownership(this, this.swigCPtr, true);
    }

    /**
     * Clearing ownership before delete() means the native object is detached from this wrapper
     * here, not freed.
     */
    protected void swigDirectorDisconnect() {
        this.swigCMemOwn = false;
        delete();
    }
}
