/*
 * Drives MainActivity's off-screen web view under Robolectric, with WebView shadowed by
 * RecordingWebView so posted messages and visual-state callbacks are captured instead of handled.
 * Each test starts from a fully set-up activity with the view already created. It then calls the
 * activity's methods or the page's "feral" JavaScript interface and checks view settings, sizes,
 * the loaded URL and the lines the engine log gained.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebMessage;
import android.webkit.WebView;

import com.belrebex.gridautosport_edition_android.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

/** Issue 7: the engine's off-screen web view, through the hub's methods and the page's "feral" object. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OffscreenWebViewTest.RecordingWebView.class)
public class OffscreenWebViewTest {
    /** Robolectric's web view, also keeping the messages posted and the visual-state callback it would call. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Holds only the last message's data; each post overwrites it.
         */
        String message;
        WebView.VisualStateCallback visualState;

        @Implementation
        protected void postWebMessage(WebMessage message, Uri targetOrigin) {
            this.message = message.getData();
        }

        @Implementation
        protected void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
            // Kept instead of called, so a test can signal the finished draw itself through
            // onComplete.
            visualState = callback;
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs create, start and resume, so the view is created on a resumed activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.createOffscreenWebView();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    @Test
    public void engineCreatesLoadsMessagesResizesAndDropsTheView() {
        FeralOffscreenWebView view = activity.offscreenWebView;
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getBlockNetworkLoads());
        assertTrue(view.getSettings().getAllowFileAccess());
        // The view starts at 100 by 100 before any resize.
        assertEquals(100, view.width);
        assertEquals(100, view.getLayoutParams().height);
        activity.loadOffscreenWebViewUrl("file:///data/page.html");
        assertEquals("file:///data/page.html", shadowOf(view).getLastLoadedUrl());
        activity.postOffscreenWebViewMessage("{\"race\":1}");
        assertEquals("{\"race\":1}", ((RecordingWebView) Shadow.extract(view)).message);
        // The resize is checked once through the layout params' width and once through the view's
        // height field.
        activity.resizeOffscreenWebView(300, 200);
        assertEquals(300, view.getLayoutParams().width);
        assertEquals(200, view.height);
        // Releasing clears the activity's reference to the view.
        activity.releaseOffscreenWebView();
        assertNull(activity.offscreenWebView);
    }

    @Test
    public void snapshotReachesTheEngineWithItsRequestId() {
        EngineLog log = new EngineLog();
        activity.resizeOffscreenWebView(64, 48);
        // Request 7 on a 64 by 48 view. onComplete(0) then marks the draw as done, and the logged
        // line carries 64x48 and the 7 from the snapshot call, not the 0 the callback received.
        activity.snapshotOffscreenWebView(7);
        ((RecordingWebView) Shadow.extract(activity.offscreenWebView)).visualState.onComplete(0);
        assertEquals(1, log.count("onCaptureDraw(64x48 ARGB_8888, 7)"));
    }

    @Test
    public void pageCallsReachTheEngineAndItsAnswersComeBack() {
        EngineLog log = new EngineLog();
        // The object the page sees as feral, taken from the interfaces registered on the shadow.
        FeralOffscreenWebView.WebViewInterface feral = (FeralOffscreenWebView.WebViewInterface) shadowOf(activity.offscreenWebView).getJavascriptInterface("feral");
        assertEquals("success", feral.resetPropertyList());
        assertEquals("success", feral.registerProperty("hud", "Speed units", "speedUnits"));
        assertEquals("success", feral.setPropertyValue("hud", "speedUnits", "kph"));
        assertEquals("kph", feral.getPropertyValue("hud", "speedUnits"));
        // The log was made at the start of the test, so these four calls are all it gained, in
        // call order; getPropertyValue returned kph, the value just set.
        assertEquals(Arrays.asList("nativeResetPropertyList()", "nativeRegisterProperty(hud, Speed units, speedUnits)",
                "nativeSetPropertyValue(hud, speedUnits, kph)", "nativeGetPropertyValue(hud, speedUnits)"), log.lines());
    }
}
