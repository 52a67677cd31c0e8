/*
 * Schedules and posts local notifications for the app, and creates the Android 8+ channel groups
 * and channels they post into. Integer ids are turned into decimal strings to name groups and
 * channels. notification reuses the notification id as its channel id, so on Android 8+
 * createChannel must first have been called with that same number. register either posts at once
 * through notification or sets an AlarmManager broadcast to NotificationReceiver, which calls
 * notification later; cancel removes such an alarm, and the isNotificationPermitted overloads
 * report whether the user blocks notifications.
 */
package util.androidplugin.NotificationUtil;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;

public final class NotificationSender {

    /**
     * Extra keys of the alarm's intent, read back by NotificationReceiver.
     */
    public static final String ARG_NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String ARG_MESSAGE = "MESSAGE";
    public static final String ARG_TITLE = "TITLE";

    /**
     * notification group作成
     *
     * @param activity 呼び出し元のアクティビティ
     * @param groupId  グループID
     * @param name     グループの名前
     */
    public static void createChannelGroup(Activity activity, int groupId, String name) {
        // Channel groups exist only from Android 8 (API 26); on older versions this call does
        // nothing.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            // The group id becomes its decimal string, e.g. 3 becomes "3", the same form
            // createChannel passes to setGroup.
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(String.valueOf(groupId), name);
            NotificationManager nm = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannelGroup(notificationChannelGroup);
        }
    }

    /**
     * notification channel作成
     *
     * @param activity     呼び出し元のアクティビティ
     * @param groupId      グループのID
     * @param channelId    channnel ID
     * @param name         channel の名前
     * @param description  channelの説明
     * @param vibrate      バイブレーション機能
     * @param light        ライトを点灯するための機能
     * @param showBadge    バッジを表示させる機能
     */
    public static void createChannel(Activity activity, int groupId, int channelId, String name, String description, boolean vibrate, boolean light, boolean showBadge) {
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            // High importance lets the notification make sound and appear as a heads-up banner.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationManager nm = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // 古いバージョンの通知チャネルが存在しないかチェック
            NotificationChannel oldChannel = nm.getNotificationChannel(String.valueOf(channelId));
            // A channel's importance, vibration and light settings cannot be changed once it
            // exists, so an existing channel with this id is deleted and created anew with the
            // values passed here.
            if (oldChannel != null) {
                nm.deleteNotificationChannel(String.valueOf(channelId));
            }

            NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(channelId), name, importance);
            notificationChannel.setGroup(String.valueOf(groupId));
            notificationChannel.setDescription(description);
            // ロック画面で通知を表示
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // バイブレーションをつけるか
            notificationChannel.enableVibration(vibrate);
            // 通知時にライトをつけるか
            notificationChannel.enableLights(light);
            // ライトの色は白
            notificationChannel.setLightColor(Color.WHITE);
            // 通知時にBadgeを表示するか
            notificationChannel.setShowBadge(showBadge);
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The default notification sound is set explicitly; the audio attributes argument is
            // left null.
            notificationChannel.setSound(uri, null);
            nm.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * 通知の登録
     *
     * @param activity        呼び出し元のアクティビティ
     * @param notificationId  通知ID
     * @param title          通知のタイトル
     * @param message        通知の詳細メッセージ
     * @param secondsBefore  通知までの残り秒数
     */
    public static void register(Activity activity, int notificationId, String title, String message, int secondsBefore) {
        // A zero or negative delay posts the notification at once, so a time in the past never
        // reaches AlarmManager.
        if (secondsBefore <= 0) {
            notification(notificationId, title, message, activity.getApplicationContext());
            return;
        }
        // The explicit target and these extras give NotificationReceiver everything notification
        // needs when the alarm fires.
        Intent intent = new Intent(activity.getApplicationContext(), NotificationReceiver.class);
        intent.putExtra(ARG_MESSAGE, message);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_NOTIFICATION_ID, notificationId);
        // Trigger time is the wall clock plus the delay, e.g. now 1,000,000 ms and secondsBefore
        // 90 gives 1,090,000 ms; RTC_WAKEUP wakes the device at that time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, secondsBefore);
        // From Android 6 (API 23) setAndAllowWhileIdle lets the alarm fire even in Doze idle mode;
        // older versions use plain set.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // The notification id is the request code, so each id has its own PendingIntent;
            // registering the same id again updates its extras through FLAG_UPDATE_CURRENT, and
            // the new alarm replaces the old one because AlarmManager replaces alarms with an
            // equal PendingIntent.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    PendingIntent.getBroadcast(activity.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    PendingIntent.getBroadcast(activity.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Notification の作成
     *
     * @param notificationId 通知ID
     * @param title          通知のタイトル
     * @param message        メッセージの詳細
     * @param context        コンテキスト
     */
    public static void notification(final int notificationId, final String title, final String message, final Context context) {
        // Tapping the notification opens the app's launch activity; request code 0 is shared by
        // every notification, so all of them use the same PendingIntent.
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        ApplicationInfo appInfo;
        // If the package's own info cannot be found, the error is printed and nothing is posted.
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The app icon serves both as the small status-bar icon and, decoded into a bitmap, as the
        // large icon.
        int largeIconId = appInfo.icon;
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
        Notification.Builder builder;
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            // The channel is the string form of the notification id, so notification 5 posts to
            // channel "5", whose settings then supply sound, vibration and lights.
            builder = new Notification.Builder(context, String.valueOf(notificationId));
        } else {
            // Channels do not exist before Android 8, so the defaults are requested on the
            // notification itself.
            builder = new Notification.Builder(context);
            // vibrate + light + sound
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
        }
        // Auto-cancel removes the notification once tapped; setWhen stamps the time it is posted,
        // not the time it was scheduled.
        Notification notification = builder
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(largeIconId)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces a notification already shown with that id.
        nm.notify(notificationId, notification);
    }

    /**
     * Notificationのキャンセル
     *
     * @param activity       呼び出し元のアクティビティ
     * @param notificationId 通知ID
     */
    public static void cancel(Activity activity, int notificationId) {
        Intent intent = new Intent(activity.getApplicationContext(), NotificationReceiver.class);
        // Intent matching ignores extras, so this bare intent finds the PendingIntent register
        // made for the same id; FLAG_NO_CREATE returns null when there is none, and then nothing
        // is cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager am = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // Only the pending alarm is cancelled; a notification already on screen stays.
            am.cancel(PendingIntent.getBroadcast(activity.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * 展開された通知をOSがブロックしていないか
     *
     * @param activity 呼び出し元のアクティビティ
     * @return true:通知がブロックされていない false: ブロックされている
     */
    public static boolean isNotificationPermitted(Activity activity) {
        // Reports whether notifications are enabled for the whole app in system settings.
        return NotificationManagerCompat.from(activity.getApplicationContext()).areNotificationsEnabled();
    }

    /**
     * 各チャンネルの通知をブロックしていないかチェック
     * 注意：チャンネルの重要度を参考にしている（ユーザーがブロックするとIMPORTANCE_NONEになる）
     *
     * @param activity  呼び出し元のアクティビティ
     * @param channelId チャンネルID
     * @return true:通知がブロックされていない false: ブロックされている
     */
    public static boolean isNotificationPermitted(Activity activity, int channelId) {
        // An app-wide block overrides any channel setting.
        if (!isNotificationPermitted(activity)) {
            return false;
        }
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            NotificationManager nm = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = nm.getNotificationChannel(String.valueOf(channelId));
            // A channel that was never created, or was deleted, counts as blocked.
            if (notificationChannel == null) {
                return false;
            }
            return notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        // Channels do not exist below Android 8, so passing the app-wide check is enough.
        return true;
    }
}
