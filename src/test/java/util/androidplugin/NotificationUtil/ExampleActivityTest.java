/*
 * Starts the example activity fully under Robolectric and checks what its onCreate leaves behind.
 * It expects a channel group named "Game" under id "1", channel "100" inside that group, and
 * exactly one scheduled alarm.
 */
package util.androidplugin.NotificationUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.androidplugin.example.ExampleActivity;

/** Starts the example host, as Unity starts its player activity. */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Test
    public void startLeavesGroupChannelAndAlarm() {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Game", nm.getNotificationChannelGroup("1").getName());
        assertEquals("1", nm.getNotificationChannel("100").getGroup());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The one alarm comes from the 60-second delay passed to register; a zero delay would post
        // at once and schedule nothing.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
    }
}
