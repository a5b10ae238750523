package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter of the local VFS backup: everything but VFS/Storage, which the Drive-backed profiles
 * archive keeps.
 */
public final class VfsBackupFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        File parent = file.getParentFile();
        return !("Storage".equals(file.getName()) && parent != null && "VFS".equals(parent.getName()));
    }
}
