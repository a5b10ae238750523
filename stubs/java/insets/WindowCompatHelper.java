/*
 * Stand-in for androidx.core's ViewCompat.setOnApplyWindowInsetsListener (renamed here), on the
 * platform's View.OnApplyWindowInsetsListener.
 */
package insets;

import android.view.View;

public final class WindowCompatHelper {
    public static void setInsetsListener(View view, WindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener == null ? null
                : (v, insets) -> listener.onApplyWindowInsets(new WindowInsetsState(insets)).impl);
    }
}
