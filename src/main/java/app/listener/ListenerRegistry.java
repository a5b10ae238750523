package app.listener;

import androidx.activity.l;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * ListenerRegistry - A thread-safe container for a set of registered listeners
 * and a volatile {@link l} reference.
 */
public final class ListenerRegistry {

    /**
     * Volatile to ensure visibility across threads.
     */
    public volatile l dispatcher;

    /**
     * A thread-safe set of registered listeners.
     * Using CopyOnWriteArraySet ensures that iteration over the set is safe
     * while the set is being modified.
     */
    public final CopyOnWriteArraySet listeners;

    /**
     * Initializes a new empty registry.
     */
    public ListenerRegistry() {
        // Each add or remove copies the backing array, so iteration never sees a change made
        // during it. Adding a duplicate has no effect.
        this.listeners = new CopyOnWriteArraySet();
    }
}
