package app.drive;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The 3-argument form answers a file query from the folder's cache: a list holding the cached
 * request. Kind 2 gives the Drive root folder, under its "root" alias, as the parent to look for
 * the app folder in.
 */
public final class CachedFileResult implements Callable {
    public final String saveType;
    public final String name;
    public final DriveRequest request;
    public final DriveFolder folder;
    public final int kind;

    public CachedFileResult(String saveType, String name, DriveRequest request) {
        this.saveType = saveType;
        this.name = name;
        this.request = request;
        this.folder = null;
        this.kind = 0;
    }

    public CachedFileResult(DriveFolder folder, int kind) {
        this.saveType = null;
        this.name = null;
        this.request = null;
        this.folder = folder;
        this.kind = kind;
    }

    @Override
    public Object call() {
        if (folder != null) {
            return new DriveFolder(folder.service, "root", null, "root");
        }
        ArrayList result = new ArrayList(1);
        result.add(request);
        return result;
    }
}
