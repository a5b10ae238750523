/*
 * Drives MainActivity under Robolectric from creation to the end of its startup chain, and checks
 * each branch by what reaches the engine log, which dialogs show, and which activities or
 * permission requests the activity starts. Every activity comes from build(), which records its
 * controller so that destroy() closes it after the test. start() also waits for the
 * refused-licence dialog, because the licence check answers from another thread. Dialogs are found
 * by walking their view trees for a visible TextView with a given text, and click() presses their
 * buttons, draining the main looper before and after. Tests that begin past the licence set
 * startupStep by hand before resuming, and one test serves an expansion file from a local HTTP
 * server to check the download, ETag reuse and recovery from a cut connection.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrebex.framework.sdl.FeralSDLActivity;
import com.belrebex.gridautosport_edition_android.MainActivity;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.license.ExpansionDownloadTask;
import app.license.LicenseService;
import app.support.GenericHandler;

/** The startup chain, the licence checks and the core data alerts, from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Compared against the permission requests the activity makes: WRITE before an expansion
     * download, READ when the core data file cannot be read.
     */
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    /**
     * Every controller built in a test, so destroy() closes each one even when an assertion fails
     * midway.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    /**
     * Runs before each test; the nanoTime suffix gives each test a fresh external directory name.
     */
    @Before
    public void mountStorage() {
        // Shared storage as a device has it, where the OBB directory lies.
        ShadowEnvironment.addExternalDir("external-" + System.nanoTime());
    }

    @After
    public void destroy() {
        // Closing each controller ends its activity's lifecycle before the next test builds
        // another.
        controllers.forEach(ActivityController::close);
    }

    /**
     * Three activities each reach the refused-licence dialog. Buy opens the store entry and
     * finishes, Quit finishes, and Later leaves the activity running with startup held.
     */
    @Test
    public void refusedLicenceShowsDialogWhoseButtonsAct() {
        // Created before the three starts, so its count covers every native call they make.
        EngineLog engine = new EngineLog();
        MainActivity buy = start();
        click(buy, notLicensed(buy), "Buy");
        Intent store = shadowOf(buy).getNextStartedActivity();
        assertEquals("market://details?id=" + buy.getPackageName(), store.getDataString());
        assertTrue(buy.isFinishing());

        MainActivity quit = start();
        click(quit, notLicensed(quit), "Quit");
        assertTrue(quit.isFinishing());

        // Later leaves the game at the licence step: nothing lets it pass.
        MainActivity later = start();
        click(later, notLicensed(later), "Later");
        assertFalse(later.isFinishing());
        // lastStartupState is static on FeralGameActivity, so it reflects the last activity
        // started. It and that activity's own startupStep both stay at the licence stage.
        assertEquals(3L, FeralGameActivity.lastStartupState);
        assertEquals(2, later.startupStep);
        assertEquals(0, engine.count("nativeStartupComplete()"));
    }

    @Test
    public void licenceErrorOffersRetryThatRestarts() {
        MainActivity activity = start();
        // The checker could not reach the server (LVL error 3): the other dialog, Retry and Quit.
        activity.licenseCallback.applicationError(3);
        // The error dialog shows only after queued main-thread work runs, which waitFor drains.
        waitFor(() -> dialog(activity, "Retry") != null);
        // view() matches any TextView, including buttons, so the button label alone is enough to
        // find this dialog.
        click(activity, "Retry", "Retry");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Exactly these two flags and no others, so the restart replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chainBehindTheLicenceRunsToItsEnd() {
        EngineLog engine = new EngineLog();
        // Stops before resume so that startupStep can be set before the chain runs, which it does
        // on resume.
        ActivityController<MainActivity> controller = build().create().start();
        MainActivity activity = controller.get();
        // Behind the licence: the chain goes on from the step after 19.
        activity.startupStep = 2;
        // The engine asked for a dialog before startup ended: step 20 waits for its answer.
        int asked = activity.showCommonDialog(null, "Engine question", "OK", null, null, null, 0f);
        controller.resume().visible();
        idle();
        // Step 20 found the engine's dialog still open and stopped at 3.
        assertEquals(3, activity.startupStep);
        click(activity, "Engine question", "OK");
        // OK reports the dialog finished with its id, sends no action call, and clears
        // dialogRequestId back to 0.
        assertEquals(1, engine.count("nativeFinishDialog(" + asked + ", 1, 1)"));
        assertEquals(0, engine.count("nativeDialogAction(" + asked + ", 1, 1, 0 args)"));
        assertEquals(0, activity.dialogRequestId);
        // Step 21 signed in; its answer (billing's setPlayerName reports it) asks about Drive saves.
        assertEquals(4, activity.startupStep);
        activity.onSignInChecked(true);
        idle();
        // Signing in is not enough: startup waits for the Drive question to be answered.
        assertEquals(0, engine.count("nativeStartupComplete()"));
        click(activity, activity.getGameString(R.string.drive_sync_question_message), "No");
        // The default passed to getBoolean is true, so false proves that "No" wrote the
        // preference.
        assertFalse(activity.getPreferences().getBoolean("UseDriveSaveSync", true));
        assertTrue(activity.startupDone);
        // Ending startup leaves no bound service.
        assertNull(activity.serviceBinder);
        assertEquals(1, engine.count("nativeStartupComplete()"));
    }

    @Test
    public void returningActivityRunsTheWaitingStepAgain() {
        EngineLog engine = new EngineLog();
        // Same setup as above, but no engine dialog is pending, so the chain runs on to the Drive
        // permission step.
        ActivityController<MainActivity> controller = build().create().start();
        MainActivity activity = controller.get();
        activity.startupStep = 2;
        controller.resume().visible();
        idle();
        assertEquals(4, activity.startupStep);
        // finishPending marks that startup waits on a result from another screen.
        assertTrue(activity.finishPending);
        // The Drive permission screen answers: on resume step 21 runs again and startup ends.
        activity.onActivityResult(1002, Activity.RESULT_OK, null);
        // Pause then resume re-enters the waiting step after the result has been recorded.
        controller.pause().resume();
        idle();
        assertEquals(1, engine.count("nativeStartupComplete()"));
        // Sign-in ran once although step 21 ran twice; the player name reached the hub and the engine.
        assertEquals("Player", activity.playerName);
        assertEquals(1, engine.count("nativeSetPlayerName(Player, 1)"));
    }

    @Test
    public void refusedSignInShowsNoticeThenStartupEnds() {
        EngineLog engine = new EngineLog();
        ActivityController<MainActivity> controller = build().create().start();
        MainActivity activity = controller.get();
        // Starts at the sign-in step, marked as already resumed once.
        activity.startupStep = 3;
        activity.resumedOnce = true;
        controller.resume().visible();
        idle();
        // The interactive sign-in came back refused.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        idle();
        // The refused sign-in holds startup until its notice is acknowledged.
        assertEquals(0, engine.count("nativeStartupComplete()"));
        click(activity, activity.getString(R.string.signin_notice_message), "OK");
        assertEquals(1, engine.count("nativeStartupComplete()"));
    }

    @Test
    public void expansionLicenceRefusedShowsRetryThatAsksAgain() {
        MainActivity activity = start();
        String outside = activity.getGameString(R.string.GameInstalledOutsidePlayStoreMessage);
        // Yes on the outside-Play-Store alert asks for write access with request code 2 and
        // records RequestedWrite.
        click(activity, outside, "Yes");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(WRITE, request.requestedPermissions[0]);
        assertTrue(activity.getPreferences().getBoolean("RequestedWrite", false));
        // Granted on the shadow application as well, so a permission check made after the callback
        // also sees it.
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        String failed = activity.getString(R.string.download_expansions_failed);
        // The refused expansion check answers from another thread, so the test waits for its
        // dialog.
        waitFor(() -> dialog(activity, failed) != null);
        // Kept to check that Retry dismisses it and a new one takes its place.
        Dialog first = dialog(activity, failed);
        // Retry asks the server again, which refuses again.
        click(activity, failed, "Retry");
        waitFor(() -> dialog(activity, failed) != null);
        assertFalse(first.isShowing());
        assertEquals(0, activity.expansionFileCount);
    }

    @Test
    public void allowedExpansionLicenceDownloadsTheFileAndRestarts() throws Exception {
        // Held in one-element arrays so the handler lambda can see changes made later in the test.
        byte[][] body = {"core data v1".getBytes(StandardCharsets.UTF_8)};
        boolean[] cut = {false};
        // The If-None-Match header of each request in order, null when absent; index 0 is the
        // first download.
        List<String> tags = new ArrayList<>();
        // Port 0 lets the system pick a free port, which url reads back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game_core.obb", exchange -> {
            String tag = exchange.getRequestHeaders().getFirst("If-None-Match");
            tags.add(tag);
            // Only the stored tag "v1" gets a 304 while not cutting; anything else gets the
            // current body, tagged "v1".
            if ("\"v1\"".equals(tag) && !cut[0]) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                exchange.getResponseHeaders().set("ETag", "\"v1\"");
                // With HttpServer a length of 0 means chunked transfer, so a cut response can stop
                // partway through with no declared length to fall short of.
                exchange.sendResponseHeaders(200, cut[0] ? 0 : body[0].length);
                exchange.getResponseBody().write(body[0], 0, cut[0] ? body[0].length / 2 : body[0].length);
                if (cut[0]) {
                    // The connection drops halfway through the body.
                    exchange.getResponseBody().flush();
                    throw new IOException("cut");
                }
            }
            exchange.close();
        });
        server.start();
        try {
            // start() first reaches the refused-licence dialog; the allowed answer below is fed in
            // by hand.
            MainActivity activity = start();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game_core.obb";
            // Behind the licence: the answer of an allowed check, as FeralGooglePlayServices.initLicensing
            // sets up its service, run on its own thread as GenericHandler.allow does.
            LicenseService service = new LicenseService();
            service.activity = activity;
            // A policy with one expansion URL, pointing at the local server, and a fixed file
            // name.
            APKExpansionPolicy allowed = new APKExpansionPolicy(activity, null) {
                @Override
                public int getExpansionURLCount() {
                    return 1;
                }

                @Override
                public String getExpansionURL(int index) {
                    return url;
                }

                @Override
                public String getExpansionFileName(int index) {
                    return "game_core.obb";
                }
            };
            Thread thread = new Thread(new ExpansionDownloadTask(new GenericHandler(service, 8, allowed, false), 0));
            thread.start();
            // Waits up to 10 s for the download thread; idle() then runs the work it posted to the
            // main thread.
            thread.join(10000);
            idle();
            File obb = new File(activity.getObbDir(), "game_core.obb");
            assertEquals("core data v1", new String(Files.readAllBytes(obb.toPath()), StandardCharsets.UTF_8));
            assertTrue(activity.googlePlay.obbFound);
            assertEquals(0, activity.expansionFileCount);
            assertNull(activity.progressDialog);
            // A finished download restarts the activity, as the next started activity shows.
            assertTrue(activity.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Fetched again with its stored ETag: the server's 304 leaves the file as it was.
            body[0] = "core data v2".getBytes(StandardCharsets.UTF_8);
            // Request 1 carries tag "v1", so the server answers 304 and the v2 body is never sent.
            activity.downloadUrl(0, url, obb.getPath());
            assertEquals("\"v1\"", tags.get(1));
            assertEquals("core data v1", new String(Files.readAllBytes(obb.toPath()), StandardCharsets.UTF_8));
            // A download cut short keeps no ETag, so the next one fetches the file whole.
            cut[0] = true;
            // Request 2 still carries "v1", but the cut branch sends half of v2 and drops. Request
            // 3 therefore carries no tag (tags.get(3) is null) and receives v2 whole.
            activity.downloadUrl(0, url, obb.getPath());
            cut[0] = false;
            activity.downloadUrl(0, url, obb.getPath());
            assertNull(tags.get(3));
            assertEquals("core data v2", new String(Files.readAllBytes(obb.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void coreDataAlertsButtonsAct() {
        MainActivity activity = start();
        String outside = activity.getGameString(R.string.GameInstalledOutsidePlayStoreMessage);
        // No on the outside-Play-Store alert calls System.exit(2).
        assertEquals(2, exitStatus(() -> click(activity, outside, "No")));

        // The core data file is there but could not be read: Yes asks to read storage.
        activity.runOnUiThread(new AlertDialogTask(activity, 1, 0));
        String unreadable = activity.getGameString(R.string.GameNotPlayStoreMessage);
        click(activity, unreadable, "Yes");
        // Read access uses request code 1, where write access uses 2.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(READ, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(activity.getPreferences().getBoolean("RequestedRead", false));
        // Read access granted: the file is looked for again and found.
        writeObb(activity);
        activity.onRequestPermissionsResult(1, new String[] {READ}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.googlePlay.obbFound);
        activity.runOnUiThread(new AlertDialogTask(activity, 1, 0));
        // With the file now found, No on the same alert exits with 1 rather than 2.
        assertEquals(1, exitStatus(() -> click(activity, unreadable, "No")));

        // Without Play services the only answer is Quit.
        activity.googlePlay = null;
        activity.runOnUiThread(new AlertDialogTask(activity, 2, 0));
        click(activity, activity.getGameString(R.string.GameNotLicensedErrorText), "Quit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleAndSetupReachTheEngine() {
        EngineLog engine = new EngineLog();
        // setup() runs create, start, post-create, resume and visible, so the activity already has
        // focus.
        ActivityController<MainActivity> controller = build().setup();
        MainActivity activity = controller.get();
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        assertEquals(1, engine.count("nativeFocusChanged(0)"));
        assertEquals(1, engine.count("nativeFocusChanged(1)"));
        // The engine reads its environment from the application's SDL_ENV.* meta-data.
        ApplicationInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("SDL_ENV.SDL_HINT_TEST", "7");
        // A key without the SDL_ENV. prefix is ignored, so exactly one nativeSetenv call is
        // logged.
        info.metaData.putString("other", "x");
        assertTrue(FeralSDLActivity.getManifestEnvironmentVariables());
        assertEquals(1, engine.count("nativeSetenv(SDL_HINT_TEST, 7)"));
        assertEquals(1, engine.lines().stream().filter(l -> l.startsWith("nativeSetenv(")).count());
        // While paused the hub holds UI work that waits for a resume.
        boolean[] ran = {false};
        controller.pause();
        // Queued while paused: draining the looper leaves it waiting, and the resume runs it.
        activity.queueOnUiThread(true, () -> ran[0] = true);
        idle();
        assertFalse(ran[0]);
        controller.resume();
        idle();
        assertTrue(ran[0]);
    }

    // ---- helpers ----

    private ActivityController<MainActivity> build() {
        // Only constructs the activity; each caller drives its lifecycle.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controllers.add(controller);
        return controller;
    }

    private MainActivity start() {
        // Runs the full lifecycle, then waits for the licence check, answered from another thread,
        // to show its refusal.
        MainActivity activity = build().setup().get();
        waitFor(() -> dialog(activity, notLicensed(activity)) != null);
        return activity;
    }

    private static String notLicensed(FeralGameActivity activity) {
        return activity.getGameString(R.string.GameNotLicensedErrorText);
    }

    private static void writeObb(Activity activity) {
        try {
            // Any I/O failure fails the test as an AssertionError.
            Files.write(new File(activity.getObbDir(), "game_core.obb").toPath(), new byte[] {1});
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main thread has queued. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (10 s at most) for work of other threads (the licence checks) to reach the main thread. */
    private static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms and drains the looper between checks, so work posted from other
        // threads can land.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The dialogs of activity on screen that show text. */
    private static List<Dialog> dialogs(Activity activity, String text) {
        List<Dialog> found = new ArrayList<>();
        // The shown-dialog list also keeps dismissed dialogs and those of other activities started
        // in the same test, hence the isShowing and owner checks.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && owner(dialog) == activity && view(dialog.getWindow().getDecorView(), text) != null) {
                found.add(dialog);
            }
        }
        return found;
    }

    private static Context owner(Dialog dialog) {
        Context context = dialog.getContext();
        // A dialog's context may be a wrapper around the activity, so wrappers are peeled off
        // until an Activity or a plain context is left.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static Dialog dialog(Activity activity, String text) {
        List<Dialog> found = dialogs(activity, text);
        // The last match is the one shown most recently.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Presses button of the last dialog showing text. */
    private static void click(Activity activity, String text, String button) {
        // Draining first lets pending dialogs appear; draining afterwards runs what the click
        // queued.
        idle();
        Dialog dialog = dialog(activity, text);
        assertNotNull("no dialog: " + text, dialog);
        View view = view(dialog.getWindow().getDecorView(), button);
        // A match on a message TextView that is not a Button fails here.
        assertTrue("no button: " + button, view instanceof Button);
        view.performClick();
        idle();
    }

    private static View view(View view, String text) {
        // A hidden view and everything below it never match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Button extends TextView, so labels match too; the search is depth-first and returns the
        // first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = view(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The status run passes to System.exit (which does not end the test), -1 without one. */
    private static int exitStatus(Runnable run) {
        // Stays -1 if run never calls System.exit.
        int[] status = {-1};
        SecurityManager old = System.getSecurityManager();
        // Allows every check except exit, which records the code and throws to unwind out of run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            run.run();
        } catch (SecurityException e) {
            // System.exit was called.
        } finally {
            // Restored even when run throws something other than the exit exception.
            System.setSecurityManager(old);
        }
        return status[0];
    }
}
