/*
 * Checks that MainActivity's lifecycle reaches the engine. Creating the activity publishes it in
 * ActivityHolder. One full pass through start, resume, pause, stop and destroy must log the
 * version query, resume, pause, quit request and quit exactly once each.
 */
package com.belrebex.gridautosport_edition_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.belrebex.framework.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ActivityHolder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void lifecycleReachesTheEngine() {
        EngineLog engine = new EngineLog();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The version check passed: the activity is published.
        assertSame(controller.get(), ActivityHolder.activity);
        controller.start().resume().pause().stop();
        // Pausing and stopping leave the published activity in place.
        assertSame(controller.get(), ActivityHolder.activity);
        controller.destroy();
        assertEquals(1, engine.count("nativeGetVersion()"));
        assertEquals(1, engine.count("nativeResume()"));
        assertEquals(1, engine.count("nativePause()"));
        assertEquals(1, engine.count("nativeSendQuit()"));
        assertEquals(1, engine.count("nativeQuit()"));
    }
}
