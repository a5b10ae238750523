/*
 * Holds one synced item in final fields: the archive path under the files directory, the copy's
 * path under external files, whether the copy is a mirrored directory, the walk filter, and an
 * optional storage source.
 */
package com.belrebex.framework;

import app.support.GenericHandler;

import java.io.FileFilter;

public final class FileSyncEntry {
    public final String filePath;
    public final String externalPath;
    public final boolean mirrorDirectory;
    public final FileFilter fileFilter;
    public final GenericHandler source;

    public FileSyncEntry(String filePath, String externalPath, boolean mirrorDirectory, FileFilter fileFilter, GenericHandler source) {
        this.filePath = filePath;
        this.externalPath = externalPath;
        this.mirrorDirectory = mirrorDirectory;
        this.fileFilter = fileFilter;
        this.source = source;
    }
}
