/*
 * Checks the overlay's web tab. Showing tab 2 loads the feralnet.html asset, and the page's script
 * reads and writes engine properties through the "feral" JavaScript interface. Engine commands 100
 * to 102 get, set and reload the URL, and both the close button and the page close the overlay.
 * Because Robolectric's WebView runs no script, runPage cuts the script out of the asset and runs
 * it in Rhino next to a minimal document object. Each test starts through OverlayRun and stops it
 * in stop().
 */
package com.belrebex.framework.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.belrebex.framework.EngineLog;
import com.belrebex.framework.R;
import com.belrebex.gridautosport_edition_android.MainActivity;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeralNetTest {
    private static final String PAGE = "file:///android_asset/feralnet.html";

    @After
    public void stop() {
        OverlayRun.stop();
    }

    /** Runs the page's script (Robolectric's WebView runs none) with its "feral" object, over fields that hold a value each. */
    private static String runPage(MainActivity activity, String code) throws Exception {
        String page = new String(activity.getAssets().open("feralnet.html").readAllBytes(), StandardCharsets.UTF_8);
        // Takes the text between the first script tags; 8 is the length of "<script>".
        String script = page.substring(page.indexOf("<script>") + 8, page.indexOf("</script>"));
        Context cx = Context.enter();
        try {
            // Level -1 selects Rhino's interpreter instead of compiling to bytecode.
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            // The object registered on the tab's WebView under "feral" becomes the script's global
            // feral.
            ScriptableObject.putProperty(scope, "feral", Context.javaToJS(shadowOf(activity.webTab.webView).getJavascriptInterface("feral"), scope));
            // getElementById creates each field on first use with an empty value, so the script
            // can read and write any id.
            cx.evaluateString(scope, "var fields = {}; var document = {getElementById: function(id) {"
                    + " return fields[id] || (fields[id] = {value: ''}); }};", "document", 1, null);
            cx.evaluateString(scope, script, "feralnet.html", 1, null);
            // The result of the test code comes back as a string; the finally pairs Context.exit
            // with the enter on this thread.
            return Context.toString(cx.evaluateString(scope, code, "test", 1, null));
        } finally {
            Context.exit();
        }
    }

    @Test
    public void theTabLoadsItsPageWhoseScriptWritesAndReadsEngineProperties() throws Exception {
        MainActivity activity = OverlayRun.start();
        OverlayRun.engine(() -> activity.overlay.showTab(2));
        assertEquals(PAGE, shadowOf(activity.webTab.webView).getLastLoadedUrl());
        EngineLog engine = new EngineLog();
        String name = "Player" + System.nanoTime();
        // The page runs twice, and each load() registers the property and reads it, so both counts
        // below come to 2.
        runPage(activity, "load(); fields['Player/Name'].value = '" + name + "'; save();");
        assertEquals(1, engine.count("nativeSetPropertyValue(Player, Name, " + name + ")"));
        assertEquals(name, runPage(activity, "load(); String(fields['Player/Name'].value)"));
        assertEquals(2, engine.count("nativeGetPropertyValue(Player, Name)"));
        assertEquals(2, engine.count("nativeRegisterProperty(Player, Player name, Name)"));
    }

    @Test
    public void theTabShownAgainLoadsItsPageInTheNewView() throws Exception {
        MainActivity activity = OverlayRun.start();
        OverlayRun.engine(() -> activity.overlay.showTab(2));
        // Switching to tab 1 and closing the overlay leaves tab 2 to be shown again in a new view.
        OverlayRun.engine(() -> activity.overlay.showTab(1));
        OverlayRun.engine(() -> activity.overlay.animateOpen(false));
        OverlayRun.engine(() -> activity.overlay.showTab(2));
        // The view is looked up in the fragment's current tree rather than through the webTab
        // field.
        WebView shown = activity.webTab.getView().findViewById(R.id.web_view);
        assertEquals(PAGE, shadowOf(shown).getLastLoadedUrl());
    }

    @Test
    public void commandsGetSetAndReloadTheUrl() throws Exception {
        MainActivity activity = OverlayRun.start();
        FeralOverlay overlay = activity.overlay;
        OverlayRun.engine(() -> overlay.showTab(2));
        // Command 100 returns the current URL, 101 loads a new one, and 102 reloads, each on tab
        // 2.
        assertEquals(PAGE, overlay.sendCommand(2, 100, null));
        overlay.sendCommand(2, 101, PAGE + "?tab=2");
        // Set and reload go through the main looper, so it is drained before checking.
        OverlayRun.idle();
        assertEquals(PAGE + "?tab=2", shadowOf(activity.webTab.webView).getLastLoadedUrl());
        overlay.sendCommand(2, 102, null);
        OverlayRun.idle();
        assertEquals(1, shadowOf(activity.webTab.webView).getReloadInvocations());
    }

    @Test
    public void theCloseButtonAndThePageCloseTheOverlay() throws Exception {
        MainActivity activity = OverlayRun.start();
        FeralOverlay overlay = activity.overlay;
        OverlayRun.engine(() -> overlay.showTab(2));
        // The tab's own title bar close button closes the overlay.
        activity.webTab.getView().findViewById(R.id.title_bar_close_button).performClick();
        OverlayRun.idle();
        assertFalse(overlay.isOverlayOpened());
        OverlayRun.engine(() -> overlay.animateOpen(true));
        assertTrue(overlay.isOverlayOpened());
        runPage(activity, "closeOverlay()");
        OverlayRun.idle();
        assertFalse(overlay.isOverlayOpened());
    }
}
