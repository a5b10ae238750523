/*
 * Keeps app data under the external files directory in step with zip archives in the private files
 * directory and, when a drive session is available, with files in remote storage. syncEntry zips
 * an external copy into a temporary archive when the copy is newer. finishEntry moves that archive
 * into place and records its zip comment in an etag file beside the copy. checkEntries works the
 * other way: it extracts archives whose copy is missing or empty and sets started when an
 * archive's comment differs from the stored etag. Remote work starts from startSync and
 * onStateChanged, which ensure a folder named after the package and then query, download or upload
 * entries through listener callbacks sharing this manager's fields.
 */
package com.belrebex.framework;

import android.util.Pair;

import com.belrebex.framework.fragments.DialogActionListener;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.google.android.gms.tasks.Task;

import app.drive.DriveFolder;
import app.drive.DriveNode;
import app.drive.DriveService;
import app.support.GenericHandler;
import text.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

public final class BackupSyncManager implements DialogActionListener {
    public static final Object LOCK = new Object();

    public final HashMap taskResults;

    /**
     * Entries registered through addEntry. syncEntry, checkEntries and startSync read syncEntries
     * instead, by index or by iteration.
     */
    public final ArrayList entries;
    public final FeralGameActivity activity;
    public final FeralGameActivity appContext;
    public final ArrayList syncEntries;
    public final ArrayList pendingEntries;
    /**
     * Drive session built in the constructor. Its initDrive result decides whether startSync and
     * onStateChanged do remote work, and its executor runs the state changes triggered from
     * dialogs.
     */
    public final DriveService storageSession;

    public final String packageName;
    /**
     * Remote app folder. While it is null, startEntryTask, startSync and uploadEntry first build
     * one through createStorageTask and continue from that task's callback.
     */
    public DriveFolder storageClient;
    /**
     * Set by checkEntries when an existing copy's stored etag differs from its archive's zip
     * comment. It is cleared by onStateChanged and at the start of each check.
     */
    public boolean started;
    /**
     * Written by onStateChanged. checkEntries compares tags in state 0, deletes and re-extracts
     * existing copies in state 1, and leaves existing copies alone in any other state. A tag
     * mismatch found without notify moves it to 2.
     */
    public int state;

    public boolean backupPending;
    /**
     * Once true, later calls to onStateChanged do not start another sync and go straight to
     * finishDriveSync. It is also passed as checkEntries' notify flag when the state becomes 1.
     */
    public boolean syncRunning;
    /**
     * Read at the start of checkEntries; volatile, so a value written on another thread is seen
     * there.
     */
    public volatile boolean cancelled;
    /**
     * Only ever ORed with true here: checkEntries sets it once any entry has a usable archive.
     */
    public boolean changedAny;

    /**
     * activity supplies the paths, the package name and UI-thread queueing, while appContext
     * receives the finishDriveSync calls.
     */
    public BackupSyncManager(FeralGameActivity activity, FeralGameActivity context) {
        this.entries = new ArrayList(2);
        this.syncEntries = new ArrayList(2);
        this.pendingEntries = new ArrayList(2);
        this.taskResults = new HashMap(2);

        this.activity = activity;
        this.appContext = context;
        this.storageClient = null;
        this.storageSession = new DriveService(activity, false);
        this.started = false;
        this.state = 0;

        this.packageName = activity.getPackageName();

        // This is the folder that addEntry's archive paths start with. mkdirs returns false
        // without error when it already exists, and the result is ignored.
        File backupFolder = new File(activity.getFilesDir(), "feral_backup");
        backupFolder.mkdirs();
    }

