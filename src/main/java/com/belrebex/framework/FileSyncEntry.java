package com.belrebex.framework;

import filters.FileFilter;
import support.SourceDescriptor;

/**
 * One backed-up location. filePath is the archive under the files dir, and externalPath is the
 * copy under external files. Entries with a null source are never queried in storage.
 */
public final class FileSyncEntry {
    public final String filePath;
    public final String externalPath;
    public final boolean mirrorDirectory;
    public final FileFilter fileFilter;
    public final SourceDescriptor source;

    public FileSyncEntry(String filePath, String externalPath, boolean mirrorDirectory, FileFilter fileFilter, SourceDescriptor source) {
        this.filePath = filePath;
        this.externalPath = externalPath;
        this.mirrorDirectory = mirrorDirectory;
        this.fileFilter = fileFilter;
        this.source = source;
    }
}
