/*
 * A Firebase Cloud Messaging service that turns each incoming message with a notification payload
 * into a system notification on the "push" channel. Tapping the notification opens the URL stored
 * under the data key feral_link, or brings the game's launch activity to the front when there is
 * no link. requestToken asks Firebase for the registration token and leaves the result to
 * TokenCompleteListener, while onNewToken does nothing with refreshed tokens. pushChannel creates
 * the channel when it is missing and returns the NotificationManager.
 */
package com.belrebex.framework.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Keep;

import com.belrebex.framework.R;
import com.google.android.gms.common.annotation.KeepName;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

@KeepName
public class FeralCloudMessagingService extends FirebaseMessagingService
{
    /**
     * Each notification is posted with this same id, so a new message replaces the one still on
     * screen.
     */
    public static final int DEFAULT_ID = 0;

    //----------------------------------------------------------------------------------------------
    public static native void nativeTokenObtained(String a_token);

    @Override
    public final void onNewToken(String token)
    {
    }

    @Keep
    public static void requestToken()
    {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenCompleteListener());
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage)
    {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A data-only message has no notification payload, so it posts nothing.
        if (notification != null)
        {
            String notif_title = notification.getTitle();
            String notif_body = notification.getBody();

            String URLLink = "";
            Map<String, String> data = remoteMessage.getData();
            // URLLink stays empty when the data has no feral_link key.
            for (String key : data.keySet())
            {
                if (key.equals("feral_link"))
                {
                    URLLink = data.get("feral_link");
                }
            }

            Intent intent = new Intent();
            // With no link, a tap brings the game to the front.
            if (!URLLink.isEmpty())
            {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(URLLink));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            else
            {
                intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }

            // On Android 12 and later every PendingIntent needs a mutability flag. This one cannot
            // be changed by the app that receives it.
            PendingIntent pending = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);

            String channel = "push";
            Notification.Builder builder = new Notification.Builder(this, channel);
            // decodeResource returns null when the resource cannot be decoded, and the
            // notification then has no large icon.
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), 2131558405);
            Icon largeIcon;
            if (largeIconBitmap == null)
            {
                largeIcon = null;
            }
            else
            {
                largeIcon = Icon.createWithBitmap(largeIconBitmap);
            }
            builder.setLargeIcon(largeIcon);
            builder.setContentTitle(notif_title);
            builder.setContentText(notif_body);
            // Priority only matters before Android 8. On newer systems the channel's importance
            // applies instead.
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            Notification.BigTextStyle style = new Notification.BigTextStyle();
            style.bigText(notif_body);
            builder.setStyle(style);
            builder.setAutoCancel(true);
            builder.setContentIntent(pending);
            // Android 13 (TIRAMISU) and later use a separate small icon drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                builder.setSmallIcon(R.drawable.push_small_android13);
            }
            else
            {
                builder.setSmallIcon(2131558404);
            }

            // A message may come before the game ever ran, so the channel is made here too.
            pushChannel(this).notify(DEFAULT_ID, builder.build());
        }
    }

    /** The notification manager, with the "push" channel made on first use. */
    public static NotificationManager pushChannel(Context context)
    {
        // getNotificationChannel and the channel-based Notification.Builder constructor used above
        // both need Android 8 or later.
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // A channel that already exists is left as it is.
        if (notificationManager.getNotificationChannel("push") == null)
        {
            notificationManager.createNotificationChannel(new NotificationChannel("push", context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return notificationManager;
    }
}
