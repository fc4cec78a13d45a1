/*
 * Relays audio-device additions reported by AudioManager to a list of listeners. The constructor
 * registers the callback at once, so events can arrive before any listener has been added and are
 * then delivered to nobody. close unregisters the callback; after it, no further events reach the
 * listeners.
 */
package jp.co.zenratix.neplayer.util;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class A2dpHelperVerMOrHigher {

    private final List<A2dpHelper.OnDeviceChangedListener> mListeners = new ArrayList<>();

    private final AudioManager mAudioManager;

    private final AudioDeviceCallback mAudioDeviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            super.onAudioDevicesAdded(addedDevices);

            // Keeps the last source device in the batch; if none of the added devices is a source,
            // every listener receives null.
            AudioDeviceInfo addedDevice = null;
            for (AudioDeviceInfo device : addedDevices) {
                if (device.isSource())
                    addedDevice = device;
            }

            for (A2dpHelper.OnDeviceChangedListener l : mListeners) {
                l.onDeviceChanged(addedDevice);
            }
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            super.onAudioDevicesRemoved(removedDevices);
        }
    };

    public A2dpHelperVerMOrHigher(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A Handler on the main looper makes the callback, and so every listener call, run on the
        // main thread.
        mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback,
                new Handler(Looper.getMainLooper()));
    }

    public void addOnDeviceChangedListener(A2dpHelper.OnDeviceChangedListener listener){
        mListeners.add(listener);
    }

    public void close(){
        mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
    }

    public void removeOnDeviceChangedListener(A2dpHelper.OnDeviceChangedListener listener){
        mListeners.remove(listener);
    }

}
