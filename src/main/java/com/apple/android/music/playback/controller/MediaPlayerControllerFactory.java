package com.apple.android.music.playback.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.apple.android.music.playback.session.SessionManager;
import com.apple.android.sdk.authentication.TokenProvider;

/**
 * Factory for creating <code>MediaPlayerController</code> objects.
 *
 * @see MediaPlayerController
 */

public class MediaPlayerControllerFactory {
    /**
     * Creates a {@link MediaPlayerController} instance using a main looper {@link Handler}.
     *
     * @param context
     *            The {@link Context}.
     * @param tokenProvider
     *            The {@link TokenProvider} for the Apple Music API.
     * @return A new {@link MediaPlayerController} instance.
     */
    @NonNull
    public static MediaPlayerController createLocalController(@NonNull Context context, @NonNull TokenProvider tokenProvider) {
        // Explicit checks are needed because @NonNull is not enforced at runtime.
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        if (tokenProvider == null) {
            throw new NullPointerException("tokenProvider cannot be null");
        }
        // Uses a Handler bound to the main looper.
        return createLocalController(context, new Handler(Looper.getMainLooper()), tokenProvider);
    }

    /**
     * Creates a {@link MediaPlayerController} instance using a specific application looper
     * {@link Handler}.
     *
     * @param context
     *            the {@link Context}
     * @param eventHandler
     *            a {@link Handler} to use for the playback controller
     * @param tokenProvider
     *            the {@link TokenProvider} for the Apple Music API
     * @return A new {@link MediaPlayerController} instance.
     */
    @NonNull
    public static MediaPlayerController createLocalController(@NonNull Context context,
                                                              @NonNull Handler eventHandler,
                                                              @NonNull TokenProvider tokenProvider) {
        // The same null checks are repeated here because this overload is public and can be called
        // directly.
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }

        if (eventHandler == null) {
            throw new NullPointerException("eventHandler cannot be null");
        }

        if (tokenProvider == null) {
            throw new NullPointerException("tokenProvider cannot be null");
        }

        // Tokens are read from the provider once, here. Values the provider changes later are not
        // picked up by this call. They go into the SessionManager for this context before the
        // controller is built.
        SessionManager sessionManager = SessionManager.getInstance(context);
        sessionManager.setDeveloperToken(tokenProvider.getDeveloperToken());
        sessionManager.setUserToken(tokenProvider.getUserToken());

        return new MediaPlayerControllerImpl(context, eventHandler);
    }

}
