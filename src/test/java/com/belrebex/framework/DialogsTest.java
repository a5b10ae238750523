/*
 * Exercises the dialogs the engine asks MainActivity for. These are common dialogs with buttons,
 * timeouts, countdowns and checkbox components, the progress dialog, custom layouts, keyboard and
 * dialog text input, the rating prompt, and a dialog asked for before the loading overlay is up.
 * Each test builds its own activity through start, which idles the main looper so start-up work
 * runs. Dialogs are then found by id through CommonDialogFragment.getInstance, or by fragment tag,
 * and clicked or edited. The looper is idled again before the engine's answer is checked in
 * EngineLog, or awaited with awaitLine when a background thread sends it.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.belrebex.framework.fragments.BaseDialogFragment;
import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.TextInputDialog;
import com.belrebex.framework.fragments.TextInputDialogFragment;
import com.belrebex.gridautosport_edition_android.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The dialogs the engine asks for, through the hub's methods as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Set by start, or directly by the loading-overlay test, and closed after each test.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void stop() {
        controller.close();
    }

    /**
     * Idles after setup so anything the activity posted during start has run before the test
     * looks.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        return activity;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static FeralCommonDialog dialog(int id) {
        return (FeralCommonDialog) CommonDialogFragment.getInstance(id);
    }

    /**
     * Returns null for a hidden view, so an unused button or an empty field reads as null, for
     * example buttons[2] when only two labels are given.
     */
    private static String text(android.widget.TextView view) {
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Waits for a line that a background thread sends to the engine. */
    private static void awaitLine(EngineLog log, String line) throws InterruptedException {
        // Checks up to 50 times, 100 ms apart (about 5 seconds), then requires exactly one
        // matching line.
        for (int i = 0; i < 50 && log.count(line) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(line, 1, log.count(line));
    }

    @Test
    public void commonDialogAskedInTheBackgroundShowsOnResumeUpdatesAndAnswersTheEngineUnderItsId() throws InterruptedException {
        MainActivity activity = start();
        EngineLog log = new EngineLog();
        // Saving state and stopping puts the activity in the background, as it would be while the
        // game is away.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The engine asks from its own thread while the game is in the background: the dialog waits.
        int[] asked = new int[1];
        // Called off the main thread, showCommonDialog still returns the id while the activity is
        // stopped, even though nothing is shown yet.
        Thread engine = new Thread(() -> asked[0] = activity.showCommonDialog("Race", "Start the race?", "Go", new String[] {"Later"}, new int[] {9}, null, 0f));
        engine.start();
        engine.join();
        int id = asked[0];
        idle();
        assertNull(CommonDialogFragment.getInstance(id));
        // Restarting and resuming shows the waiting dialog under the same id.
        controller.restart().resume();
        idle();
        FeralCommonDialog dialog = dialog(id);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Race", text(dialog.titleView));
        assertEquals("Start the race?", text(dialog.messageView));
        // The default button comes first and the extra labels after it. The third slot stays
        // hidden.
        assertEquals("Go", text(dialog.buttons[0]));
        assertEquals("Later", text(dialog.buttons[1]));
        assertNull(text(dialog.buttons[2]));

        // A null title leaves the old title in place, while the message and footer are replaced.
        activity.setDialogTexts(id, null, "Ready?", "Track: 1");
        // Button number 2 is buttons[1], the first extra button.
        activity.setDialogButtonEnabled(id, 2, false);
        idle();
        assertEquals("Race", text(dialog.titleView));
        assertEquals("Ready?", text(dialog.messageView));
        assertEquals("Track: 1", text(dialog.footerView));
        assertFalse(dialog.buttons[1].isEnabled());
        activity.setDialogButtonEnabled(id, 2, true);
        idle();
        assertTrue(dialog.buttons[1].isEnabled());

        dialog.buttons[1].performClick();
        idle();
        // The extra button reports number 2 and the action value 9 given at creation, with no
        // args. The fragment is then removed and its id no longer resolves.
        assertEquals(1, log.count("nativeDialogAction(" + id + ", 2, 9, 0 args)"));
        assertFalse(dialog.isAdded());
        assertNull(CommonDialogFragment.getInstance(id));
    }

    @Test
    public void commonDialogClosesWithTheEnginesResultAfterATimeoutOrACountdown() throws InterruptedException {
        MainActivity activity = start();
        EngineLog log = new EngineLog();
        int closed = activity.showCommonDialog(null, "Saving", "OK", null, null, null, 0f);
        int timed = activity.showCommonDialog(null, "Connection lost", "OK", null, null, null, 2f);
        int counted = activity.showCommonDialog(null, "Next race", "Start", new String[] {"Quit"}, null, null, 0f);
        idle();
        // hideAlertDialog closes with result 4, which the engine receives in both positions from a
        // background thread, hence awaitLine.
        activity.hideAlertDialog(closed, 4);
        activity.updateDialogCountdown(counted, "Starting in 3", null, 3f, 1);
        idle();
        assertNull(CommonDialogFragment.getInstance(closed));
        awaitLine(log, "nativeDialogAction(" + closed + ", 4, 4, 0 args)");
        assertEquals("Starting in 3", text(dialog(counted).messageView));

        // After 2 seconds the 2-second timeout has closed its dialog with 0, while the 3-second
        // countdown is still showing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(CommonDialogFragment.getInstance(timed));
        awaitLine(log, "nativeDialogAction(" + timed + ", 0, 0, 0 args)");
        assertTrue(dialog(counted).getDialog().isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, log.count("nativeDialogAction(" + counted + ", 1, 1, 0 args)"));
        assertNull(CommonDialogFragment.getInstance(counted));

        // A dialog still up when the game closes goes with it.
        int left = activity.showCommonDialog(null, "Saving", "OK", null, null, null, 0f);
        idle();
        // Closing the activity removes a dialog that is still open.
        controller.close();
        idle();
        assertNull(CommonDialogFragment.getInstance(left));
    }

    @Test
    public void checkboxComponentsReachTheEngineWithTheAnswer() {
        MainActivity activity = start();
        EngineLog log = new EngineLog();
        FeralCommonDialog.ComponentCheckboxes toggles = new FeralCommonDialog.ComponentCheckboxes();
        toggles.mLabels = new String[] {"Subtitles", "Changes apply on restart"};
        // The row with a null id is not built as a Switch, as the instanceof checks below show.
        toggles.mIDs = new String[] {"subs", null};
        toggles.mValues = new boolean[] {false, false};
        int id = activity.showCommonDialog("Options", null, "OK", null, null, new FeralCommonDialog.Component[] {toggles}, 0f);
        FeralCommonDialog.ComponentCheckboxes table = new FeralCommonDialog.ComponentCheckboxes();
        table.mLabels = new String[] {"Easy", "Hard"};
        table.mIDs = new String[] {"easy", "hard"};
        table.mValues = new boolean[] {false, false};
        // In table mode a tap on a row answers at once, with button -1 and no OK press.
        table.mTableItemsAllowSelection = true;
        int tableId = activity.showCommonDialog("Difficulty", null, null, null, null, new FeralCommonDialog.Component[] {table}, 0f);
        idle();

        ViewGroup rows = (ViewGroup) dialog(id).contentView;
        assertTrue(rows.getChildAt(0) instanceof android.widget.Switch);
        assertFalse(rows.getChildAt(1) instanceof android.widget.Switch);
        // Toggling and then pressing OK writes the new value back into mValues and sends one arg.
        rows.getChildAt(0).performClick();
        dialog(id).buttons[0].performClick();
        idle();
        assertTrue(toggles.mValues[0]);
        assertEquals(1, log.count("nativeDialogAction(" + id + ", 1, 1, 1 args)"));

        ((ViewGroup) dialog(tableId).contentView).getChildAt(1).performClick();
        idle();
        // Tapping Hard sets it and clears Easy, so only one row stays selected.
        assertTrue(table.mValues[1]);
        assertFalse(table.mValues[0]);
        assertEquals(1, log.count("nativeDialogAction(" + tableId + ", -1, 1, 1 args)"));
    }

    @Test
    public void progressDialogShowsUpdatesHidesAndItsCancelReachesTheEngine() {
        MainActivity activity = start();
        EngineLog log = new EngineLog();
        activity.showProgressDialog(0.25f, "Downloading", "Game data", "1 of 4", null, 0);
        idle();
        FeralCommonDialog progress = activity.progressDialog;
        assertTrue(progress.getDialog().isShowing());
        assertEquals("Downloading", text(progress.titleView));
        // Progress is scaled to 1000, so 0.25 gives 250.
        assertEquals(250, progress.progressBar.getProgress());
        assertEquals("1 of 4", text(progress.subtitleView));
        // Null title and message keep the previous texts, and the same fragment is updated rather
        // than replaced.
        activity.showProgressDialog(0.5f, null, null, "2 of 4", null, 0);
        idle();
        assertEquals(progress, activity.progressDialog);
        assertEquals(500, progress.progressBar.getProgress());
        assertEquals("2 of 4", text(progress.subtitleView));
        activity.hideProgressDialog();
        idle();
        assertNull(activity.progressDialog);
        assertFalse(progress.isAdded());

        // A negative value makes the bar indeterminate. The cancel label goes in the second slot
        // and the first stays hidden.
        activity.showProgressDialog(-1f, null, "Syncing", null, "Cancel", 7);
        idle();
        progress = activity.progressDialog;
        assertTrue(progress.progressBar.isIndeterminate());
        assertNull(text(progress.buttons[0]));
        progress.buttons[1].performClick();
        idle();
        // Cancel reports button 2 and the value 7 given at show time, under the dialog's instance
        // id.
        assertEquals(1, log.count("nativeDialogAction(" + progress.instanceId + ", 2, 7, 0 args)"));
    }

    @Test
    public void customDialogReportsItsTaggedButtonAndCloses() {
        MainActivity activity = start();
        EngineLog log = new EngineLog();
        // The layout, engine id 5 and tag "custom" are passed. A view tagged "accept" reports that
        // tag with the id when clicked.
        activity.showCustomDialog(R.layout.dialog_custom_example, 5, false, false, "custom");
        idle();
        DialogFragment custom = (DialogFragment) activity.getFragmentManager().findFragmentByTag("custom");
        assertTrue(custom.getDialog().isShowing());
        custom.getView().findViewWithTag("accept").performClick();
        idle();
        assertEquals(1, log.count("nativeDialogCompleteCustom(5, accept)"));
        assertFalse(custom.isAdded());
    }

    @Test
    public void keyboardInputIsFilteredPassesEachEditAndTouchesToTheEngineAndCompletes() {
        MainActivity activity = start();
        EngineLog log = new EngineLog();
        // Flag 4: capitals; restricted to English, so Cyrillic becomes '_'.
        activity.showTextInput(true, 0, 4, true, null, "ab", 8, "en");
        idle();
        TextInputDialogFragment input = (TextInputDialogFragment) activity.getFragmentManager().findFragmentByTag("TextInput");
        // The initial "ab" is already upper-cased by flag 4 when the dialog shows.
        assertEquals("AB", input.editText.getText().toString());
        // Back from the background, each edit still reaches the engine once.
        controller.pause().stop();
        controller.restart().resume();
        idle();
        // Appending "cЖ" to "AB" gives "ABC_": c is capitalised and the Cyrillic letter becomes
        // '_'.
        input.editText.append("cЖ");
        assertEquals(1, log.count("nativeUpdateTextInput(ab, ABC_, 2, 0, 2)"));
        assertEquals(1, log.lines().stream().filter(l -> l.startsWith("nativeUpdateTextInput(")).count());
        long now = SystemClock.uptimeMillis();
        // A touch on the dialog is forwarded to the engine.
        input.getDialog().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(1, log.count("nativeOnTouchEvent(event)"));
        // Done closes the keyboard and completes with the filtered text and 1.
        input.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(1, log.count("nativeEventKeyboardClosed()"));
        assertEquals(1, log.count("nativeTextInputComplete(ABC_, 1)"));
    }

    @Test
    public void textInputDialogSendsTheTextOnOk() {
        MainActivity activity = start();
        EngineLog log = new EngineLog();
        // Dialog form with 2 as the length argument: setting "123" leaves "12" in the answer sent
        // on OK.
        activity.showTextInput(false, 3, 0, false, "Laps", "5", 2, null);
        idle();
        TextInputDialog input = (TextInputDialog) activity.getFragmentManager().findFragmentByTag("TextInput");
        assertEquals("Laps", text(input.messageView));
        assertEquals("5", input.editText.getText().toString());
        input.editText.setText("123");
        input.buttons[0].performClick();
        idle();
        assertEquals(1, log.count("nativeTextInputComplete(12, 1)"));
    }

    @Test
    public void reviewRateRecordsItAndOpensTheStorePage() {
        MainActivity activity = start();
        activity.askForReview();
        idle();
        String message = activity.getGameString(com.belrebex.gridautosport_edition_android.R.string.review_message);
        FeralCommonDialog review = null;
        // The prompt is found by its message among the common dialog instances still added.
        for (CommonDialogFragment f : CommonDialogFragment.instances.values()) {
            if (message.equals(f.message) && f.isAdded()) {
                review = (FeralCommonDialog) f;
            }
        }
        // The first button stores HasReviewed and starts the store app's page for this package.
        review.buttons[0].performClick();
        idle();
        assertTrue(activity.getPreferences().getBoolean("HasReviewed", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void dialogAskedBeforeTheLoadingOverlayWaitsThenShowsOverIt() {
        // Turns the static queue on and empties it so this test starts from a known state.
        BaseDialogFragment.queueDisabled = false;
        BaseDialogFragment.pendingDialogs.clear();
        // Created and started only, without postCreate or resume, so the dialog cannot show yet.
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        int id = activity.showCommonDialog(null, "Welcome", "OK", null, null, null, 0f);
        idle();
        assertNull(dialog(id));

        // Finishing start-up shows the loading overlay with its splash theme, and the waiting
        // dialog over it in immersive mode.
        controller.postCreate(null).resume().visible();
        idle();
        assertTrue(dialog(id).getDialog().isShowing());
        assertTrue((dialog(id).getDialog().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertTrue(activity.loadingDialog.getDialog().isShowing());
        assertEquals(com.belrebex.gridautosport_edition_android.R.style.appSplashTheme, activity.loadingDialog.theme);
        // Each framework dialog started over the loading overlay hides its logo until it stops.
        int covering = activity.loadingDialog.hideDepth;
        assertTrue(covering > 0);
        assertEquals(View.INVISIBLE, activity.loadingDialog.contentView.getVisibility());
        dialog(id).buttons[0].performClick();
        idle();
        assertEquals(covering - 1, activity.loadingDialog.hideDepth);
        com.belrebex.framework.fragments.OverlayDialogFragment overlay = activity.loadingDialog;
        // Hiding the overlay removes its fragment.
        activity.hideLoadingOverlay();
        idle();
        assertFalse(overlay.isAdded());
    }
}
