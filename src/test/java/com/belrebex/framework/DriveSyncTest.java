/*
 * Runs MainActivity under Robolectric against a LocalDriveServer kept in a temporary folder. The
 * test checks local backup archives, Drive upload and restore, merging of duplicates, conflict
 * prompts, cancelling and error handling. Helpers act out installs and restarts by rebuilding the
 * activity, press dialog buttons by fragment tag, and wait by polling while idling the main
 * looper, because the code under test runs on a Drive executor and posts its results back. Most
 * tests opt in first, then trigger a pass and check files in the app's internal and external
 * directories along with the server's stored items and request log.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.gridautosport_edition_android.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpResponseException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.drive.DriveFolder;
import app.drive.DriveRequest;
import app.drive.DriveService;
import app.drive.SyncStatus;

import localdrive.LocalDriveServer;

/** Save backup and Drive sync, each install against one local Drive server. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
    /**
     * Gives each test a fresh directory, and the server is built on a subfolder of it, so no Drive
     * state outlives a test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    LocalDriveServer server;
    /**
     * Null until newInstall runs; stopServer closes it only when it is set.
     */
    ActivityController<MainActivity> controller;
    /**
     * Replaced by newInstall and restart, and the helpers read the current value, so the paths
     * they build belong to that activity.
     */
    MainActivity activity;

    @Before
    public void startServer() throws IOException {
        // A new server folder per test, so items added in one test never show up in another.
        server = new LocalDriveServer(tmp.newFolder("drive"));
        // Published as a system property for code that reads drive.rootUrl; stopServer clears it
        // again.
        System.setProperty("drive.rootUrl", server.rootUrl());
    }

    @After
    public void stopServer() {
        // Cleared so no later test in the same JVM sees the address of a closed server.
        System.clearProperty("drive.rootUrl");
        // Null when a test built no activity, as in the StorageOperation test.
        if (controller != null) controller.close();
        server.close();
    }

    /** A new install: empty app data, signed out, then the start behind the licence check. */
    void newInstall() {
        // On the first call there is no activity yet. Later calls tear the old one down and use it
        // only to find the directories and preferences to clear.
        if (controller != null) {
            controller.pause().stop().destroy();
            wipe(activity.getFilesDir());
            wipe(activity.getExternalFilesDir(null));
            // Uses commit rather than apply, so the cleared preferences are written before the
            // next activity is created.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        }
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        // Signs out, so each install begins without an account and opting in has to grant the
        // Drive scope again.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        start();
    }

    /** The game starts again on the same install. */
    void restart() {
        // Unlike newInstall, files and preferences are kept, so the restarted game sees the
        // earlier saves and etag files.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        start();
    }

    /** Startup resumes after the licence step (19): step 20, then 21 signs in and waits. */
    void start() {
        // Set before start().resume(), which run the startup, so the startup begins from this
        // step.
        activity.startupStep = 2;
        controller.start().resume();
        // Runs what startup posted to the main looper before the caller goes on.
        idle();
    }

    /**
     * Deletes everything under dir but not dir itself. listFiles returns null for a plain file or
     * a missing directory, which ends the recursion. Each child is emptied before its own delete,
     * because a directory that still has contents is not deleted.
     */
    static void wipe(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                wipe(f);
                f.delete();
            }
        }
    }

    /** The player answers yes to the Drive question, and the host grants the access asked for. */
    void optIn() {
        // Runs action 8, then answers the dialog it shows with button 1, result 1. The same dialog
        // takes button 2, result 2 as a no in optInKeepsTheChoice.
        new ActivityAction(activity, 8).run();
        press("FeralCommonDialog", 1, 1);
        // Reports RESULT_OK as if the access request came back granted, which lets the first sync
        // pass go on; awaitPassEnd then waits for it to finish.
        activity.onDrivePermissionResult(Activity.RESULT_OK);
        awaitPassEnd();
    }

    /** Presses a button of the dialog shown with tag, once it is up. */
    void press(String tag, int button, int result) {
        // await idles the looper while it waits, so a dialog posted by earlier work actually gets
        // shown.
        await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        ((FeralCommonDialog) activity.getFragmentManager().findFragmentByTag(tag)).onButtonPressed(button, result);
        // Idles after the press so work the button posts to the main looper runs before the caller
        // checks anything.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) {
        // A 20 s limit, so a wait that never ends fails with "timed out" instead of hanging the
        // run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Each round idles the main looper, where results from background threads arrive, then
            // sleeps 5 ms to give those threads time.
            idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs what was posted by the step that made done true.
        idle();
    }

    void awaitPassEnd() {
        // Returns at once if no pass is running, so call it only after something has started one.
        await(() -> !activity.driveSyncInProgress);
    }

    File external(String path) {
        // Everything the app keeps externally sits under feral_app_support. For example,
        // external("VFS/Storage/profile.sav") is the save that the profiles archive holds.
        return new File(activity.getExternalFilesDir(null), "feral_app_support/" + path);
    }

    File internal(String path) {
        return new File(activity.getFilesDir(), path);
    }

    static void write(File f, String text) throws IOException {
        // Creates any missing parent folders and replaces existing content.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The game saved, and the engine asks for a backup pass. */
    void backup(boolean force) {
        activity.startDriveBackup(force);
    }

    /** Waits until the Drive executor ran what is queued, and what that queued, a few steps deep. */
    void drain() {
        try {
            for (int i = 0; i < 5; i++) {
                // Each get() returns once its no-op has run. Five rounds also cover work that
                // queued more work, up to that depth, as long as tasks run in the order they were
                // submitted.
                activity.driveConfig.storageSession.executor.submit(() -> { }).get();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Idles afterwards so results the executor posted back to the main thread are handled.
        idle();
    }

    static String comment(File zip) throws IOException {
        try (ZipFile z = new ZipFile(zip)) {
            // The archive comment serves as the version tag: tests compare it with the ETAG app
            // property on Drive and with the .etag files.
            return z.getComment();
        }
    }

    static List<String> entries(File zip) throws IOException {
        try (ZipFile z = new ZipFile(zip)) {
            // Sorted, so comparisons do not depend on the order in which entries were written.
            return Collections.list(z.entries()).stream().map(ZipEntry::getName).sorted().collect(Collectors.toList());
        }
    }

    /** A zip holding profile.sav, with the given comment (null: none), as another client made it. */
    static byte[] profiles(String save, String comment) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("profile.sav"));
            out.write(save.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            // Set before the stream closes, since the comment is written into the end record on
            // close. With null, ZipFile.getComment later returns null.
            if (comment != null) out.setComment(comment);
        }
        return bytes.toByteArray();
    }

    @Test
    public void aSaveMadeOnOneInstallComesBackOnAnother() throws IOException {
        // First install: opts in, writes a save and a large replay file, then asks for a normal
        // backup.
        newInstall();
        optIn();
        write(external("VFS/Storage/profile.sav"), "lap 1:32.5");
        // Over 10 MiB: the archive goes up in more than one chunk.
        byte[] replay = new byte[11 << 20];
        new Random(7).nextBytes(replay);
        Files.write(external("VFS/Storage/replay.dat").toPath(), replay);
        backup(false);
        // Waits for the local archive, which is then expected to be on the server exactly once,
        // tagged with its zip comment.
        await(() -> internal("feral_drive/profiles.zip").exists());
        List<LocalDriveServer.Item> saves = server.find("profiles.zip");
        assertEquals(1, saves.size());
        assertEquals(comment(internal("feral_drive/profiles.zip")), saves.get(0).appProperties.get("ETAG"));

        // Second install: empty data, same server. Opting in restores both files and writes the
        // Drive tag into the Storage etag file.
        newInstall();
        assertFalse(external("VFS/Storage/profile.sav").exists());
        optIn();
        assertEquals("lap 1:32.5", read(external("VFS/Storage/profile.sav")));
        assertTrue(Arrays.equals(replay, Files.readAllBytes(external("VFS/Storage/replay.dat").toPath())));
        external("VFS/Storage/replay.dat").delete();
        assertEquals(saves.get(0).appProperties.get("ETAG"), read(external("VFS/.Storage.etag")));
    }

    @Test
    public void localBackupZipsChangedFoldersOnly() throws IOException {
        // No opt-in here, so the backup makes only local archives.
        newInstall();
        write(external("preferences/options.cfg"), "volume=7");
        write(external("VFS/game.dat"), "career 1");
        write(external("VFS/Storage/profile.sav"), "lap 1:32.5");
        backup(false);
        // drain waits until the backup work on the Drive executor has finished.
        drain();
        File prefs = internal("feral_backup/preferences.zip"), vfs = internal("feral_backup/vfs_data.zip");
        assertEquals(Arrays.asList("options.cfg"), entries(prefs));
        // The VFS backup leaves out Storage, which the profiles archive keeps.
        assertEquals(Arrays.asList("game.dat"), entries(vfs));
        assertEquals(Arrays.asList("profile.sav"), entries(internal("feral_drive/profiles.zip")));
        String vfsTag = comment(vfs);
        // Checked as non-empty so that the later inequality shows a new tag, not two empty ones.
        assertFalse(vfsTag.isEmpty());
        assertEquals(comment(prefs), read(external(".preferences.etag")));
        assertEquals(vfsTag, read(external(".VFS.etag")));

        // Only VFS changes in the second pass; the preferences archive's time is kept to show it
        // was not rewritten.
        long prefsTime = prefs.lastModified();
        write(external("VFS/game.dat"), "career 2");
        // Set 5 s past the archive's time so the file is newer than the last VFS backup, however
        // fast the two writes followed each other.
        external("VFS/game.dat").setLastModified(vfs.lastModified() + 5000);
        backup(false);
        drain();
        assertEquals(prefsTime, prefs.lastModified());
        // No temporary archive is left behind for the unchanged folder either.
        assertFalse(internal("feral_backup/preferences.zip.tmp").exists());
        assertFalse(vfsTag.equals(comment(vfs)));
        assertEquals(comment(vfs), read(external(".VFS.etag")));
        // Drive sync is off: nothing went to Drive.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void syncMergesDuplicatesAndRestoresTheNewestCopy() throws IOException {
        newInstall();
        String app = activity.getPackageName();
        // Two installs each made the app folder; copies piled up, more than a page of them.
        LocalDriveServer.Item older = server.add("root", app, null, null);
        server.add(older.id, "profiles.zip", Collections.singletonMap("ETAG", "t0"), profiles("lap 1:40.0", "t0"));
        LocalDriveServer.Item newer = server.add("root", app, null, null);
        // 100 copies tagged t0 to t99 go into the newer folder before the untagged one. With the
        // older folder's copy, that makes 102 copies in all.
        for (int i = 0; i < 100; i++) {
            server.add(newer.id, "profiles.zip", Collections.singletonMap("ETAG", "t" + i), profiles("lap 1:39.0", "t" + i));
        }
        // The newest copy was put there by hand: no appProperties, no zip comment.
        LocalDriveServer.Item newest = server.add(newer.id, "profiles.zip", null, profiles("lap 1:31.0", null));
        optIn();
        drain();
        // Afterwards only the newer folder remains, holding only the newest copy, and that copy's
        // content is restored.
        assertEquals(Arrays.asList(newer.id), server.find(app).stream().map(i -> i.id).collect(Collectors.toList()));
        assertEquals(Arrays.asList(newest.id), server.find("profiles.zip").stream().map(i -> i.id).collect(Collectors.toList()));
        assertEquals("lap 1:31.0", read(external("VFS/Storage/profile.sav")));
        // Exactly one request is made to a single file's path, which fits downloading only the
        // newest copy and no other duplicate.
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("GET /drive/v3/files/")).count());
    }

    @Test
    public void syncKeepsADuplicateWhoseFilesDidNotMove() throws IOException {
        newInstall();
        String app = activity.getPackageName();
        LocalDriveServer.Item older = server.add("root", app, null, null);
        server.add(older.id, "profiles.zip", Collections.singletonMap("ETAG", "t0"), profiles("lap 1:40.0", "t0"));
        server.add("root", app, null, null);
        // The move out of the older folder fails.
        server.failOn = "PATCH";
        optIn();
        drain();
        // With the move failing, the older folder is kept rather than deleted while its file is
        // still inside.
        assertEquals(2, server.find(app).size());
        // The save is still parented by the older folder alone.
        assertEquals(Arrays.asList(older.id), server.find("profiles.zip").get(0).parents);
    }

    @Test
    public void aDeletedFileLeavesTheFolderCache() throws IOException {
        newInstall();
        optIn();
        // storageClient is the app's folder, made by the pass that optIn waited for.
        DriveFolder folder = activity.driveConfig.storageClient;
        // Put there by hand, with no save type; the query asks by name alone.
        server.add(folder.folderId, "notes.zip", null, profiles("lap 1:31.0", null));
        Task found = folder.queryFiles("", "notes.zip");
        await(found::isComplete);
        // The result is a list of DriveRequest; deleting the first one removes it from the server.
        Task deleted = ((DriveRequest) ((List) found.getResult()).get(0)).delete();
        await(deleted::isComplete);
        assertTrue(server.find("notes.zip").isEmpty());
        // A second query by the same name must come back empty, so the folder did not answer from
        // an entry for the deleted file.
        Task again = folder.queryFiles("", "notes.zip");
        await(again::isComplete);
        assertEquals(Collections.emptyList(), again.getResult());
    }

    @Test
    public void aFinishedTaskTakesOneContinuationAfterAnother() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // Built with a raw Callable; run() is called before any continuation is attached.
            StorageOperation listing = new StorageOperation(executor, (Callable) () -> "listed", 0);
            listing.run();
            listing.continueWith(t -> 1);
            // Both continuations hang off listing itself, so the second sees "listed" rather than
            // the 1 from the first, which gives "listed again".
            Task second = listing.continueWith(t -> t.getResult() + " again");
            await(second::isComplete);
            assertEquals("listed again", second.getResult());
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void conflictPromptEndsThePassAsChosen() throws IOException {
        newInstall();
        optIn();
        write(external("VFS/Storage/profile.sav"), "lap 1:32.5");
        backup(false);
        await(() -> internal("feral_drive/profiles.zip").exists());
        // Another install uploads a newer save while this game is closed.
        LocalDriveServer.Item save = server.find("profiles.zip").get(0);
        // replace gives the same Drive file new content and the ETAG "other", so the local and
        // Drive tags now differ.
        server.replace(save, Collections.singletonMap("ETAG", "other"), profiles("lap 1:30.0", "other"));
        // The restart keeps the local save and its tag.
        restart();

        // The forced sync shows the conflict dialog. Button 2 with result 2 keeps the local save,
        // and the progress dialog is gone when the pass ends.
        activity.startDriveSync(true);
        press("FeralCommonDialog", 2, 2);
        awaitPassEnd();
        assertEquals("lap 1:32.5", read(external("VFS/Storage/profile.sav")));
        assertTrue(activity.progressDialog == null);

        // Asked again, button 1 with result 1 takes the Drive copy, and the Storage etag file
        // takes the Drive tag.
        activity.startDriveSync(true);
        press("FeralCommonDialog", 1, 1);
        awaitPassEnd();
        assertEquals("lap 1:30.0", read(external("VFS/Storage/profile.sav")));
        assertEquals("other", read(external("VFS/.Storage.etag")));
    }

    @Test
    public void cancelStopsThePass() throws IOException {
        newInstall();
        optIn();
        // A second save in the app folder gives the pass something to download.
        server.add(server.find(activity.getPackageName()).get(0).id, "profiles.zip", Collections.singletonMap("ETAG", "t1"), profiles("lap 1:30.0", "t1"));
        // The latch is counted down in finally, so anything waiting on the gate is released even
        // when an assertion fails.
        server.gate = new CountDownLatch(1);
        try {
            int before = server.requests.size();
            activity.startDriveSync(true);
            // Waits until the pass has sent at least one request, so the cancel lands in the
            // middle of the pass.
            await(() -> server.requests.size() > before);
            // Button 2 with result 1 on the progress dialog cancels. The flag and the dialog are
            // cleared at once, while the gated request is still held.
            press("FeralProgressDialog", 2, 1);
            assertFalse(activity.driveSyncInProgress);
            assertTrue(activity.progressDialog == null);
        } finally {
            server.gate.countDown();
        }
        // After the release, waits for the file download to be seen, then drains the executor so
        // any late result would already have been applied.
        await(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /drive/v3/files/")));
        drain();
        // The save that came down is not put in place.
        assertFalse(external("VFS/Storage/profile.sav").exists());
    }

    @Test
    public void optInKeepsTheChoice() {
        // Made before either install, so the counts below cover both startups.
        EngineLog engine = new EngineLog();
        newInstall();
        new ActivityAction(activity, 8).run();
        // The no answer: button 2, result 2.
        press("FeralCommonDialog", 2, 2);
        assertFalse(activity.getPreferences().getBoolean("UseDriveSaveSync", true));
        // Startup still completes once when the choice is refused.
        assertEquals(1, engine.count("nativeStartupComplete()"));
        drain();
        assertTrue(server.requests.isEmpty());

        newInstall();
        optIn();
        assertTrue(activity.getPreferences().getBoolean("UseDriveSaveSync", false));
        assertTrue(GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(activity), new Scope("https://www.googleapis.com/auth/drive.file")));
        // Two startup completions in total, one for each install.
        assertEquals(2, engine.count("nativeStartupComplete()"));
        // The pass that followed made the app's folder.
        assertEquals(1, server.find(activity.getPackageName()).size());
    }

    @Test
    public void driveErrorsEndThePassWithoutALoop() throws IOException {
        // An HTTP 503 maps to ServerError.
        assertEquals(SyncStatus.ServerError, DriveService.toStatus(new HttpResponseException.Builder(503, null, new HttpHeaders()).build()));

        // The server is told to fail with 503 before the pass starts.
        server.failWith = 503;
        newInstall();
        optIn();
        write(external("VFS/Storage/profile.sav"), "lap 1:32.5");
        backup(false);
        // Two requests are sent, and after a drain the count is still two: the failures ended the
        // pass instead of retrying in a loop.
        await(() -> server.requests.size() == 2);
        drain();
        assertEquals(2, server.requests.size());
        // The new archive waits for a later upload.
        assertTrue(internal("feral_drive/profiles.zip.tmp").exists());
        assertFalse(internal("feral_drive/profiles.zip").exists());
    }
}
