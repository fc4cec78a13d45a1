/*
 * Runs an action once after a delay using an Android Handler. The constructor wraps the tick
 * action in a runnable and posts it after the interval. updateInterval cancels and reposts that
 * wrapper, and clear cancels it.
 */
package it.priralor.balloonpopuplibrary;

import android.os.Handler;

public class BDelay {
    private long interval;
    private Runnable delegate;
    /**
     * Acci√≥ a executar quan es dispara el delay
     */
    private Runnable tickHandler;
    private Handler handler;

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * General l'interval novament
     * @param interval
     */
    public void updateInterval(long interval) {
        this.interval = interval;
        if( handler != null ) {
            // Clears everything queued on this handler, so an interval of 500 restarts a full 500
            // ms wait from now.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(delegate, this.interval);
        }
    }

    public BDelay( long interval, Runnable tick ) {
        this.interval = interval;
        this.setOnTickHandler( tick );
        // Handler binds to the calling thread's Looper, so construct on a looper thread.
        this.handler = new Handler();
        handler.postDelayed(delegate, this.interval);
    }

    public void setOnTickHandler( Runnable tick ) {
        if( tick == null )  return;

        this.tickHandler = tick;
        this.delegate = new Runnable() {
            @Override
            public void run() {
                if( tickHandler == null ) return;

                // Drops pending posts so the tick fires once per scheduling.
                handler.removeCallbacksAndMessages(null);

                tickHandler.run();
            }
        };
    }

    public void clear() {
        if( handler != null ) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
