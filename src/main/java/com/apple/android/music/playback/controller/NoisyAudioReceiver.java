/*
 * Pauses playback when the platform broadcasts that audio is becoming noisy, by calling the
 * controller's pause. The controller registers it while playback is meant to run and unregisters
 * it on pause, stop and release.
 */
package com.apple.android.music.playback.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

final class NoisyAudioReceiver extends BroadcastReceiver {
    private static final IntentFilter noisyIntentFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
    private final Context appContext;
    private final MediaPlayerController controller;
    private final Handler handler;
    /**
     * Makes repeated register and unregister calls no-ops, since the platform rejects
     * unregistering a receiver that is not registered.
     */
    private boolean registered;

    NoisyAudioReceiver(Context appContext, Handler handler, MediaPlayerController controller) {
        this.appContext = appContext.getApplicationContext();
        this.handler = handler;
        this.controller = controller;
        this.registered = false;
    }

    void registerReceiver() {
        if (!this.registered) {
            // Passing the handler makes onReceive run on that handler's thread, the playback
            // thread when the controller builds it.
            this.appContext.registerReceiver(this, noisyIntentFilter, null, this.handler);
            this.registered = true;
        }
    }

    void unregisterReceiver() {
        if (this.registered) {
            this.appContext.unregisterReceiver(this);
            this.registered = false;
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
            // pause only posts a message, so the actual pause runs after onReceive returns.
            this.controller.pause();
        }
    }
}
