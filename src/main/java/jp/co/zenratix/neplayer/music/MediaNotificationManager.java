/*
 * Builds the two notifications the music service posts: a media-style notification with album art,
 * transport buttons and a session token, and a plain status notification for streaming playback on
 * a second channel. The constructor creates the play, pause, next and previous actions once as
 * media-button pending intents, then cancels any notifications the app already shows.
 * getNotification reads the playing flag and description from the session state and metadata, then
 * hands them to buildNotification. buildNotification makes sure the channel exists on Android O
 * and later, resolves album art and assembles the builder. getNotificationOther follows the same
 * channel-then-build order, and cancel and getNotificationManager let the service remove or post
 * notifications by ID.
 */
package jp.co.zenratix.neplayer.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import java.io.File;

import jp.co.zenratix.neplayer.PlayActivity;
import jp.co.zenratix.neplayer.SongSelectActivity;
import jp.co.zenratix.neplayer.adapter.callback.LoadUrlImageCallback;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * Builds the media playback notifications for the music service.
 */
public class MediaNotificationManager {
    private static final String TAG = MediaNotificationManager.class.getSimpleName();

    /**
     * Two distinct IDs, so the media notification and the status notification can be posted and
     * canceled independently through cancel.
     */
    public static final int NOTIFICATION_ID = 0x3df;
    public static final int OTHER_NOTIFICATION_ID = 0x3e0;
    /**
     * Shared by every content PendingIntent from createContentIntent; with FLAG_CANCEL_CURRENT
     * each new one replaces the previous one.
     */
    private static final int REQUEST_CODE = 501;

    /**
     * Supplies the context for resources, system services and pending intents used throughout.
     */
    private final MusicService3 mService;

    /**
     * Built once in the constructor and reused on every rebuild; buildNotification adds either
     * play or pause, never both.
     */
    private final NotificationCompat.Action mPlayAction;
    private final NotificationCompat.Action mPauseAction;
    private final NotificationCompat.Action mNextAction;
    private final NotificationCompat.Action mPrevAction;

    /**
     * Obtained once from the service and also exposed so the service can post notifications under
     * the IDs above.
     */
    private final NotificationManager mNotificationManager;

    private static final String CHANNEL_ID = "jp.co.zenratix.neplayer.music.channel";
    private static final String CHANNEL_ID_OTHER = "jp.co.zenratix.neplayer.music.channel.other";

    private static final String LABEL_PLAY = "Play";
    private static final String LABEL_PAUSE = "Pause";
    private static final String LABEL_NEXT = "Next";
    private static final String LABEL_PREVIOUS = "Previous";

