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
        // Extra keys must match the ARG_ constants in NotificationSender; a missing id becomes 0.
        NotificationSender.notification(intent.getIntExtra("NOTIFICATION_ID", 0), intent.getStringExtra("TITLE"), intent.getStringExtra("MESSAGE"), context);
    }
}
