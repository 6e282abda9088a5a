/*
 * Runs the news alarm end to end under Robolectric. MainActivity loads the news from the local
 * server. The test then finds the "StartNewsAlarm" activity intent the app started and hands it
 * back to the activity as a new intent, which schedules a repeating alarm. Firing the alarm's
 * PendingIntent twice checks two things: the first run posts exactly one notification for the new
 * item, and the second run posts none and logs "No new news" instead.
 */
package com.peltera.watchface.mysticspinner.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;


import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsAlarmReceiverTest {


    /**
     * Counts "No new news" messages logged under the NewsNotification tag. The second alarm run
     * posts nothing, so the test knows that run has finished only when this count grows.
     */
    private static int noNewsLogs() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NewsNotification")) {
            count += item.msg.equals("No new news") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void alarmRunNotifiesNewItemOnceThenNothing() throws Exception {
        // The server must be running before the activity is built, because the news tab reads its
        // list from it.
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The tab reads the news (ids up to 4, seen) and asks MainActivity (singleTop) to start the alarm.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final View panel = main.get().findViewById(R.id.news_loadingPanel);
        // Waits for the loading panel to go so that the news read has finished and the alarm
        // request has been issued before the started activities are searched.
        Wait.until(() -> panel.getVisibility() == View.GONE);
        Intent start = shadowOf(app).getNextStartedActivity();
        // Skips any other activity starts queued ahead of the alarm request. If none carries the
        // action, getNextStartedActivity returns null and the loop throws.
        while (!"StartNewsAlarm".equals(start.getAction())) {
            start = shadowOf(app).getNextStartedActivity();
        }
        // Delivering the intent through newIntent hands it to the running activity, which is where
        // the alarm gets scheduled.
        main.newIntent(start);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.interval);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The check's file holds id 5 (7 fields, new) and id 6 (8 fields, dropped by the check).
        alarm.operation.send();
        // The alarm's work is asynchronous, so the test waits for a notification before counting
        // them.
        Wait.until(() -> shadowOf(manager).size() > 0);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New colour themes", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("notificationChannelNews", notification.getChannelId());

        // Clearing the notifications first lets the final size check show that the second run
        // posted nothing.
        manager.cancelAll();
        // Takes a snapshot before the second send so that the wait below catches this run's log
        // message rather than an earlier one.
        final int before = noNewsLogs();
        alarm.operation.send();
        Wait.until(() -> noNewsLogs() > before);
        assertEquals(0, shadowOf(manager).size());
    }
}
