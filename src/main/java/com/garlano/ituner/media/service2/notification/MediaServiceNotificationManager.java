/*
 * Builds media-style playback notifications for a media session and owns the notification channel
 * they are posted to. The constructor gets the system NotificationManager, creates the play and
 * pause actions and, on Android O or later, the channel. After that, getNotification builds a new
 * notification on each call, taking the title and subtitle from the playable, choosing buttons
 * from the playback state and tying the media style to the session token. Dismissing the
 * notification or tapping its cancel button sends a stop media-button intent.
 */
package com.garlano.ituner.media.service2.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.garlano.ituner.media.service2.session.PlaybackStateUtils;
import com.garlano.ituner.media.service2.session.mapping.MediaServiceDisplayPlayable;
import com.garlano.itunerlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaServiceNotificationManager {

    private static final String TAG = MediaServiceNotificationManager.class.getSimpleName();

    private static final String CHANNEL_ID =
            MediaServiceNotificationManager.class.getPackage() + ".channel";


    /**
     * The large icon is decoded from this resource on every build.
     */
    private static final int NOTIFICATION_BITMAP_DEFAULT = R.mipmap.ic_launcher;


    /**
     * Because FLAG_CANCEL_CURRENT is used, each new content intent cancels the earlier
     * PendingIntent made with this code.
     */
    private static final int CONTENT_INTENT_REQUEST_CODE = 501;

    /**
     * The maximum number of actions that can be active.
     */
    private static final int MAX_ACTION_COUNT = 3;

    private Context context;
    /**
     * Links the MediaStyle to the session so that system media controls can drive it.
     */
    private MediaSessionCompat.Token sessionToken;
    private NotificationManager         notificationManager;
    private NotificationCompat.Action   actionPlay;
    private NotificationCompat.Action   actionPause;
    private NotificationCompat.Action   actionPrevious;
    private NotificationCompat.Action   actionNext;

    public MediaServiceNotificationManager(Context context, MediaSessionCompat.Token sessionToken) {
        this.context = context;
        this.sessionToken = sessionToken;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        initButtonActions();

        // Channels exist only from API 26, and notifications on those versions must name one, so
        // the channel is set up before any notification is built.
        if (isAndroidOOrHigher()) {
            createChannel();
        }
    }


    /**
     * The int array holds indices into actions already added to the builder, so
     * applyVariableActionButtons must run before this.
     */
    private void applyMediaStyleToNotification(NotificationCompat.Builder builder, int[] actions) {
        // On Huawei devices running Android 5.0 or 5.1, no MediaStyle is set and the notification
        // shows as a plain one. The small icon and content intent are still applied.
        if (!isHuaweiWithAndroidLollipop()) {
            MediaStyle style = new MediaStyle()
                    .setMediaSession(sessionToken)
                    .setShowActionsInCompactView(actions)
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(getKillNotificationIntent(context));
            builder.setStyle(style);
        }
        builder.setSmallIcon(R.drawable.ic_status);
        PendingIntent pendingIntent = createContentIntent();

        // The notification gets no content intent when the package has no launch activity.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
    }

    /**
     * Adds actions to the notification builder according to the {@code playbackState}.
     *
     * @return Indices of the actions that should be in the compact view.
     */
    private int[] applyVariableActionButtons(NotificationCompat.Builder builder,
            PlaybackStateCompat playbackState) {
        // The indices follow the order of the addAction calls. For example, when previous and next
        // are both allowed and present the result is [0, 1, 2]; when neither applies it is [0],
        // the play/pause button alone.
        List<Integer> compactViewActionIndices = new ArrayList<>(MAX_ACTION_COUNT);
        int actionCount = 0;

        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            if (actionPrevious != null) {
                // If skip to previous action is enabled
                builder.addAction(actionPrevious);
                compactViewActionIndices.add(actionCount);
                actionCount++;
            }
        }

        // Play/pause button to compact view.
        builder.addAction(PlaybackStateUtils.isLoadingOrPlaying(playbackState) ? actionPause : actionPlay);
        compactViewActionIndices.add(actionCount);
        actionCount++;

        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            if (actionNext != null) {
                builder.addAction(actionNext);
                // There is no increment here because next is the last action added.
                compactViewActionIndices.add(actionCount);
            }
        }

        // Return an array to be used with MediaStyle#setShowActionsInCompactView(int...).
        return toArray(compactViewActionIndices);
    }

    private NotificationCompat.Builder buildNotification(
            PlaybackStateCompat playbackState,
            MediaServiceDisplayPlayable displayPlayable) {

        // On versions before O, NotificationCompat ignores the channel ID.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        String title = displayPlayable.getTitle();
        String subtitle = displayPlayable.getSubtitle();

        builder.setContentTitle(title);
        builder.setContentText(subtitle);

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), NOTIFICATION_BITMAP_DEFAULT));

        // When the user swipes the notification away, this sends ACTION_STOP through the media
        // button receiver.
        PendingIntent deleteIntent = getKillNotificationIntent(context);
        builder.setDeleteIntent(deleteIntent);
        // Public visibility shows the full content on the lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        int[] compactViewIndices = applyVariableActionButtons(builder, playbackState);
        applyMediaStyleToNotification(builder, compactViewIndices);

        return builder;
    }



    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        // The check comes first because recreating an existing channel can't change its
        // importance, lights or vibration, so a stored channel is reused as it is.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "MediaSession", NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("MediaSession and MediaPlayer");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(
                    new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(channel);
            Log.d(TAG, "createChannel: New channel created");
        } else {
            Log.d(TAG, "createChannel: Existing channel reused");
        }

    }

    @Nullable
    private PendingIntent createContentIntent() {
        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        Intent openUI = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (openUI == null) {
            return null;
        }
        // SINGLE_TOP reuses the activity if it is already at the top of its task instead of
        // starting another instance.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_CANCEL_CURRENT alone.
        int intentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_CANCEL_CURRENT;
        return PendingIntent.getActivity(context, CONTENT_INTENT_REQUEST_CODE, openUI,
                intentFlags);
    }

    /**
     * Each action wraps a media-button PendingIntent, so a tap reaches the session as a play or
     * pause key event through MediaButtonReceiver.
     */
    private void initButtonActions() {
        actionPlay = new NotificationCompat.Action(
                R.drawable.ic_media_play_dark, context.getString(R.string.content_description_player_play),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                        PlaybackStateCompat.ACTION_PLAY));
        actionPause = new NotificationCompat.Action(
                R.drawable.ic_media_pause_dark, context.getString(R.string.content_description_player_pause),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                        PlaybackStateCompat.ACTION_PAUSE));
    }

    private static boolean isHuaweiWithAndroidLollipop() {
        boolean isAndroidLollipop =
                Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
        // The manufacturer is lower-cased with the default locale and matched as a substring, so
        // any manufacturer string containing "huawei" matches.
        boolean isHuawei = Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei");
        return isAndroidLollipop && isHuawei;
    }

    /**
     * Unboxes the list into the int array form that setShowActionsInCompactView takes; a null list
     * gives null.
     */
    private static int[] toArray(List<Integer> list) {
        if (list == null) {
            return null;
        }
        int[] array = new int[list.size()];
        for (int i = 0, count = array.length; i < count; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    public Notification getNotification(PlaybackStateCompat state, MediaServiceDisplayPlayable display) {
        // A new Notification is built on every call; nothing is cached between calls.
        return buildNotification(state, display).build();
    }

    /**
     * The delete intent and the MediaStyle cancel button both use this, so both send a stop.
     */
    private static PendingIntent getKillNotificationIntent(Context context) {
        return MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP);
    }


    private boolean isAndroidOOrHigher() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Exposed so ForegroundNotificationHelper can post with notify while the service is out of the
     * foreground.
     */
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}
