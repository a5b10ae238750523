/*
 * Tests the overlay's settings tab by driving MainActivity through OverlayRun, which acts as both
 * the engine and the player. Each test starts the activity with its overlay. Engine calls such as
 * command 200 (select a settings entry by key) and animateOpen are made on a separate thread, and
 * preference rows are tapped and dialog buttons pressed on the main thread. The test then checks
 * the screen's rows and the engine calls that EngineLog counted. The main looper is idled after
 * each step so that posted UI work and the 500 ms animations finish before anything is read.
 */
package com.belrebex.framework.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.util.ArrayMap;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrebex.framework.EngineLog;
import com.belrebex.framework.R;
import com.belrebex.framework.Utilities;
import com.belrebex.framework.layoutComponents.SeekBarPreference;
import com.belrebex.gridautosport_edition_android.MainActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The activity is closed after every test, so the next OverlayRun.start builds a fresh one
     * instead of finding the last test's controller still open.
     */
    @After
    public void stop() {
        OverlayRun.stop();
    }

    /** Opens the settings entry key the way the engine does (command 200). */
    private static MainActivity open(String key) throws Exception {
        MainActivity activity = OverlayRun.start();
        // OverlayRun.engine joins the calling thread for up to 10 s, fails if it is still running,
        // and then idles the main looper, so the chosen screen is showing when open returns.
        OverlayRun.engine(() -> activity.overlay.sendCommand(1, 200, key));
        return activity;
    }

    /** Presses OK on the dialog of a dialog preference. */
    private static void ok(Preference preference) {
        ((AlertDialog) ((DialogPreference) preference).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handling and any work it posts finish before the caller
        // reads rows or closes the overlay.
        OverlayRun.idle();
    }

    private static String summary(MainActivity activity, String key) {
        // OverlayRun.row binds a new row view from the list's adapter, so the summary read here
        // reflects the preference's current state rather than an earlier drawing.
        return ((TextView) OverlayRun.row(activity, key).findViewById(android.R.id.summary)).getText().toString();
    }

    private static List<String> keys(MainActivity activity) {
        List<String> keys = new ArrayList<>();
        // The keys are read from the screen's preferences field in that field's order, so the
        // assertions below check order as well as membership.
        for (Preference preference : OverlayRun.screen(activity).preferences) {
            keys.add(preference.getKey());
        }
        return keys;
    }

    @Test
    public void theListFollowsSetupSettingsAndCommand200SelectsAnEntryByKey() throws Exception {
        MainActivity activity = open("gyro");
        assertTrue(activity.overlay.isOverlayOpened());
        ExpandableListView list = activity.settingsList.listView;
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((ArrayMap) list.getItemAtPosition(i)).get("TITLE"));
        }
        assertEquals(Arrays.asList("General", "Display and Language", "Extra Content", "Internal", "Custom Control Settings",
                "Tilt Controls", "Wheel Touch Controls", "Arrow Touch Controls", "Gamepad Controls", "Throttle Slider",
                "Advanced Gyro Settings"), titles);
        // Command 200 was sent with "gyro", and position 10 is the last of the 11 titles,
        // "Advanced Gyro Settings"; its screen holds just the two gyro keys.
        assertEquals(10, list.getCheckedItemPosition());
        assertEquals(Arrays.asList("GyroSensitivity", "GyroOffset"), keys(activity));
    }

    @Test
    public void theInternalEntryShowsTheGamesSettingsBeforeTheFrameworks() throws Exception {
        assertEquals(Arrays.asList("ShowFPS", "CommandLineText", "LogLevel"), keys(open("internal")));
    }

    @Test
    public void aSwitchChangedOnScreenReachesTheEngineAndShowsWhenReopened() throws Exception {
        MainActivity activity = OverlayRun.start();
        // animateOpen opens the overlay without choosing an entry, so the test then clicks group
        // 5, which is "Tilt Controls" in the list of titles asserted in the first test.
        OverlayRun.engine(() -> activity.overlay.animateOpen(true));
        ExpandableListView list = activity.settingsList.listView;
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, list.getAdapter().getItemId(5));
        OverlayRun.idle();
        boolean before = ((TwoStatePreference) OverlayRun.screen(activity).findPreference("TiltInvert")).isChecked();
        EngineLog engine = new EngineLog();
        OverlayRun.tap(activity, "TiltInvert");
        // Closing the overlay sends the changed value: one call with one key, and the logged int
        // is the inverse of the starting state (for example, if before is true, TiltInvert = 0).
        activity.onBackPressed();
        OverlayRun.idle();
        assertEquals(1, engine.count("nativeSetPreferenceValues(1 keys, 0)"));
        assertEquals(1, engine.count("  pref:TiltInvert = " + (before ? 0 : 1) + " (I)"));
        ((TwoStatePreference) OverlayRun.screen(activity).findPreference("TiltInvert")).setChecked(before);
        OverlayRun.engine(() -> activity.overlay.animateOpen(true));
        assertEquals(!before, ((TwoStatePreference) OverlayRun.screen(activity).findPreference("TiltInvert")).isChecked());
    }

    @Test
    public void aScreenWithoutSettingsClosesAndOpensAgainWithTheOverlay() throws Exception {
        // The early hook adds an entry with no settings before the overlay can show, and command
        // 200 then selects that empty screen.
        MainActivity activity = OverlayRun.start(early -> early.addSettingsEntry(false, "blank", R.string.settings_predefined_general, 0));
        OverlayRun.engine(() -> activity.overlay.sendCommand(1, 200, "blank"));
        activity.onBackPressed();
        OverlayRun.idle();
        OverlayRun.engine(() -> activity.overlay.animateOpen(true));
        assertTrue(activity.overlay.isOverlayOpened());
    }

    @Test
    public void anInternalKeyAsksTheEngineToRefresh() throws Exception {
        MainActivity activity = open("internal");
        // Adding one to the current value (for example, 2 gives 3) makes sure OK always changes
        // LogLevel.
        int level = Integer.parseInt(((EditTextPreference) OverlayRun.screen(activity).findPreference("LogLevel")).getText()) + 1;
        EngineLog engine = new EngineLog();
        EditTextPreference logLevel = (EditTextPreference) OverlayRun.tap(activity, "LogLevel");
        logLevel.getEditText().setText(Integer.toString(level));
        ok(logLevel);
        // Switching to another entry, without closing the overlay, is what sends the change here;
        // the second argument logged is 1, whereas the TiltInvert change logged 0.
        OverlayRun.engine(() -> activity.overlay.sendCommand(1, 200, "tilt"));
        assertEquals(1, engine.count("nativeSetPreferenceValues(1 keys, 1)"));
        assertEquals(1, engine.count("  pref:LogLevel = " + level + " (I)"));
    }

    @Test
    public void theLanguageChoiceIsAppliedAtOnce() throws Exception {
        MainActivity activity = open("general");
        EngineLog engine = new EngineLog();
        Preference language = OverlayRun.tap(activity, "Language");
        // Item 1 of the language list is expected to give French, and the locale is checked while
        // the overlay is still open.
        shadowOf((AlertDialog) ((DialogPreference) language).getDialog()).clickOnItem(1);
        OverlayRun.idle();
        assertEquals(1, engine.count("nativeSetLocale(fr)"));
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aCategoryTheEngineHidesIsLeftOut() throws Exception {
        // The engine's callback is static and private, so it is called by reflection with a null
        // receiver. HideInternalSettings is set to 1 before the activity starts.
        Method set = FeralSettingsScreen.class.getDeclaredMethod("nativeSetPreferenceValues", String[].class, Utilities.VariantData[].class, boolean.class);
        set.setAccessible(true);
        Utilities.VariantData hide = new Utilities.VariantData(0);
        hide.mInt = 1;
        set.invoke(null, new String[] {"HideInternalSettings"}, new Utilities.VariantData[] {hide}, false);
        try {
            MainActivity activity = open("internal");
            assertNull(OverlayRun.screen(activity).findPreference("ShowFPS"));
            assertEquals(Arrays.asList("CommandLineText", "LogLevel"), keys(activity));
        } finally {
            // The hide value is set back to 0 in finally, because it is set on the class and would
            // otherwise carry into later tests even if an assertion fails.
            hide.mInt = 0;
            set.invoke(null, new String[] {"HideInternalSettings"}, new Utilities.VariantData[] {hide}, false);
        }
    }

    @Test
    public void theIntegerSliderSetsAValueInItsRange() throws Exception {
        MainActivity activity = open("arrows");
        EngineLog engine = new EngineLog();
        SeekBarPreference size = (SeekBarPreference) OverlayRun.tap(activity, "ArrowSize");
        // For the 10 to 100 range, the bar's maximum is 100 - 10 = 90, so progress 40 stands for
        // 40 + 10 = 50, as the value text shows.
        assertEquals(90, size.seekBar.getMax());
        size.seekBar.setProgress(40);
        assertEquals("50", size.dialogValueText.getText().toString());
        ok(size);
        assertEquals("(10 - 100)", ((TextView) OverlayRun.row(activity, "ArrowSize").findViewById(R.id.preference_range_text)).getText().toString());
        assertEquals("50", ((TextView) OverlayRun.row(activity, "ArrowSize").findViewById(R.id.preference_value_text)).getText().toString());
        activity.onBackPressed();
        OverlayRun.idle();
        assertEquals(1, engine.count("  pref:ArrowSize = 50 (I)"));
    }

    @Test
    public void aFloatSliderAndANumberFieldShowTheValuesSetInTheirSummaries() throws Exception {
        MainActivity activity = open("tilt");
        SeekBarPreference sensitivity = (SeekBarPreference) OverlayRun.tap(activity, "TiltSensitivity");
        // Choosing 50 when the progress is at 40, and 40 otherwise, guarantees that the slider's
        // value actually changes.
        sensitivity.seekBar.setProgress(sensitivity.seekBar.getProgress() == 40 ? 50 : 40);
        String value = sensitivity.dialogValueText.getText().toString();
        ok(sensitivity);
        assertEquals(value, summary(activity, "TiltSensitivity"));
        OverlayRun.engine(() -> activity.overlay.sendCommand(1, 200, "gyro"));
        EngineLog engine = new EngineLog();
        EditTextPreference offset = (EditTextPreference) OverlayRun.tap(activity, "GyroOffset");
        offset.getEditText().setText("-3");
        ok(offset);
        assertEquals("-3", summary(activity, "GyroOffset"));
        activity.onBackPressed();
        OverlayRun.idle();
        assertEquals(1, engine.count("  pref:GyroOffset = -3 (I)"));
    }

    @Test
    public void buildAndNoticeRowsShowTheEnginesTextAndTheWarningColour() throws Exception {
        MainActivity activity = open("general");
        assertEquals("2.28.5 (engine stand-in)", summary(activity, "BuildInfo"));
        OverlayRun.engine(() -> activity.overlay.sendCommand(1, 200, "dlc"));
        // The DLCNotice row is checked by the colour of its background drawable, which must equal
        // the f_warning colour resolved from the activity.
        ColorDrawable background = (ColorDrawable) OverlayRun.row(activity, "DLCNotice").getBackground();
        assertEquals(activity.getColor(R.color.f_warning), background.getColor());
    }
}
