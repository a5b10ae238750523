/*
 * Shared Robolectric helpers for the billing and sign-in tests: start() brings up MainActivity
 * with billing reset and the player signed out, and await() pumps the main looper until a
 * condition holds. The other helpers read back state: whether billing's request queue is idle, the
 * dialogs' texts and buttons, and the push notifications. The view walk keeps only visible views,
 * so hidden text and buttons never show up in dialog texts or button lookups.
 */
package com.belrebex.framework;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingStandIn;
import com.belrebex.gridautosport_edition_android.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the billing and sign-in tests share: the started game, waiting, and what is on screen. */
final class BillingHost {
    private BillingHost() {
    }

    /** MainActivity started (its startup waits at the refused licence), signed out, billing unpaid. */
    static ActivityController<MainActivity> start() {
        // The reset comes before setup, so owned purchases and the paid state left by an earlier
        // test are gone before the activity starts.
        BillingStandIn.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Signing out after setup makes each test start signed out, whatever sign-in state startup
        // reached.
        controller.get().googlePlay.signOut();
        return controller;
    }

    /** Runs the main looper until the condition holds (billing works on its own thread). */
    static void await(BooleanSupplier condition) {
        // Polls for at most 15 seconds of wall-clock time. Each pass idles the main looper so
        // posted callbacks run, then checks the condition, then sleeps 10 ms so billing's own
        // thread can progress.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
        // Reached only when the condition never held before the deadline.
        fail("timed out");
    }

    /** Nothing queued or running in billing's request queue. */
    static boolean idle(FeralGoogleBillingServices billing) {
        // Under the read lock, the queue and the executing flag are read together and not while
        // billing changes them.
        billing.mTasksMutex.readLock().lock();
        try {
            return billing.mPendingRequests.isEmpty() && !billing.mIsExecutingRequests;
        } finally {
            billing.mTasksMutex.readLock().unlock();
        }
    }

    /** The texts of each dialog on screen, or of each ever shown (buttons as [label]). */
    static List<String> dialogTexts(boolean onScreen) {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // With onScreen false, dismissed dialogs are also collected, so a test can check a
            // dialog that has already closed.
            if (dialog.isShowing() || !onScreen) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    /** The visible button with this label in a dialog on screen. */
    static Button button(String label) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                List<View> views = new ArrayList<>();
                views(dialog.getWindow().getDecorView(), views);
                for (View v : views) {
                    // Matches a visible Button whose text equals label exactly. The first match
                    // across the showing dialogs wins.
                    if (v instanceof Button && v.getVisibility() == View.VISIBLE && label.equals(((Button) v).getText().toString())) {
                        return (Button) v;
                    }
                }
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Titles of the notifications posted on channel "push". */
    static List<String> pushTitles(android.content.Context context) {
        return pushExtras(context, Notification.EXTRA_TITLE);
    }

    static List<String> pushTexts(android.content.Context context) {
        return pushExtras(context, Notification.EXTRA_TEXT);
    }

    private static List<String> pushExtras(android.content.Context context, String extra) {
        List<String> values = new ArrayList<>();
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("push".equals(n.getChannelId())) {
                // String.valueOf gives "null" for a missing extra instead of skipping it, so each
                // list keeps one entry per push notification.
                values.add(String.valueOf(n.extras.getCharSequence(extra)));
            }
        }
        return values;
    }

    private static void collect(View view, List<String> texts) {
        List<View> views = new ArrayList<>();
        views(view, views);
        for (View v : views) {
            // Empty texts are skipped. Button is a TextView subclass, so buttons are caught here
            // and bracketed: a Cancel button gives [Cancel].
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                String text = ((TextView) v).getText().toString();
                texts.add(v instanceof Button ? "[" + text + "]" : text);
            }
        }
    }

    private static void views(View view, List<View> out) {
        // A view that is not visible is dropped together with all its children, even children
        // marked visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
