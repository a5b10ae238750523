package app.params;

/**
 * Parameters - Generic interface for a key-value parameter collection.
 *
 * <p>This interface defines a standard way to store and retrieve arbitrary
 * object-based parameters using String keys.
 *
 * <p><b>Note:</b> Implementations of this interface may have varying degrees
 * of thread-safety depending on their underlying storage.
 */
public interface Parameters {

    /**
     * Inserts or replaces a parameter.
     *
     * @param value The object value to store.
     * @param key The unique identifying string.
     * @return This instance, to allow for method chaining.
     */
    Parameters put(Object value, String key);

    /**
     * Retrieves a parameter.
     *
     * @param key The unique identifying string.
     * @return The stored object, or null if not found.
     */
    Object get(String key);
}
