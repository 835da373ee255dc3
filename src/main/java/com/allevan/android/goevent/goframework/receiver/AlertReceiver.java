/*
 * Posts a reminder notification when an alert broadcast arrives. Nothing happens when alerts are
 * switched off in GOAlertManager or when the intent carries no data URI. Otherwise the numeric id
 * at the end of the URI goes into a ReminderNotificationPayload, which GONotificationManager posts
 * through a ReminderNotificationBuilder.
 */
package com.allevan.android.goevent.goframework.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;

import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.notification.ReminderNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.ReminderNotificationPayload;
import com.allevan.android.goevent.goframework.provider.ScheduleContract;

import java.util.UUID;

public class AlertReceiver extends BroadcastReceiver {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final long[] vibrationPattern = {0, 600, 400, 600, 400, 600, 400, 600};

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(ScheduleContract.CONTENT_AUTHORITY, "performances/*", 2048);
        uriMatcher.addURI(ScheduleContract.CONTENT_AUTHORITY, "shows/*", 2304);
    }

    // ===========================================================
    // Constructors
    // ===========================================================

    public AlertReceiver() { }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onReceive(Context context, Intent intent) {
        GOAlertManager alertManager = GOAlertManager.from(context);

        // The enabled check runs before the URI is read, so a disabled state never parses
        // anything.
        if (!alertManager.areAlertsEnabled()) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) return;

        // parseId reads the last path segment as a long, so ".../performances/42" gives 42; a
        // non-numeric segment throws NumberFormatException, and the int cast keeps only the low 32
        // bits.
        int id = (int)(ContentUris.parseId(uri));

        GONotificationManager notificationManager =
                (GONotificationManager) GONotificationManager.Companion.getInstance(context);

        // The key is built fresh on every broadcast from a random UUID's hash, so it may be
        // negative, such as "-1234567".
        ReminderNotificationPayload payload =
                new ReminderNotificationPayload(String.valueOf(UUID.randomUUID().hashCode()), id);

        notificationManager.notify(new ReminderNotificationBuilder(payload));
    }

}
