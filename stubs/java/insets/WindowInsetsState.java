/*
 * Stand-in for androidx.core's WindowInsetsCompat (renamed here): wraps the platform WindowInsets,
 * reached as impl.
 */
package insets;

import android.view.WindowInsets;

public final class WindowInsetsState {
    public final WindowInsets impl;

    public WindowInsetsState(WindowInsets impl) {
        this.impl = impl;
    }
}
