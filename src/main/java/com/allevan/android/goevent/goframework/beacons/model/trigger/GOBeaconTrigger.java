/*
 * Built from one entry of a region's triggers array, a trigger decides whether a region event
 * concerns it and then posts its notification. shouldRespondOnEnterExit must be asked first,
 * because fire always posts and also records the fired flag that shouldRespondOnEnterExit reads.
 * The flag and the notification share the key trigger_fired_<id>, so triggers with the same id
 * share one flag and replace each other's notification.
 */
package com.allevan.android.goevent.goframework.beacons.model.trigger;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.json.JSONObject;

/**
 * What happens when the device enters or leaves a beacon region: a notification (on the Beacon
 * channel) with a title and a message, that opens its link ("internal://..." or a web address)
 * or the app. Unless it repeats, a trigger fires once per install; that it fired is kept in the
 * beacons preferences.
 */
public class GOBeaconTrigger {

    public enum TriggerMode {
        onEnter, onExit
    }

    /**
     * Key of the fired flag and tag of the notification: an id of welcome gives
     * trigger_fired_welcome.
     */
    private static final String FIRED_KEY_FORMAT = "trigger_fired_%s";

    private final String id;
    private final TriggerMode mode;
    private final String title;
    private final String message;
    private final String link;
    private final boolean repeat;

    public GOBeaconTrigger(String id, TriggerMode mode, String title, String message, String link, boolean repeat) {
        this.id = id;
        this.mode = mode;
        this.title = title;
        this.message = message;
        this.link = link;
        this.repeat = repeat;
    }

    /**
     * From {"id", "mode" ("onEnter" or "onExit"), "title", "message", "link", "repeat"}.
     */
    public static GOBeaconTrigger fromJson(JSONObject json) {
        // A missing id becomes an empty string and a missing mode becomes onEnter. An unknown mode
        // makes valueOf throw IllegalArgumentException. A missing title, message or link stays
        // null.
        return new GOBeaconTrigger(
                json.optString("id"),
                TriggerMode.valueOf(json.optString("mode", TriggerMode.onEnter.name())),
                json.optString("title", null),
                json.optString("message", null),
                json.optString("link", null),
                json.optBoolean("repeat", false));
    }

    public String getId() {
        return id;
    }

    private String firedKey() {
        return String.format(FIRED_KEY_FORMAT, id);
    }

    public boolean shouldRespondOnEnterExit(TriggerMode triggerMode, Context context) {
        // True only when the event matches the mode and the trigger either repeats or has not
        // fired yet according to the beacons preferences.
        return triggerMode == mode
                && (repeat || !new SecureSharedPreferences(GOUtils.BEACON_PREFS, context).getBoolean(firedKey(), false));
    }

    public void fire(Context context) {
        // The trigger is marked fired before the notification is built, so a failure further down
        // still keeps a one-shot trigger from firing again.
        new SecureSharedPreferences(GOUtils.BEACON_PREFS, context).edit().putBoolean(firedKey(), true).apply();

        Intent intent = null;
        if (!TextUtils.isEmpty(link)) {
            // An internal link opens in the app only when GOInternalUrlHelper reports it
            // available. Otherwise, like any other link, it goes through
            // GOIntentHelper.getUrlIntent.
            intent = link.startsWith("internal://") && GOInternalUrlHelper.isAvailable(context, link)
                    ? GOInternalUrlHelper.getIntent(context, link)
                    : GOIntentHelper.getUrlIntent(context, link);
        }
        // With no link, or no intent for it, the notification falls back to launching the app.
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // The activity is launched from a notification, outside any of the app's tasks, which
        // requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Using the id's hash as request code keeps each trigger's PendingIntent apart, and
        // FLAG_UPDATE_CURRENT lets a re-fire replace the same trigger's intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id.hashCode(), intent, flags);

        // The app's launcher icon serves as the small icon, and BigTextStyle shows the whole
        // message when the notification is expanded.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.Channel.Beacon.getChannelId(context))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Tag firedKey with id 0, so a repeating trigger replaces its previous notification
        // instead of adding another.
        NotificationManagerCompat.from(context).notify(firedKey(), 0, builder.build());
    }
}
