// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: what the queue manager
// needs from the player: whether the device is online, whether an item can be played, and the player's changes of
// shuffle, repeat and playable items. It also serves as the environment that item providers load with.
package com.apple.android.music.playback.player;

import com.apple.android.music.playback.engine.PlaybackEnvironment;
import com.apple.android.music.playback.model.PlayerMediaItem;

public interface PlaybackContext extends PlaybackEnvironment {
    interface Listener {
        void onShuffleChanged(int shuffleMode);

        void onRepeatChanged(int repeatMode);

        void onIdle();

        void onItemsChanged();
    }

    void registerListener(Listener listener);

    void unregisterListener(Listener listener);

    boolean isOnline();

    boolean canPlay(PlayerMediaItem item);
}
