package app.drive;

import java.util.HashMap;

/**
 * AppPropertyMap - A plain subclass of {@link java.util.HashMap}, held statically by
 * {@link DriveService}.
 */
public final class AppPropertyMap extends HashMap {
}
