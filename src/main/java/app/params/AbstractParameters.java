package app.params;

/**
 * AbstractParameters - Base logic for {@link Parameters} providers.
 *
 * <p>Provides accessors for primitive types (int, boolean) that return default
 * values when a key is absent.
 *
 * <p>Typical usage by subclasses (e.g., {@link ParameterMap}):
 *
 * <pre>{@code
 * ParameterMap params = new ParameterMap();
 * params.put(5000, "timeout");
 * int timeout = params.getInt(1000, "timeout"); // returns 5000
 * int retries = params.getInt(3, "retries");     // returns default 3
 * }</pre>
 */
public abstract class AbstractParameters implements Parameters {

    /**
     * Retrieves a boolean value.
     * @param defaultValue The value to return if the key is absent or null.
     */
    public final boolean getBoolean(String key, boolean defaultValue) {
        Object value = this.get(key);
        // Only a missing key gives the default. A stored value of another type throws
        // ClassCastException.
        return (value == null) ? defaultValue : ((Boolean) value);
    }

    /**
     * Retrieves an integer value.
     * <p>Note: the default value comes before the key.
     * @param defaultValue The value to return if the key is absent or null.
     */
    public final int getInt(int defaultValue, String key) {
        Object value = this.get(key);
        // Same rule as getBoolean, but this method takes the default first. Swapping the arguments
        // will not compile.
        return (value == null) ? defaultValue : ((Integer) value);
    }
}
