/*
 * Stand-in for androidx.core ViewCompat's reflection cache (renamed here); nothing fills it.
 */
package insets;

import java.lang.reflect.Field;

public final class ViewAccess {
    public static Field cachedField;
}
