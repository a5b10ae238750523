/*
 * Failure listener that does nothing with the exception it receives.
 */
package app.drive;

import com.google.android.gms.tasks.OnFailureListener;

public final class NoOpFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(final Exception ex) {
    }
}
