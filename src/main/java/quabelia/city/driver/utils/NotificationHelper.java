/*
 * Builds and posts Android notifications for one channel whose ID and name are fixed at
 * construction. createForegroundNotification returns an ongoing notification for the caller to
 * post. showNotification turns a Firebase RemoteMessage into a posted notification, choosing its
 * sound, an optional downloaded picture and the activity that a tap opens. On Android 8.0 and
 * later both methods first create a high-importance channel, because a notification there needs an
 * existing channel. Only createForegroundNotification sets the NotificationManager field, and
 * cancelNotification depends on it.
 */
package quabelia.city.driver.utils;

import static quabelia.city.driver.utils.Const.NOTIFICATION_CHANNEL_DESC;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import quabelia.city.driver.R;
import quabelia.city.driver.acts.NotificationActivity;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.acts.service.AppointmentsActivity;

import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NotificationHelper extends ContextWrapper {

    private Context mContext;
    private NotificationManager mNotificationManager;
    private String mNotificationChannelId;
    private String mNotificationChannelName;
    private final String TAG = getClass().getSimpleName();

    public NotificationHelper(Context context, String notificationChannelId, String notificationChannelName) {
        super(context);
        this.mContext = context;
        this.mNotificationChannelId = notificationChannelId;
        this.mNotificationChannelName = notificationChannelName;
    }

    /**
     * Returns null when any step throws, because the exception is only printed, so callers must
     * check the result before posting. The notification is ongoing and stays in place after a tap.
     */
    public Notification createForegroundNotification(Intent actionIntent, String title, String detail) {

        Notification notification = null;
        try {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose ID already exists doesn't reset its importance, lights
                // or vibration, so the settings here only take effect the first time this ID is
                // registered.
                NotificationChannel channel = new NotificationChannel(mNotificationChannelId, mNotificationChannelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(NOTIFICATION_CHANNEL_DESC);
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);
                // The pattern means: start at once, vibrate for 1 s, pause for 0.5 s, then vibrate
                // for 1 s.
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});

                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(channel);
                }

            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, mNotificationChannelId);
            notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(detail)
                    .setAutoCancel(false)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentInfo(NOTIFICATION_CHANNEL_DESC);
            // Replaces the launcher icon set just above, because the later call wins.
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            notificationBuilder.setColor(getResources().getColor(R.color.colorAccent));

            // Uses request code 0 without FLAG_UPDATE_CURRENT, so if a matching PendingIntent
            // already exists, that one is reused with its old extras.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, actionIntent, PendingIntent.FLAG_MUTABLE);

            notificationBuilder.setContentIntent(resultPendingIntent);

            notification = notificationBuilder.build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return notification;
    }


    /**
     * Payload data takes priority. If the data map has any entry, title, message, ride_id, tag,
     * order_id and image all come from it and the notification block is ignored; otherwise only
     * title, body and tag come from the notification block. notificationId is both the posted ID
     * and the PendingIntent request code, so reusing an ID replaces the earlier notification.
     */
    public void showNotification(RemoteMessage remoteMessage, int notificationId) {
        Log.e("NotificationHleper", "showNotification");
        String title = "", message = "", rideId = null, orderId = null, imgUrl = null, notificationTag = null;
        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (data.size() > 0) {
            title = data.get("title");
            message = data.get("message");
            rideId = data.get("ride_id");
            notificationTag = data.get("tag");
            orderId = data.get("order_id");
            imgUrl = data.get("image");
        } else {
            title = notification.getTitle();
            message = notification.getBody();
            notificationTag = notification.getTag();
        }
        Uri soundUri;
        if (!TextUtils.isEmpty(data.get("sound"))) {
            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/raw/" + data.get("sound"));
        } else {
            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.notification_sound);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later the channel's sound, not the builder's setSound, decides
            // what plays. A channel's sound can't change once the channel exists, so a different
            // "sound" value in a later message doesn't affect this channel ID.
            NotificationChannel channel = new NotificationChannel(mNotificationChannelId, mNotificationChannelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(NOTIFICATION_CHANNEL_DESC);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            channel.setSound(soundUri, audioAttributes);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), mNotificationChannelId);
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentInfo(NOTIFICATION_CHANNEL_DESC);
        builder.setSmallIcon(R.drawable.notification_icon);

        // The picture is downloaded on the calling thread before posting. If it decodes,
        // BigPictureStyle replaces the BigTextStyle set above, so the expanded view shows the
        // image instead of the full message.
        if (imgUrl != null && !imgUrl.isEmpty()) {
            Bitmap bitmap = getBitmapFromUrl(imgUrl);
            if (bitmap != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
            }
        }

        builder.setColor(getResources().getColor(R.color.colorAccent));
        Intent intent = new Intent(this, NotificationActivity.class);
        // Routing: a non-empty ride_id opens DashboardActivity and wins over order_id. An order_id
        // alone opens AppointmentsActivity. Otherwise NotificationActivity opens.
        if (rideId != null && !rideId.isEmpty()) {
            intent = new Intent(this, DashboardActivity.class);
            intent.putExtra("show_fragment", true);
            intent.putExtra("ride_id", rideId);
            // The broadcast is sent as soon as the message arrives, not when the user taps, so a
            // listening screen can react to the new ride at once. The tag match ignores case.
            if (notificationTag != null && notificationTag.equalsIgnoreCase("newriderequest")) {
                sendBroadcast(new Intent(Const.ReceiverAction.NEW_RIDE).putExtra("ride_id", rideId));
            }
        } else if (orderId != null && !orderId.isEmpty()) {
            intent = new Intent(this, AppointmentsActivity.class);
        }

        // The notification's ID is the request code, so each notification keeps its own
        // PendingIntent and its own extras (FLAG_UPDATE_CURRENT updates only one posted again).
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        builder.setContentIntent(pendingIntent);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Returns null on any exception, and decodeStream also gives null for data it can't decode.
     * The connection is closed in finally either way.
     */
    private Bitmap getBitmapFromUrl(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            Log.e(TAG, "getBitmapFromUrl: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Does nothing unless createForegroundNotification has already run on this instance, because
     * only that method sets mNotificationManager.
     */
    public void cancelNotification(int notificationId) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(notificationId);
        }
    }

    public static class ChannelId {
        public static int LOCATION_ID = 1;
    }

}