    public MediaNotificationManager(MusicService3 service) {
        mService = service;

        mNotificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each action wraps a media-button pending intent carrying one PlaybackStateCompat action,
        // so a tap is routed through MediaButtonReceiver to the media session rather than handled
        // in this class.
        mPlayAction =
                new NotificationCompat.Action(R.drawable.btn_playbackmini_play, LABEL_PLAY,
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                mService, PlaybackStateCompat.ACTION_PLAY));
        mPauseAction =
                new NotificationCompat.Action(R.drawable.btn_playbackmini_stop, LABEL_PAUSE,
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                mService, PlaybackStateCompat.ACTION_PAUSE));
        mNextAction =
                new NotificationCompat.Action(R.drawable.btn_playbackmini_next, LABEL_NEXT,
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                mService, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        mPrevAction =
                new NotificationCompat.Action(R.drawable.btn_playbackmini_back, LABEL_PREVIOUS,
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                mService, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        // Cancels every notification this app posted earlier, so a new manager starts with none
        // showing.
        mNotificationManager.cancelAll();
    }

    /**
     * Builds the playback notification for the given state and media description.
     */
    private NotificationCompat.Builder buildNotification(PlaybackStateCompat state, MediaSessionCompat.Token token, boolean isPlaying, MediaDescriptionCompat description) {
        // Notification channels are required on Android O and later.
        if (isAndroidOOrHigher()) {
            createChannel();
        }

        // The description's media ID keys the MusicLibrary lookup; a null result or a null album
        // art URL skips straight to the fallback icon below.
        MusicInfo musicInfo = MusicLibrary.getInstance().getMusicInfo(mService.getApplication(), description.getMediaId());
        Bitmap albumArt = null;
        if (musicInfo != null && musicInfo.getAlbumArtUrl() != null) {
            Uri file = null;
            file = Uri.parse(musicInfo.getAlbumArtUrl());
            if (file != null && file.getPath() != null) {
                // A scheme starting with "http" covers both http and https and is treated as
                // remote; only a BitmapDrawable thumbnail yields a bitmap, and any other drawable
                // leaves albumArt null.
                if (file.getScheme() != null && file.getScheme().startsWith("http")) {
                    Drawable drawable = LoadUrlImageCallback.getThumbnail(file.toString());
                    if (drawable instanceof BitmapDrawable) {
                        albumArt = ((BitmapDrawable) drawable).getBitmap();
                    }
                } else {
                    // Any other URI, including one without a scheme, is read as a local file path;
                    // an OutOfMemoryError from a large image is logged instead of crashing, and
                    // albumArt then stays null.
                    File image = new File(file.getPath());
                    try {
                        albumArt = BitmapFactory.decodeFile(image.getPath());
                    } catch (OutOfMemoryError e) {
                        LogExt.printStackTrace(e);
                    }
                }
            }
        }
        // The bundled icon is decoded whenever art could not be resolved, so the notification
        // always gets a large icon.
        if (albumArt == null) albumArt = BitmapFactory.decodeResource(mService.getResources(),
                R.drawable.old_icon04);

        // Create a new Media Notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService, CHANNEL_ID);
        // The token links the notification to the media session. The compact-view indices count
        // actions in the order they are added below, so with all three present they are previous,
        // play/pause, next.
        builder.setStyle(
                new androidx.media.app.NotificationCompat.DecoratedMediaCustomViewStyle()
                        .setMediaSession(token)
                        // Show our playback controls in the compact notification view.
                        .setShowActionsInCompactView(0, 1, 2)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(
                                mService, PlaybackStateCompat.ACTION_STOP)))
        .setColorized(true)
                .setSmallIcon(R.drawable.notice)
                // Pending intent that is fired when user clicks on notification.
                .setContentIntent(createContentIntent())
                // Title - Usually Song name.
                .setContentTitle(description.getTitle())
                .setSubText(description.getDescription())
                // Subtitle - Usually Artist name.
                .setContentText(description.getSubtitle())
                .setLargeIcon(albumArt)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                // When notification is deleted, fire MediaButtonPendingIntent with ACTION_STOP.
                .setDeleteIntent(
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                mService, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // If skip to previous action is enabled.
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            // A bitmask test, for example state actions of ACTION_PLAY | ACTION_SKIP_TO_NEXT give
            // 0 here, so no previous button is added.
            builder.addAction(mPrevAction);
        }

        // The middle button reflects the current state: Pause while playing, Play otherwise.
        builder.addAction(isPlaying ? mPauseAction : mPlayAction);

        // If skip to next action is enabled.
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            // The same bitmask test as for previous; the example above does include the next
            // button.
            builder.addAction(mNextAction);
        }

        return builder;
    }

    /**
     * The status notification carries only the app name and the streaming text, with no actions,
     * art or session token.
     */
    private NotificationCompat.Builder buildNotificationOther() {
        // Notification channels are required on Android O and later.
        if (isAndroidOOrHigher()) {
            createChannelOther();
        }

        // Create a new status notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService, CHANNEL_ID_OTHER)
        .setSmallIcon(R.drawable.notice)
                .setContentTitle(NePlayerUtil.getAppName(mService))
                .setContentText(mService.getText(R.string.IDS_LBL_NOTIFICATION_PLAY_STREAMING))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_STATUS);

        return builder;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        // Configures the channel only the first time; once it exists it is reused as is, so
        // editing the values below does not change a channel already on the device.
        if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            // The user-visible name of the channel.
            CharSequence name = mService.getString(R.string.action_play);

            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW); // [IMPORTANCE_LOW] silence the sound of notification.

            // Lights and vibration are configured on the channel itself, not per notification.
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Values alternate wait and vibrate durations in milliseconds, starting with a wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);

            LogExt.d(TAG, "createChannel: New channel created");
        } else {
            LogExt.d(TAG, "createChannel: Existing channel reused");
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannelOther() {
        // The same create-if-absent check as createChannel, for the second channel named from a
        // separate string resource.
        if (mNotificationManager.getNotificationChannel(CHANNEL_ID_OTHER) == null) {
            // The user-visible name of the channel.
            CharSequence name = mService.getString(R.string.IDS_LBL_NOTIFICATION_PLAY_ON_SPOTIFY);
            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID_OTHER, name, NotificationManager.IMPORTANCE_LOW); // [IMPORTANCE_LOW] silence the sound of notification.

            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);

            // The log text matches createChannel, so the two channels cannot be told apart in the
            // log.
            LogExt.d(TAG, "createChannel: New channel created");
        } else {
            LogExt.d(TAG, "createChannel: Existing channel reused");
        }
    }


    /**
     * Creates Content {@link PendingIntent}.
     *
     * @return The Content {@link PendingIntent}.
     */
    private PendingIntent createContentIntent() {
        // SongSelectActivity is placed under PlayActivity. getActivities starts the array in order
        // with the last one on top, so going back from the player opened by a tap lands on song
        // selection.
        Intent parentIntent = new Intent(mService, SongSelectActivity.class);
        parentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent startIntent = new Intent(mService, PlayActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intents[] = new Intent[2];
        intents[0] = parentIntent;
        intents[1] = startIntent;

        PendingIntent pendingIntent = null;
        // FLAG_IMMUTABLE exists from API 23; older versions get the same intent without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent =
                    PendingIntent.getActivities(mService, REQUEST_CODE, intents,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent =
                    PendingIntent.getActivities(mService, REQUEST_CODE, intents,
                            PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Guards the channel calls, which are annotated to need API 26.
     */
    private boolean isAndroidOOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Takes NOTIFICATION_ID or OTHER_NOTIFICATION_ID to remove just that notification.
     */
    public void cancel(int notifyId) {
        mNotificationManager.cancel(notifyId);
    }

    public Notification getNotification(
            MediaMetadataCompat metadata, PlaybackStateCompat state, MediaSessionCompat.Token token) {
        // Only STATE_PLAYING counts as playing, so paused, buffering or stopped states all show
        // the Play button.
        boolean isPlaying = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        MediaDescriptionCompat description = metadata.getDescription();
        NotificationCompat.Builder notificationBuilder = buildNotification(state, token, isPlaying, description);
        // A fresh builder is made each time, so every call rereads album art and rechecks the
        // enabled actions.
        return notificationBuilder.build();
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    /**
     * Builds the status notification on its own channel, independent of any playback state.
     */
    public Notification getNotificationOther() {
        NotificationCompat.Builder notificationBuilder = buildNotificationOther();
        return notificationBuilder.build();
    }

    /**
     * Only logs; nothing is canceled or released here.
     */
    public void onDestroy() {
        LogExt.d(TAG, "onDestroy: ");
    }

}
