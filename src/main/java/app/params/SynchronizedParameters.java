package app.params;

/**
 * SynchronizedParameters - A {@link ParameterMap} with synchronized methods.
 *
 * <p>Insertion, retrieval and cloning are all synchronized on this instance.
 *
 * <p>Usage Example:
 * <pre>{@code
 * Parameters p = new SynchronizedParameters();
 * p.put(true, "ready_flag").put(1, "priority");
 * Object val = p.get("ready_flag");
 * }</pre>
 */
public final class SynchronizedParameters extends ParameterMap {

    /**
     * Synchronized insertion of a parameter.
     * @param value The value to store.
     * @param key The parameter key.
     * @return This instance.
     */
    @Override
    public final synchronized Parameters put(Object value, String key) {
        // Locks this instance, so put, get and clone are serialised against each other as well as
        // being safe per call.
        super.put(value, key);
        return this;
    }

    /**
     * Synchronized retrieval of a parameter.
     * @param key The parameter key.
     * @return The stored value or null.
     */
    @Override
    public final synchronized Object get(String key) {
        // Reads the map directly; the result is the same as ParameterMap.get.
        return this.values.get(key);
    }

    /**
     * Synchronized clone.
     * @throws CloneNotSupportedException if cloning fails.
     */
    @Override
    public final synchronized Object clone() throws CloneNotSupportedException {
        // Holds the lock while the parent copies entries, so no put on this instance interleaves
        // with the copy.
        return super.clone();
    }
}
