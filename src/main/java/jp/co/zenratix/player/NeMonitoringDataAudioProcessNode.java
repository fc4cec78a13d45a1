/*
 * Passes each audio buffer through unchanged while handing it to a listener that is held only
 * weakly. Once the listener is garbage collected, the node keeps forwarding buffers without
 * calling back.
 */
package jp.co.zenratix.player;

import java.lang.ref.WeakReference;

public class NeMonitoringDataAudioProcessNode extends NePCMAudioProcessNode {

    private WeakReference<CallbackListener> mCallbackListener;

    public NeMonitoringDataAudioProcessNode(CallbackListener listener) {
        mCallbackListener = new WeakReference<>(listener);
    }

    @Override
    public NeAudioBuffer process(NeAudioBuffer audioBuffer) {
        final CallbackListener listener = mCallbackListener.get();
        if (listener != null) {
            listener.onDataCallback(this, audioBuffer);
        }
        return audioBuffer;
    }


    interface CallbackListener {
        void onDataCallback(NeMonitoringDataAudioProcessNode src, NeAudioBuffer audioBuffer);
    }
}
