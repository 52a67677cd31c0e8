/*
 * Receives the broadcast that NotificationSender.register schedules through AlarmManager and posts
 * the notification at once from the id, title and message extras of the intent.
 */
package util.androidplugin.NotificationUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通知を表示するためのBroadcast Receiver
 */
public final class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id becomes 0.
        NotificationSender.notification(intent.getIntExtra(NotificationSender.ARG_NOTIFICATION_ID, 0), intent.getStringExtra(NotificationSender.ARG_TITLE), intent.getStringExtra(NotificationSender.ARG_MESSAGE), context);
    }
}
