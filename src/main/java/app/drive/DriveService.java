/*
 * Builds the Google Drive client that the save-sync tasks use, and turns their IO failures into
 * SyncStatus values. initDrive creates the client once and stores it in the drive field. The
 * create, update, delete, download, move, folder and listing tasks all call through that field, so
 * initDrive must have returned true before they are submitted. Most of those tasks pass a caught
 * IOException to toStatus and store the result in their request's or folder's status.
 */
package app.drive;

import com.belrebex.framework.FeralGameActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.io.IOException;
import java.util.Collections;

public final class DriveService extends DriveTaskRunner {
    public static final AppPropertyMap propertyCache = new AppPropertyMap();

    /**
     * Classifies by HTTP status code: 401 gives AuthPermissions, 500/502/503/504 give ServerError,
     * 403 and 429 give RateLimited, and 404 gives Missing. Any other code, such as 400, stays
     * GenericError. A non-HTTP IOException also gives GenericError, after its stack trace is
     * printed.
     */
    public static SyncStatus toStatus(IOException e) {
        SyncStatus errorCode = SyncStatus.GenericError;

        if (e instanceof HttpResponseException) {
            HttpResponseException responseException = (HttpResponseException)e;

            switch (responseException.getStatusCode()) {
                case 401: {
                    // Unauthorized
                    errorCode = SyncStatus.AuthPermissions;
                    break;
                }

                case 500: // Internal Server Error
                case 502: // Bad Gateway
                case 503: // Service Unavailable
                case 504: // Gateway Timeout
                    errorCode = SyncStatus.ServerError;
                    break;

                case 403:
                case 429: // Too Many Requests
                    errorCode = SyncStatus.RateLimited;
                    break;

                case 404:
                    errorCode = SyncStatus.Missing;
                    break;
            }

        } else {
            e.printStackTrace();
        }

        return errorCode;
    }

    public static final GsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    /**
     * Fixed at construction and read only when initDrive builds the client.
     */
    public final boolean useInitializer;

    public Drive drive = null;

    /**
     * Create a new DriveService instance.
     *
     * @param activity Main Activity reference.
     * @param useInitializer If true, the Drive client is built with a {@link DriveRequestInitializer}.
     */
    public DriveService(FeralGameActivity activity, boolean useInitializer) {
        super(activity);

        this.useInitializer = useInitializer;
    }

    /**
     * Builds the client only while drive is null. If the sync setting, the signed-in account, its
     * expiry or the drive.file permission check fails, drive stays null and the next call tries
     * again. Once built, the client is kept, but the return value rechecks the sync setting, so
     * turning sync off yields false without discarding drive.
     */
    public final boolean initDrive() {
        if (this.drive == null) {
            NetHttpTransport httpTransport = new NetHttpTransport();
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.activity);

            if (this.activity.isDriveSaveSyncEnabled() && account != null && account.getAccount() != null && !account.isExpired() && GoogleSignIn.hasPermissions(account, new Scope("https://www.googleapis.com/auth/drive.file"))) {
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this.activity, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                credential.setSelectedAccount(account.getAccount());

                Drive.Builder builder = new Drive.Builder(httpTransport, jsonFactory, credential).setApplicationName(this.activity.getPackageName());
                // The drive.rootUrl setting points the client at another Drive server; unset, it
                // talks to Google's.
                if (System.getProperty("drive.rootUrl") != null) {
                    builder.setRootUrl(System.getProperty("drive.rootUrl"));
                }

                // Without the initializer, the credential passed to the builder sets up each
                // request. With it, DriveRequestInitializer wraps that same credential.
                if (!useInitializer) {
                    this.drive = builder.build();
                } else {
                    DriveRequestInitializer initializer = new DriveRequestInitializer(credential, 1);
                    this.drive = builder.setHttpRequestInitializer(initializer).setApplicationName(this.activity.getPackageName()).build();
                }
            } else {
                this.drive = null;
            }
        }

        return this.activity.isDriveSaveSyncEnabled() && this.drive != null;
    }
}
