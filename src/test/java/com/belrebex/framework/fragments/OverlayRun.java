package com.belrebex.framework.fragments;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrebex.framework.ActivityAction;
import com.belrebex.framework.R;
import com.belrebex.gridautosport_edition_android.MainActivity;

import java.time.Duration;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity with its overlay, as a new user's first start does, and acts as the engine and the player. */
final class OverlayRun {
    private static ActivityController<MainActivity> controller;

    /** The activity, resumed; startup's licence check is not started. Startup's first post lets the queued overlay show. */
    static MainActivity start() {
        return start(activity -> { });
    }

    /** As start(), with a call the engine makes before the overlay can show. */
    static MainActivity start(Consumer<MainActivity> early) {
        BaseDialogFragment.pendingDialogs.clear();
        BaseDialogFragment.queueDisabled = false;
        controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        activity.startupStarted = true;
        controller.start().resume().visible();
        early.accept(activity);
        activity.runOnUiThread(new ActivityAction(activity, 11));
        idle();
        return activity;
    }

    /** Destroys the activity start made. */
    static void stop() {
        if (controller != null) controller.close();
        controller = null;
    }

    /** Runs the main thread past the overlay's 500 ms animations. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A call of the engine, made from the engine's own thread. */
    static void engine(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join(10000);
        assertFalse("engine call still running", thread.isAlive());
        idle();
    }

    /** The settings screen the settings tab shows. */
    static FeralSettingsScreen screen(MainActivity activity) {
        return (FeralSettingsScreen) activity.settingsList.getChildFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** The row the screen shown draws for the preference key, bound anew. */
    static View row(MainActivity activity, String key) {
        return rowAt(screen(activity), key, false);
    }

    /** Taps the row of the preference key on the screen shown; returns that preference. */
    static Preference tap(MainActivity activity, String key) {
        FeralSettingsScreen screen = screen(activity);
        rowAt(screen, key, true);
        idle();
        return screen.findPreference(key);
    }

    private static View rowAt(FeralSettingsScreen screen, String key, boolean click) {
        Preference preference = screen.findPreference(key);
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                View row = adapter.getView(i, null, list);
                if (click) {
                    list.performItemClick(row, i, adapter.getItemId(i));
                }
                return row;
            }
        }
        throw new AssertionError(key + " is not on the screen");
    }
}
