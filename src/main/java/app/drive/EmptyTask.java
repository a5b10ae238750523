package app.drive;

import java.util.concurrent.Callable;

/**
 * EmptyTask - Stateless no-op task.
 * <p>
 * Used by {@link DriveFolder#queryFiles(String, String)} when the folder has
 * no folderId, so no Drive API call is made.
 */
public final class EmptyTask implements Callable {
    /** Executes a non-operation. @return null */
    @Override
    public final Object call() {
        // Always returns null, so the operation finishes with no result and no network call.
        return null;
    }
}
