/*
 * Exercises each NotificationSender entry point against Robolectric's notification and alarm
 * services, using an example activity that has not run onCreate yet. Every test begins from an
 * empty notification manager and alarm list. The tests check several things. Channel groups and
 * channels are keyed by decimal-string ids. A zero delay posts at once, while a positive delay
 * schedules one RTC_WAKEUP alarm per id, and firing it posts through a receiver. Cancel drops only
 * that id's pending alarm. The two permission checks follow the app-wide setting and, for a
 * channel, its existence and importance.
 */
package util.androidplugin.NotificationUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import util.androidplugin.example.ExampleActivity;

/** The plug-in's calls, made from the example app as a game script makes them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSenderTest {

    private Activity activity;
    private NotificationManager nm;
    /**
     * Reads notifications by id and toggles the app-wide enabled flag that the permission checks
     * consult.
     */
    private ShadowNotificationManager posted;
    /**
     * Records alarms set through AlarmManager, including each alarm's PendingIntent.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // The host app, attached but not yet started, so it has made no calls of its own.
        activity = Robolectric.buildActivity(ExampleActivity.class).get();
        nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        posted = shadowOf(nm);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Creates group 7 before the channel, so the channel always joins a group that exists; the
     * description is derived from the name to make renames visible.
     */
    private void createChannel(int channelId, String name, boolean vibrate, boolean light, boolean showBadge) {
        NotificationSender.createChannelGroup(activity, 7, "Events");
        NotificationSender.createChannel(activity, 7, channelId, name, name + " description", vibrate, light, showBadge);
    }

    @Test
    public void channelGroupIsStoredUnderDecimalId() {
        NotificationSender.createChannelGroup(activity, 7, "Events");
        // The int group id 7 is stored and looked up as the string "7".
        assertEquals("Events", nm.getNotificationChannelGroup("7").getName());
    }

    @Test
    public void channelTakesGivenSettingsAndRecreationRenamesIt() {
        // The vibrate and light flags differ here, so each assert shows which flag lands where.
        // Importance HIGH, the white light colour and the default notification sound are fixed
        // whatever the flags are.
        createChannel(3, "Gifts", true, false, true);
        NotificationChannel channel = nm.getNotificationChannel("3");
        assertEquals("7", channel.getGroup());
        assertEquals("Gifts description", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        assertFalse(channel.shouldShowLights());
        assertTrue(channel.canShowBadge());
        assertEquals(Color.WHITE, channel.getLightColor());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), channel.getSound());

        // A second call with the same id 3 only needs to change the name and description, so only
        // those two are checked.
        createChannel(3, "Presents", false, true, false);
        channel = nm.getNotificationChannel("3");
        assertEquals("Presents", channel.getName());
        assertEquals("Presents description", channel.getDescription());
    }

    @Test
    public void registerWithoutDelayPostsAtOnce() {
        NotificationSender.register(activity, 5, "Title", "Message", 0);
        // A delay of 0 skips AlarmManager entirely.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Notification notification = posted.getNotification(5);
        // The notification id 5 doubles as its channel id "5".
        assertEquals("5", notification.getChannelId());
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Message", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        int icon = activity.getApplicationInfo().icon;
        // Guards against a vacuous comparison, since an unset icon would be 0.
        assertTrue(icon != 0);
        assertEquals(icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The content intent targets the calling activity's class, so tapping the notification
        // reopens the host.
        assertEquals(ExampleActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void registeredAlarmPostsThroughReceiverAndIsReplacedBySameId() throws Exception {
        long before = System.currentTimeMillis();
        NotificationSender.register(activity, 5, "Old", "Old message", 60);
        // The same id 5 reuses the alarm slot, so the 60-second alarm is replaced rather than
        // added.
        NotificationSender.register(activity, 5, "Title", "Message", 120);
        long after = System.currentTimeMillis();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Timestamps taken before and after the calls bracket the trigger time, and 120 seconds
        // gives the 120_000 ms offset.
        assertTrue(before + 120_000 <= alarm.getTriggerAtMs() && alarm.getTriggerAtMs() <= after + 120_000);
        // Nothing is posted until the alarm fires.
        assertNull(posted.getNotification(5));

        alarm.operation.send();
        // Sending the PendingIntent only queues the broadcast; idling the main looper runs the
        // receiver, which then posts the notification.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = posted.getNotification(5);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Message", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cancelRemovesOnlyThatIdsPendingAlarm() {
        NotificationSender.register(activity, 5, "Title", "Message", 0);
        // Id 5 is now both posted, through the zero delay, and pending, through a 60-second alarm.
        NotificationSender.register(activity, 5, "Title", "Message", 60);
        NotificationSender.register(activity, 6, "Title", "Message", 60);
        NotificationSender.cancel(activity, 5);
        // Id 9 has no alarm, so cancelling it must be a harmless no-op.
        NotificationSender.cancel(activity, 9);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The surviving alarm's PendingIntent request code is the notification id, 6.
        assertEquals(6, shadowOf(alarms.getNextScheduledAlarm().operation).getRequestCode());
        // Cancel leaves an already posted notification in place.
        assertNotNull(posted.getNotification(5));
    }

    @Test
    public void appCheckFollowsWhetherNotificationsAreEnabled() {
        // Notifications are enabled by default in a fresh environment.
        assertTrue(NotificationSender.isNotificationPermitted(activity));
        posted.setNotificationsEnabled(false);
        assertFalse(NotificationSender.isNotificationPermitted(activity));
    }

    @Test
    public void channelCheckNeedsCreatedUnblockedChannelInPermittedApp() {
        createChannel(3, "Gifts", true, true, true);
        assertTrue(NotificationSender.isNotificationPermitted(activity, 3));
        // Channel 4 was never created, so it fails even though the app is allowed.
        assertFalse(NotificationSender.isNotificationPermitted(activity, 4));

        posted.setNotificationsEnabled(false);
        assertFalse(NotificationSender.isNotificationPermitted(activity, 3));

        // The user blocks channel 3 in the system settings; the app stays allowed.
        posted.setNotificationsEnabled(true);
        // This stands in for the user blocking channel 3 by setting its importance to NONE.
        nm.getNotificationChannel("3").setImportance(NotificationManager.IMPORTANCE_NONE);
        assertFalse(NotificationSender.isNotificationPermitted(activity, 3));
    }
}
