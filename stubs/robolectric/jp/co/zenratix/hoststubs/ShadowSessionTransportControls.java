// Host fix, not app code: on a device the media session service hands a controller's transport
// controls to the session's callback stub; Robolectric's session binder is an empty proxy that drops
// them. This shadow hands each call to the stub of the session whose token the controller holds, as
// that service does, so a MediaControllerCompat drives the app's MediaSessionCompat callback.
package jp.co.zenratix.hoststubs;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Implements(MediaController.TransportControls.class)
public class ShadowSessionTransportControls {
    private static final List<WeakReference<Object>> sStubs = new ArrayList<>();

    @RealObject
    private MediaController.TransportControls realControls;

    /** Keeps each session's callback stub, as the service does when the session is created. */
    @Implements(className = "android.media.session.MediaSession$CallbackStub")
    public static class ShadowCallbackStub {
        @RealObject
        private Object realStub;

        @Implementation
        protected void __constructor__(MediaSession session) {
            ReflectionHelpers.setField(realStub, "mMediaSession", new WeakReference<>(session));
            synchronized (sStubs) {
                sStubs.add(new WeakReference<>(realStub));
            }
        }
    }

    /** Calls the stub method with the caller's package, pid and uid first, then the given values. */
    private void dispatch(String method, ClassParameter<?>... args) {
        Object binder = ReflectionHelpers.getField(ReflectionHelpers.getField(realControls, "this$0"), "mSessionBinder");
        ClassParameter<?>[] all = new ClassParameter<?>[args.length + 3];
        all[0] = ClassParameter.from(String.class, RuntimeEnvironment.getApplication().getPackageName());
        all[1] = ClassParameter.from(int.class, Process.myPid());
        all[2] = ClassParameter.from(int.class, Process.myUid());
        System.arraycopy(args, 0, all, 3, args.length);
        Object target = null;
        synchronized (sStubs) {
            for (Iterator<WeakReference<Object>> it = sStubs.iterator(); it.hasNext(); ) {
                Object stub = it.next().get();
                MediaSession session = stub == null ? null
                        : ReflectionHelpers.<WeakReference<MediaSession>>getField(stub, "mMediaSession").get();
                if (session == null) {
                    it.remove();
                } else if (ReflectionHelpers.callInstanceMethod(session.getSessionToken(), "getBinder") == binder) {
                    target = stub;
                }
            }
        }
        if (target != null) {
            ReflectionHelpers.callInstanceMethod(target, method, all);
        }
    }

    @Implementation
    protected void prepare() {
        dispatch("onPrepare");
    }

    @Implementation
    protected void play() {
        dispatch("onPlay");
    }

    @Implementation
    protected void playFromMediaId(String mediaId, Bundle extras) {
        dispatch("onPlayFromMediaId", ClassParameter.from(String.class, mediaId), ClassParameter.from(Bundle.class, extras));
    }

    @Implementation
    protected void pause() {
        dispatch("onPause");
    }

    @Implementation
    protected void stop() {
        dispatch("onStop");
    }

    @Implementation
    protected void seekTo(long pos) {
        dispatch("onSeekTo", ClassParameter.from(long.class, pos));
    }

    @Implementation
    protected void fastForward() {
        dispatch("onFastForward");
    }

    @Implementation
    protected void skipToNext() {
        dispatch("onNext");
    }

    @Implementation
    protected void rewind() {
        dispatch("onRewind");
    }

    @Implementation
    protected void skipToPrevious() {
        dispatch("onPrevious");
    }

    @Implementation
    protected void sendCustomAction(String action, Bundle args) {
        dispatch("onCustomAction", ClassParameter.from(String.class, action), ClassParameter.from(Bundle.class, args));
    }
}
