/*
 * Stand-in for the Unity app's player activity: it calls the plug-in as a game script would.
 */
package util.androidplugin.example;

import android.app.Activity;
import android.os.Bundle;

import util.androidplugin.NotificationUtil.NotificationSender;

public final class ExampleActivity extends Activity {

    public static final int GROUP_ID = 1;
    // On API 26+ a notification is posted under the channel whose id is its notification id.
    public static final int NOTIFICATION_ID = 100;
    public static final int SECONDS_BEFORE = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationSender.createChannelGroup(this, GROUP_ID, "Game");
        NotificationSender.createChannel(this, GROUP_ID, NOTIFICATION_ID, "Stamina", "Stamina is full", true, true, true);
        NotificationSender.register(this, NOTIFICATION_ID, "Stamina", "Your stamina is full again", SECONDS_BEFORE);
    }
}
