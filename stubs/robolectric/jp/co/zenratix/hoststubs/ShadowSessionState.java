// Host fix, not app code: on a device the media session service keeps what a session sets (queue,
// metadata, playback state, extras, queue title) and hands it to every controller of that session,
// from its getters and to its registered callbacks, with the volume of a local session. Robolectric's
// session binder is an empty proxy that drops it, and its controllers only return values a test
// stored. These shadows carry it as that service does.
package jp.co.zenratix.hoststubs;

import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.VolumeProvider;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Each setter runs the framework's own MediaSession setter, records the value on this shadow, and
 * passes it to every live controller whose token binder is the same object; a controller built
 * later copies the recorded values from the matching session. A session joins the shared list only
 * on its first setter call, so a controller made before then takes no recorded state when it is
 * built. Both lists hold weak references, drop cleared entries as they are walked, and are guarded
 * by the sSessions lock.
 */
@Implements(MediaSession.class)
public class ShadowSessionState extends ShadowMediaSession {
    private static final List<WeakReference<ShadowSessionState>> sSessions = new ArrayList<>();
    private static final List<WeakReference<ShadowSessionController>> sControllers = new ArrayList<>();

    @RealObject
    private MediaSession realSession;
    private PlaybackState mState;
    private MediaMetadata mMetadata;
    private List<MediaSession.QueueItem> mQueue;
    private CharSequence mQueueTitle;
    private Bundle mExtras;

    private static Object binderOf(MediaSession.Token token) {
        return ReflectionHelpers.callInstanceMethod(token, "getBinder");
    }

    /** Keeps this session's state for controllers made later and hands it to the live ones. */
    private void publish(Consumer<ShadowSessionController> change) {
        Object binder = binderOf(realSession.getSessionToken());
        synchronized (sSessions) {
            if (sessionOf(binder) == null) {
                sSessions.add(new WeakReference<>(this));
            }
            for (Iterator<WeakReference<ShadowSessionController>> it = sControllers.iterator(); it.hasNext(); ) {
                ShadowSessionController controller = it.next().get();
                if (controller == null) {
                    it.remove();
                } else if (binderOf(controller.realController.getSessionToken()) == binder) {
                    change.accept(controller);
                }
            }
        }
    }

    private static ShadowSessionState sessionOf(Object binder) {
        for (Iterator<WeakReference<ShadowSessionState>> it = sSessions.iterator(); it.hasNext(); ) {
            ShadowSessionState session = it.next().get();
            if (session == null) {
                it.remove();
            } else if (binderOf(session.realSession.getSessionToken()) == binder) {
                return session;
            }
        }
        return null;
    }

    @Implementation
    protected void setPlaybackState(PlaybackState state) {
        reflector(SessionReflector.class, realSession).setPlaybackState(state);
        mState = state;
        publish(c -> c.executeOnPlaybackStateChanged(state));
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        reflector(SessionReflector.class, realSession).setMetadata(metadata);
        mMetadata = metadata;
        publish(c -> c.executeOnMetadataChanged(metadata));
    }

    @Implementation
    protected void setQueue(List<MediaSession.QueueItem> queue) {
        reflector(SessionReflector.class, realSession).setQueue(queue);
        mQueue = queue;
        publish(c -> c.post("MSG_UPDATE_QUEUE", (c.mQueue = queue) == null ? null : new ParceledListSlice<>(queue)));
    }

    @Implementation
    protected void setQueueTitle(CharSequence title) {
        reflector(SessionReflector.class, realSession).setQueueTitle(title);
        mQueueTitle = title;
        publish(c -> c.post("MSG_UPDATE_QUEUE_TITLE", c.mQueueTitle = title));
    }

    @Implementation
    protected void setExtras(Bundle extras) {
        reflector(SessionReflector.class, realSession).setExtras(extras);
        mExtras = extras;
        publish(c -> {
            c.setExtras(extras);
            c.post("MSG_UPDATE_EXTRAS", extras);
        });
    }

    /** A controller that starts with its session's state and whose callbacks hear its changes. */
    @Implements(MediaController.class)
    public static class ShadowSessionController extends ShadowMediaController {
        @RealObject
        private MediaController realController;
        private List<MediaSession.QueueItem> mQueue;
        private CharSequence mQueueTitle;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            synchronized (sSessions) {
                sControllers.add(new WeakReference<>(this));
                ShadowSessionState session = token == null ? null : sessionOf(binderOf(token));
                if (session != null) {
                    setPlaybackState(session.mState);
                    setMetadata(session.mMetadata);
                    setExtras(session.mExtras);
                    mQueue = session.mQueue;
                    mQueueTitle = session.mQueueTitle;
                }
            }
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            // This returns the very list object the session set, whereas on a device a controller
            // gets its own copy unparcelled from the service.
            return mQueue;
        }

        @Implementation
        protected CharSequence getQueueTitle() {
            return mQueueTitle;
        }

        /** A local session's volume, as the service reports it from the music stream. */
        @Override
        @Implementation
        protected MediaController.PlaybackInfo getPlaybackInfo() {
            // A device reports a remote session as PLAYBACK_TYPE_REMOTE with its VolumeProvider's
            // values, and a local one with the session's own audio attributes; this stub always
            // reports local playback on the music stream with media usage.
            AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
            return new MediaController.PlaybackInfo(MediaController.PlaybackInfo.PLAYBACK_TYPE_LOCAL,
                    VolumeProvider.VOLUME_CONTROL_ABSOLUTE, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    audio.getStreamVolume(AudioManager.STREAM_MUSIC),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build(), null);
        }

        @Override
        @Implementation
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            super.registerCallback(callback, handler);
            reflector(ControllerReflector.class, realController).registerCallback(callback, handler);
        }

        @Override
        @Implementation
        protected void unregisterCallback(MediaController.Callback callback) {
            super.unregisterCallback(callback);
            reflector(ControllerReflector.class, realController).unregisterCallback(callback);
        }

        private void post(String what, Object value) {
            ReflectionHelpers.callInstanceMethod(MediaController.class, realController, "postMessage",
                    ClassParameter.from(int.class, ReflectionHelpers.getStaticField(MediaController.class, what)),
                    ClassParameter.from(Object.class, value), ClassParameter.from(Bundle.class, null));
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setPlaybackState(PlaybackState state);

        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setQueue(List<MediaSession.QueueItem> queue);

        @Direct
        void setQueueTitle(CharSequence title);

        @Direct
        void setExtras(Bundle extras);
    }

    @ForType(MediaController.class)
    interface ControllerReflector {
        @Direct
        void registerCallback(MediaController.Callback callback, Handler handler);

        @Direct
        void unregisterCallback(MediaController.Callback callback);
    }
}