    /**
     * Returns the etag path given by Utilities.etagFileOf, first moving a legacy "<name>.etag"
     * sibling over to it. For example, target Saves has legacy file Saves.etag. The legacy file is
     * renamed only when the new file does not exist yet, and it is deleted if that rename fails.
     * When both files exist, the legacy file is left in place. Exceptions are printed and the new
     * path is still returned.
     */
    public static File resolveEtagFile(File target) {
        File legacy = new File(target.getParentFile(), target.getName() + ".etag");
        File result = Utilities.etagFileOf(target);

        if (legacy.isFile()) {
            try {
                if (!result.exists() && !legacy.renameTo(result)) {
                    legacy.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public boolean onDialogAction(FeralCommonDialog dialog, int which, int type, Object[] args) {
        // The dialog's type is handed to a BackgroundRunner so the work runs off this callback.
        StateChangeRunnable stateChange = new StateChangeRunnable(this, type);
        new BackgroundRunner(this.storageSession.executor).execute(stateChange);
        return false;
    }

    /**
     * Registers an entry with a null source, so syncEntry never uploads it and checkEntries
     * handles it even when notify is false. Example: addEntry("saves", "Saves", true, f) gives
     * archive path "feral_backup/saves.zip" and external path "feral_app_support/Saves".
     */
    public void addEntry(String path, String external, boolean mirrorDirectory, FileFilter filter) {
        FileSyncEntry entry = new FileSyncEntry(StringUtil.concat("feral_backup/", path, ".zip"), "feral_app_support/".concat(external), mirrorDirectory, filter, null);
        this.entries.add(entry);
    }

    /**
     * Zips an entry's external copy into "<archive>.tmp" when it is newer than the archive.
     * Storage-backed entries with driveConnected set then go to uploadEntry, and the rest go to
     * finishEntry.
     */
    public void syncEntry(int index, boolean driveConnected, boolean forceUpload) {
        FileSyncEntry entry = (FileSyncEntry) this.syncEntries.get(index);
        // The external path is resolved against getExternalFilesDir(null). A missing copy ends the
        // call with nothing zipped, uploaded or recorded.
        File external = new File(this.activity.getExternalFilesDir(null), entry.externalPath);

        if(!external.exists()) {
            return;
        }

        String[] collectedEntries = null;
        long lastModifiedRecursive = 0;

        if (external.isDirectory()) {
            ArrayList<String> list = new ArrayList<String>();
            String[] names = external.list();

            if (names != null) {
                String rootPath = external.getAbsolutePath();
                // Breadth-first walk. collectEntries queues the children together with their
                // relative names, and each subdirectory is expanded using its own relative name
                // plus "/" as prefix. A file inside folder a is therefore collected under a name
                // starting with "a/".
                ArrayDeque<Pair<String, File>> entryQueue = new ArrayDeque<>();
                FileFilter fileFilter = entry.fileFilter;
                Utilities.Files.collectEntries(entryQueue, external, "", names, fileFilter);

                while (!entryQueue.isEmpty()) {
                    Pair<String, File> current = entryQueue.remove();

                    // Hidden files are skipped, and so are hidden directories, whose contents are
                    // never walked.
                    if (current.second.isHidden()) {
                        continue;
                    }

                    if (current.second.isDirectory()) {
                        String child = StringUtil.concat(new StringBuilder(), current.first, "/");

                        Utilities.Files.collectEntries(entryQueue, external, child, current.second.list(), fileFilter);
                    } else {
                        list.add("" + current.first);
                    }
                }
            }

            // An empty or fully hidden tree leaves collectedEntries null, so nothing is zipped and
            // neither uploadEntry nor finishEntry runs.
            if (list.size() > 0)
            {
                collectedEntries = list.toArray(new String[0]);
            }

            lastModifiedRecursive = Utilities.Files.latestModificationTime(external);
        } else {
            // A single file is listed by absolute path, and zipFiles then gets null as its base
            // directory.
            collectedEntries = new String[] { external.getAbsolutePath() };
            lastModifiedRecursive = external.lastModified();
        }

        if (collectedEntries != null && collectedEntries.length > 0) {
            File internalTarget = new File(this.activity.getFilesDir().getPath(), entry.filePath);
            // Example: an archive modified at 1000 and a copy at 1500 give copyNeeded true. A
            // missing archive gives true whatever the copy's time.
            boolean copyNeeded = !internalTarget.exists() || lastModifiedRecursive > internalTarget.lastModified();

            if (copyNeeded) {
                // The new zip goes to "<archive>.tmp", so the current archive stays intact until
                // finishEntry replaces it.
                File temp = new File(this.activity.getFilesDir().getPath(), StringUtil.concat(entry.filePath, ".tmp"));
                File parent = internalTarget.getParentFile();

                // Without a parent directory for the archive there is nowhere to write, so the
                // entry is dropped for this pass.
                if (parent == null || (!parent.exists() && !parent.mkdirs())) {
                    return;
                }

                if (temp.exists() && !temp.delete()) {
                    internalTarget.getPath();
                }

                MessageDigest messageDigest = null;
                String buildDate = null;

                // zipFiles receives exactly one non-null option. It gets the MD5 digest when
                // available, or else a GMT timestamp string with a null digest.
                try {
                    messageDigest = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    buildDate = formatter.format(new Date());
                }

                boolean zipped = Utilities.Files.zipFiles(temp, collectedEntries, external.isDirectory() ? external : null, buildDate, messageDigest);

                // A failed zip returns here, leaving the previous archive and its etag untouched.
                if (!zipped) {
                    return;
                }
            }

            // forceUpload sends the entry to storage even when no new zip was built this time.
            if (driveConnected && entry.source != null && (copyNeeded || forceUpload)) {
                uploadEntry(entry);
                return;
            }

            // This is also reached when no new zip was built, and finishEntry then only rewrites
            // the etag from the current archive.
            finishEntry(entry);
        }
    }

    /**
     * Looks up the entry's remote file by the name held in source.payload, so entry.source must be
     * non-null. Without a storage client it creates the app folder first and resumes through
     * EntryTaskCallback with mode 1. Results go to a fresh list, so any download queued by
     * ResultCompleteListener is not gathered with other entries' downloads.
     */
    public void startEntryTask(FileSyncEntry entry) {
        if (this.storageClient == null) {
            Task task = createStorageTask();
            if (task != null) {
                task.continueWith(new EntryTaskCallback(this, entry, 1));
                return;
            }
        }

        GenericHandler source = entry.source;
        this.storageClient.queryFiles("", (String)source.payload).addOnCompleteListener(new ResultCompleteListener(this, entry, new ArrayList()));
    }

    /**
     * Ensures a folder named after the package at the storage root (null parent). The returned
     * task continues with a GenericHandler that receives that folder, and callers attach their own
     * continuation to it.
     */
    public Task createStorageTask() {
        DriveNode appFolder = new DriveFolder(this.storageSession, null, this.packageName);
        Task task = appFolder.ensureFolder();
        return task.continueWith(new GenericHandler(this, 12, appFolder, false));
    }

    /**
     * Moves a readable "<archive>.tmp" over the archive, then writes the archive's zip comment
     * into the etag file beside the external copy. A later state-0 checkEntries therefore finds
     * matching tags for this entry and does not set started.
     */
    public void finishEntry(FileSyncEntry entry) {
        File internalFile = new File(this.activity.getFilesDir().getPath(), entry.filePath);
        File manifestFile = new File(this.activity.getExternalFilesDir(null), entry.externalPath);
        File temp = new File(this.activity.getFilesDir().getPath(), StringUtil.concat(new StringBuilder(), entry.filePath, ".tmp"));

        if (temp.canRead()) {
            // Deleting the old archive first keeps the rename from depending on how the platform
            // treats an existing destination.
            if (internalFile.exists()) {
                internalFile.delete();
            }

            temp.renameTo(internalFile);
        }

        String zipComment = Utilities.Files.readZipComment(internalFile);
        File etagFile = resolveEtagFile(manifestFile);
        Utilities.Files.writeText(etagFile, zipComment);
    }

    /**
     * Returns false and does nothing more when the drive session cannot be initialised. Without a
     * storage client it creates the app folder and reports the result to SyncStateListener with
     * mode 0. Otherwise it queries every sync entry that has a source and continues the combined
     * query task with a GenericHandler holding the downloads list the listeners fill.
     */
    public boolean startSync() {
        boolean initDrive = storageSession.initDrive();

        if (initDrive)
        {
            if (this.storageClient == null) {
                Task task = createStorageTask();
                SyncStateListener listener = new SyncStateListener(this, 0);
                task.addOnCompleteListener(listener);
            } else {
                ArrayList tasks = new ArrayList();
                Iterator it = taskResults.values().iterator();
                while (it.hasNext()) {
                    it.next().getClass();
                    throw new ClassCastException();
                }

                if (tasks.size() > 0) {
                    Task task = storageSession.combineTasks(tasks);
                    SyncStateListener listener = new SyncStateListener(this, 1);
                    task.addOnCompleteListener(listener);
                } else {
                    ArrayList queries = new ArrayList();
                    ArrayList downloads = new ArrayList();
                    Iterator entryIterator = this.syncEntries.iterator();

                    while (entryIterator.hasNext()) {
                        FileSyncEntry entry = (FileSyncEntry) entryIterator.next();

                        // Entries with a null source are not queried here.
                        if (entry.source != null) {
                            // Each listener adds the operations it enqueues to downloads, which is
                            // shared by this pass.
                            StorageTask query = this.storageClient.queryFiles("", (String)entry.source.payload);
                            ResultCompleteListener listener = new ResultCompleteListener(this, entry, downloads);
                            query.addOnCompleteListener(listener);
                            queries.add(query);
                        }
                    }

                    Iterator resultIterator = taskResults.values().iterator();

                    while (resultIterator.hasNext()) {
                        resultIterator.next().getClass();
                        throw new ClassCastException();
                    }

                    Task allQueries = storageSession.combineTasks(queries);
                    allQueries.continueWith(new GenericHandler(this, 13, downloads, false));
                }
            }
        }

        return initDrive;
    }

    /**
     * Records the new state and clears started. State 1 first re-extracts copies through
     * checkEntries, with syncRunning as its notify flag. A sync starts only if none is running and
     * the drive session initialises. Every other outcome, including startSync returning false,
     * ends in finishDriveSync on appContext.
     */
    public void onStateChanged(int state) {
        this.state = state;
        this.started = false;

        if (this.state == 1) {
            checkEntries(this.syncRunning);
        }

        if (!this.syncRunning) {
            if (this.storageSession.initDrive()) {
                // This is set before startSync, so a state change arriving from its callbacks
                // finishes instead of starting a second sync.
                this.syncRunning = true;

                if (!this.startSync()) {
                    this.appContext.finishDriveSync();
                }
            } else {
                this.appContext.finishDriveSync();
            }
        } else {
            this.appContext.finishDriveSync();
        }
    }

    /**
     * Brings external copies in line with their archives. With notify false, entries that have a
     * storage source are skipped. A tag mismatch found in the loop is reported afterwards: through
     * SyncStartRunnable on the UI thread when notify is true, or as onStateChanged(2) otherwise.
     */
    public void checkEntries(boolean notify) {

        if (cancelled) {
            return;
        }

        started = false;

        int i = 0;

        while (i < syncEntries.size()) {
            if (!notify && ((FileSyncEntry)syncEntries.get(i)).source != null) {
                i++;
                continue;
            }

            boolean changedAnyOld = changedAny;
            FileSyncEntry entry = (FileSyncEntry)syncEntries.get(i);
            // Any leftover "<archive>.tmp" is removed before the copy is compared.
            File temp = new File(activity.getFilesDir(), StringUtil.concat(new StringBuilder(), entry.filePath, ".tmp"));

            if (temp.exists()) {
                temp.delete();
            }

            File dest = new File(activity.getExternalFilesDir(null), entry.externalPath);
            boolean destIsDirectory = dest.isDirectory();

            // A single-file entry does not want a directory at its copy's path. File.delete
            // removes such a directory only when it is empty.
            if (destIsDirectory && !entry.mirrorDirectory) {
                dest.delete();
            }

            File zipped = new File(activity.getFilesDir(), entry.filePath);
            boolean zippedExists = zipped.exists();
            boolean zipUsable = true;

            if (zippedExists) {
                File unzipTo;

                // A mirrored entry extracts into the copy itself, and a single-file entry into the
                // copy's parent. Example: "feral_app_support/Saves" unzips into Saves when
                // mirrored, or into feral_app_support otherwise.
                if (entry.mirrorDirectory) {
                    unzipTo = dest;
                } else {
                    unzipTo = dest.getParentFile();
                }

                boolean extractExists = dest.exists();

                // If the extraction target cannot be found or created, the archive counts as
                // unusable for changedAny.
                if (unzipTo != null && (unzipTo.exists() || unzipTo.mkdirs())) {
                    // Extract when the output is missing or an empty directory
                    boolean needsExtract = !extractExists;
                    if (extractExists && dest.isDirectory()) {
                        String[] names = dest.list();

                        if (names == null || names.length == 0) {
                            needsExtract = true;
                        }
                    }

                    String newTag = Utilities.Files.readZipComment(zipped);
                    File etagFile = resolveEtagFile(dest);
                    String oldTag = null;

                    if (!needsExtract) {
                        switch (state) {
                            case 0:
                                if (etagFile.exists()) {
                                    oldTag = Utilities.Files.readText(etagFile);
                                }

                                // An archive with an empty comment has no tag to compare and is
                                // deleted. Otherwise a missing etag, or a different one (stored
                                // "a1" against comment "b2"), sets started and leaves the copy as
                                // it is.
                                if (newTag.compareTo("") == 0) {
                                    zipped.delete();
                                } else if (oldTag == null || oldTag.compareTo(newTag) != 0) {
                                    started = true;
                                    syncEntries.set(i, entry);
                                }

                                break;
                            case 1:
                                // In state 1 an existing copy is always deleted and rebuilt from
                                // the archive.
                                Utilities.Files.deleteRecursively(dest);
                                needsExtract = true;
                                break;
                        }
                    }

                    // The etag is written only after a successful unzip. A failed extraction
                    // therefore leaves the old tag for the next check to compare.
                    if (needsExtract) {
                        syncEntries.set(i, entry);
                        boolean success = false;

                        if (unzipTo.exists() || unzipTo.mkdirs()) {
                            try {
                                FileInputStream input = new FileInputStream(zipped);
                                success = Utilities.Files.unzip(input, unzipTo);
                                input.close();
                            } catch (IOException error) {
                                error.printStackTrace();
                            }
                        }

                        if (success) {
                            Utilities.Files.writeText(etagFile, newTag);
                        }
                    }
                } else {
                    zipUsable = false;
                }
            } else {
                zipUsable = false;
            }

            // changedAny turns true once any processed entry has a usable archive, and this loop
            // never sets it back to false.
            changedAny = changedAnyOld | zipUsable;

            i++;
        }

        if (started) {
            if (notify) {
                activity.queueOnUiThread(true, new SyncStartRunnable(this));
            } else {
                onStateChanged(2);
            }
        }
    }

    /**
     * Acts only when a readable "<archive>.tmp" exists, as left by syncEntry's zip step. Without a
     * storage client it creates the app folder first and resumes through EntryTaskCallback with
     * mode 0. Otherwise it queries the entry's remote file by name and passes the result to
     * EntryUploadListener along with the client.
     */
    public void uploadEntry(FileSyncEntry entry) {
        File temp = new File(this.activity.getFilesDir(), StringUtil.concat(new StringBuilder(), entry.filePath, ".tmp"));

        if (temp.canRead()) {
            if (this.storageClient == null) {
                Task task = createStorageTask();
                if (task != null) {
                    task.continueWith(new EntryTaskCallback(this, entry, 0));
                    return;
                }
            }

            GenericHandler source = entry.source;
            // The client is read once into a local, so the listener receives the same folder
            // object that ran the query.
            DriveFolder client = this.storageClient;
            client.queryFiles("", (String)source.payload)
                    .addOnCompleteListener(new EntryUploadListener(this, entry, client));
        }
    }
}
