package app.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;

/**
 * Kind 1 prepares each Drive request with the account's credential. Kind 2 follows the delete of
 * a duplicate folder: the folder leaves its parent's folder map.
 */
public final class DriveRequestInitializer implements HttpRequestInitializer, Continuation {
    public final Object target;
    public final int kind;

    public DriveRequestInitializer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        ((GoogleAccountCredential) target).initialize(request);
    }

    @Override
    public Object then(Task task) {
        DriveFolder folder = (DriveFolder) target;
        if (folder.parent instanceof DriveFolder) {
            ((DriveFolder) folder.parent).folders.values().remove(folder);
        }
        return null;
    }
}
