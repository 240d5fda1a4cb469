/*
 * Tests of the CoreService poller, driven only by Robolectric's clocks. startPollingToAlarmAt sets
 * the default zone to UTC and sets the system clock so that the service's first alarm falls at a
 * chosen time of day. Each test then advances the main looper in 15-minute steps and watches the
 * notify id and the notifications that were posted. stopPolling destroys the service and restores
 * the zone, so every test starts from the same state. A separate test sends the boot broadcast and
 * checks the Config.IS_PUSHING branch.
 */
package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Instant;
import java.util.TimeZone;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.broadcast.BootReceiver;
import net.valvato.framework.service.CoreService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

public class PushTest extends AppTestBase {

    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Stays null in tests that never start polling, which is why stopPolling checks it.
     */
    private ServiceController<CoreService> service;

    /**
     * Starts the polling service so that its first alarm, 15 minutes on, goes off at this UTC time
     * of day. The platform's clock (android.text.format.Time) follows Robolectric's system clock.
     */
    private void startPollingToAlarmAt(String time) {
        // With the zone set to UTC, the time of day written in the string is the local time the
        // service sees.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 900 * 1000 ms is 15 minutes. For "10:00:00" the clock is set to 09:45 UTC, so the alarm
        // one interval later lands exactly at 10:00.
        SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-12T" + time + "Z").toEpochMilli() - 900 * 1000);
        service = Robolectric.buildService(CoreService.class).create();
        // Advancing 15 minutes of looper time runs the first alarm.
        idleFor(900 * 1000);
    }

    @After
    public void stopPolling() {
        if (service != null) {
            service.destroy();
        }
        TimeZone.setDefault(zone);
    }

    private static Notification[] notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().toArray(new Notification[0]);
    }

    private static long nextAlarmIn() {
        // Subtracts the current uptime from the main looper's next scheduled task time, which
        // gives the milliseconds until the next alarm.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void inPollingHoursEachNewNotificationIsPostedAndOpensItsLink() {
        startPollingToAlarmAt("10:00:00");
        // The notify id stored in GlobalDBHelper counts the notifications posted, so it reads 1
        // after the first poll.
        waitFor("first notification", () -> GlobalDBHelper.getInstance().getNotifyId() == 1);
        Notification first = notifications()[0];
        assertEquals("推送：热帖第3篇", first.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The open intent targets MainActivity and carries event 1.
        assertEquals(1, open.getIntExtra("event", 0));

        // Each further 15 minutes of idling runs one more poll.
        idleFor(900 * 1000);
        waitFor("second notification", () -> GlobalDBHelper.getInstance().getNotifyId() == 2);
        idleFor(900 * 1000);
        // The third poll posts nothing. Its end is detected when a new wait of more than 800 s has
        // been scheduled, meaning the next 15-minute alarm is queued.
        waitFor("the poll after the last one", () -> nextAlarmIn() > 800 * 1000);
        assertEquals(2, GlobalDBHelper.getInstance().getNotifyId());
        // Both posts use one notification slot, so only the latest stays shown.
        assertEquals("each notification replaces the one shown", 1, notifications().length);
        assertEquals("推送：文献检索技巧", notifications()[0].extras.getString(Notification.EXTRA_TITLE));
        open = shadowOf(notifications()[0].contentIntent).getSavedIntent();

        // Launching MainActivity with the saved notification intent leads it to start the browser
        // on the thread link.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertEquals("http://forum.example/bbs/viewthread.php?tid=2001", waitForStarted(null).getDataString());
    }

    @Test
    public void outsidePollingHoursTheNextAlarmWaitsUntilEight() {
        startPollingToAlarmAt("22:30:00");
        // From 22:30 to 08:00 the next day is 9.5 hours: 9 * 3600 s plus 1800 s, in milliseconds.
        assertEquals(9 * 3600 * 1000 + 1800 * 1000, nextAlarmIn());
        idleFor(500);
        // The short idle runs nothing scheduled, so no notification has been posted.
        assertEquals(0, GlobalDBHelper.getInstance().getNotifyId());
    }

    @Test
    public void bootWithPushOffStopsTheServiceAndEndsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Checks that the manifest registers a receiver for boot and that each such receiver is a
        // BootReceiver.
        assertTrue(shadowOf(app).hasReceiverForIntent(boot));
        for (android.content.BroadcastReceiver r : shadowOf(app).getReceiversForIntent(boot)) {
            assertTrue(r instanceof BootReceiver);
        }
        Config.IS_PUSHING = true;
        app.sendBroadcast(boot);
        idleFor(10);
        // With pushing on, boot stops no service.
        assertEquals(null, shadowOf(app).getNextStoppedService());

        Config.IS_PUSHING = false;
        app.sendBroadcast(boot);
        idleFor(10);
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The shadow only records the kill. The record is cleared so that later tests don't see
        // it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowProcess.clearKilledProcesses();
    }
}
