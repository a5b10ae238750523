package com.belrebex.framework.firebase;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.core.graphics.drawable.IconCompat;

import com.belrebex.framework.R;
import com.google.android.gms.common.annotation.KeepName;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.belrebex.framework.firebase.TokenCompleteListener;

import java.util.Map;

import u.H_2;
import u.r_2;
import u.t_2;

/**
 * Posts a notification for each message that has a notification payload. Data-only messages are
 * ignored.
 */
@KeepName
public class FeralCloudMessagingService extends FirebaseMessagingService
{
    /**
     * Every notification below is posted with this one id.
     */
    public static final int DEFAULT_ID = 0;

    //----------------------------------------------------------------------------------------------
    public static native void nativeTokenObtained(String a_token);

    @Override
    public final void onNewToken(String token)
    {
    }

    /**
     * The token arrives asynchronously in TokenCompleteListener, not as a return value.
     */
    @Keep
    public static void requestToken()
    {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenCompleteListener());
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage)
    {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null)
        {
            String from = remoteMessage.getFrom();
            String to = remoteMessage.getTo();
            long sentTime = remoteMessage.getSentTime();
            String messageID = remoteMessage.getMessageId();
            String messageType = remoteMessage.getMessageType();

            String notif_title = notification.getTitle();
            String notif_body = notification.getBody();

            String URLLink = "";
            Map<String, String> data = remoteMessage.getData();
            // Only the feral_link entry is used. All other data keys are ignored.
            for (String key : data.keySet())
            {
                String value = data.get(key);
                if (key.equals("feral_link"))
                {
                    URLLink = data.get("feral_link");
                }
            }

            String body_contents = notif_body;

            Intent intent = new Intent();
            // With no link, the intent has no action or data.
            if (!URLLink.isEmpty())
            {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(URLLink));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            // FLAG_IMMUTABLE is required when targeting Android 12 and later.
            PendingIntent pending = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);

            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            String channel = "push";
            t_2 builder = new t_2(this, channel);
            Bitmap drawable = BitmapFactory.decodeResource(getResources(), 2131558405);
            IconCompat largeIcon;
            // If the resource does not decode, no large icon is set.
            if (drawable == null)
            {
                largeIcon = null;
            }
            else
            {
                largeIcon = new IconCompat(1);
                largeIcon.b = drawable;
            }
            builder.h = largeIcon;
            builder.e = t_2.b(notif_title);
            builder.f = t_2.b(body_contents);
            builder.j = 0;
            r_2 style = new r_2();
            style.b = t_2.b(body_contents);
            builder.d(style);
            builder.c(true);
            builder.g = pending;
            // Android 13 (API 33) and later use a separate small icon resource.
            if (Build.VERSION.SDK_INT >= 33)
            {
                builder.s.icon = R.drawable.push_small_android13;
            }
            else
            {
                builder.s.icon = 2131558404;
            }

            H_2 sender = new H_2(this);
            sender.a(DEFAULT_ID, builder.a());
        }
    }
}
