/*
 * Runs the messaging service under Robolectric, feeds it RemoteMessage objects built from bundles,
 * and checks the notifications posted and the activity a tap starts. A notification message
 * carries the title and body keys. A link key makes the tap open a view intent for that link, and
 * a message with no title posts nothing. The token test checks that a token request reaches the
 * engine log.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.belrebex.framework.firebase.FeralCloudMessagingService;
import com.belrebex.gridautosport_edition_android.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push messages through FeralCloudMessagingService, the service the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * Created per test, because JUnit makes a new instance for each test method.
     */
    private final FeralCloudMessagingService service = Robolectric.setupService(FeralCloudMessagingService.class);
    private final NotificationManager manager = service.getSystemService(NotificationManager.class);

    private static RemoteMessage message(String title, String link) {
        Bundle bundle = new Bundle();
        // A null title leaves out both notification keys, which gives a data-only message.
        if (title != null) {
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", "Body of " + title);
        }
        if (link != null) {
            bundle.putString("feral_link", link);
        }
        return new RemoteMessage(bundle);
    }

    private static Intent tap(Notification notification) throws PendingIntent.CanceledException {
        // Sending the content intent records the started activity on the shadow application, and
        // that activity is returned.
        notification.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void notificationOnPushChannelOpensItsLinkOnTap() throws Exception {
        service.onMessageReceived(message("Race day", "https://example.com/event"));
        assertNotNull(manager.getNotificationChannel("push"));
        // The first notification is posted under DEFAULT_ID on the push channel.
        Notification notification = shadowOf(manager).getNotification(FeralCloudMessagingService.DEFAULT_ID);
        assertEquals("push", notification.getChannelId());
        assertEquals("Race day", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent opened = tap(notification);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/event", opened.getDataString());

        // Without a link a tap brings the game up; a data-only message posts nothing.
        service.onMessageReceived(message("News", null));
        // A notification without a link is read at id 0, and tapping it opens MainActivity.
        assertEquals(MainActivity.class.getName(), tap(shadowOf(manager).getNotification(0)).getComponent().getClassName());
        service.onMessageReceived(message(null, "https://example.com/other"));
        // A count of one notification in the manager shows that the data-only message added none.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void requestedTokenReachesTheEngine() {
        // The activity exists before the request and the log is made after it, so only the lines
        // that follow count.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        EngineLog engine = new EngineLog();
        FeralCloudMessagingService.requestToken();
        assertTrue(engine.lines().contains("nativeTokenObtained(local-messaging-token)"));
        // Closed here because the class has no teardown method.
        controller.close();
    }
}
