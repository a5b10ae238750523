/*
 * Checks how the overlay answers the engine: opening it and closing it with Back, following a drag
 * and settling on one side when the drag ends, and opening on a tab asked for before it showed.
 * Each change in the open state reaches the engine as nativeOverlayUpdated, and overlayUpdates
 * pulls those calls from the engine log in order.
 */
package com.belrebex.framework.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belrebex.framework.EngineLog;
import com.belrebex.framework.R;
import com.belrebex.gridautosport_edition_android.MainActivity;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeralOverlayTest {
    @After
    public void stop() {
        OverlayRun.stop();
    }

    private static Object overlayUpdates(EngineLog engine) {
        // Only the overlay state reports, in the order they were logged.
        return engine.lines().stream().filter(l -> l.startsWith("nativeOverlayUpdated")).collect(Collectors.toList());
    }

    @Test
    public void engineOpensTheOverlayAndTheBackButtonClosesIt() throws Exception {
        MainActivity activity = OverlayRun.start();
        FeralOverlay overlay = activity.overlay;
        EngineLog engine = new EngineLog();
        OverlayRun.engine(() -> overlay.animateOpen(true));
        assertTrue(overlay.isOverlayOpened());
        assertTrue(overlay.getDialog().isShowing());
        // Fully open means no horizontal offset.
        assertEquals(0f, overlay.contentView.getTranslationX(), 0f);
        activity.onBackPressed();
        OverlayRun.idle();
        assertFalse(overlay.isOverlayOpened());
        assertFalse(overlay.getDialog().isShowing());
        assertEquals(Arrays.asList("nativeOverlayUpdated(1)", "nativeOverlayUpdated(0)"), overlayUpdates(engine));
    }

    @Test
    public void engineDragsTheOverlayAndItSettlesOnTheNearerSide() throws Exception {
        MainActivity activity = OverlayRun.start();
        FeralOverlay overlay = activity.overlay;
        float width = overlay.screenWidth;
        EngineLog engine = new EngineLog();
        // A position is how far the overlay is pulled in. For a width of 1000, a position of 250
        // gives a translation of -750, and the dialog shows at once.
        OverlayRun.engine(() -> overlay.animatePosition(width / 4));
        assertTrue(overlay.getDialog().isShowing());
        assertEquals(-width * 3 / 4, overlay.contentView.getTranslationX(), 0.5f);
        // Ending at a quarter of the width closes the overlay; ending at three quarters opens it
        // at offset 0. The log therefore reads 1 when the drag shows it, 0 on closing, and 1 on
        // opening.
        OverlayRun.engine(() -> overlay.animatePositionEnd(width / 4));
        assertFalse(overlay.isOverlayOpened());
        assertFalse(overlay.getDialog().isShowing());
        OverlayRun.engine(() -> overlay.animatePosition(width * 3 / 4));
        OverlayRun.engine(() -> overlay.animatePositionEnd(width * 3 / 4));
        assertTrue(overlay.isOverlayOpened());
        assertEquals(0f, overlay.contentView.getTranslationX(), 0f);
        assertEquals(Arrays.asList("nativeOverlayUpdated(1)", "nativeOverlayUpdated(0)", "nativeOverlayUpdated(1)"), overlayUpdates(engine));
    }

    @Test
    public void aTabAskedForBeforeTheOverlayShowsIsTheOneItOpensOn() {
        // The tab is asked for in a callback that runs before the overlay shows, and the overlay
        // still opens on that web tab.
        MainActivity activity = OverlayRun.start(early -> early.overlay.showTab(2));
        assertTrue(activity.overlay.isOverlayOpened());
        assertSame(activity.webTab, activity.overlay.getChildFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
