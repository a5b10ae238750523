/*
 * Accepts only file names ending in "_core.obb", ignoring the directory; a null name is rejected.
 */
package com.belrebex.framework;

import java.io.File;
import java.io.FilenameFilter;

public final class ObbFilenameFilter implements FilenameFilter {
    @Override // java.io.FilenameFilter
    public final boolean accept(File dir, String name) {
        return name != null && name.endsWith("_core.obb");
    }
}
