package app.listener;

import androidx.activity.l;

/**
 * ListenerCallback - Interface for objects that are handed an {@link l} instance.
 */
public interface ListenerCallback {

    /**
     * Called with the given instance.
     * @param event The instance being dispatched.
     */
    void onDispatch(l event);
}
