/*
 * Maps a folder index to a subdirectory of the app cache, creating it on demand, and turns files
 * into shareable content URIs under the authority package name plus ".FileProvider".
 */
package com.belrebex.framework;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public abstract class AppFileProvider extends FileProvider {
    public static File getCacheDirectory(FeralGameActivity activity, int folder) {
        File directory;
        // Indexes 0 to 2 name fixed subfolders. Any other index yields null.
        switch (folder) {
            case 0:
                directory = new File(activity.getCacheDir(), "email_attachments");
                break;
            case 1:
                directory = new File(activity.getCacheDir(), "shared_contents");
                break;
            case 2:
                directory = new File(activity.getCacheDir(), "internal_sync");
                break;
            default:
                directory = null;
                break;
        }

        // An existing or newly created directory is returned. Null comes back for an unknown index
        // or when mkdirs fails.
        if (directory == null || directory.exists() || directory.mkdirs()) {
            return directory;
        }
        
        return null;
    }
    
    public static Uri getShareUri(FeralGameActivity activity, File file) {
        try {
            // getUriForFile throws for a file outside the provider's configured paths; that is
            // caught here and null is returned.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
