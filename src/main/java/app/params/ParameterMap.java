package app.params;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ParameterMap - {@link Map}-based implementation of the {@link Parameters} interface.
 *
 * <p>This class uses a {@link ConcurrentHashMap} as the underlying data store.
 *
 * <p>Usage Example:
 * <pre>{@code
 * ParameterMap p = new ParameterMap();
 * p.put(true, "debug_mode");
 * boolean debug = p.getBoolean("debug_mode", false); // returns true
 * }</pre>
 */
public class ParameterMap extends AbstractParameters implements Serializable, Cloneable {

    /**
     * The underlying thread-safe storage.
     */
    public ConcurrentHashMap values;

    /**
     * Initializes an empty parameter map.
     */
    public ParameterMap() {
        this.values = new ConcurrentHashMap();
    }

    /**
     * Inserts or updates a parameter; a null value removes it.
     * @param value The value to associate with the key.
     * @param key The parameter key.
     * @return This instance (for call chaining).
     */
    @Override
    public Parameters put(Object value, String key) {
        // Null keys are silently ignored, because ConcurrentHashMap rejects null keys and values.
        if (key == null) {
            return this;

        } else {
            if (value != null) {
                this.values.put(key, value);

            } else {
                // Storing null removes the key, so the typed getters then fall back to their
                // defaults.
                this.values.remove(key);
            }

            return this;
        }
    }

    /**
     * Retrieves a parameter.
     * @param key The parameter key.
     * @return The stored value, or null if absent.
     */
    @Override
    public Object get(String key) {
        return this.values.get(key);
    }

    /**
     * Clones this object and puts every current mapping into the clone.
     * Values themselves are copied by reference.
     * @throws CloneNotSupportedException if cloning fails.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Works only because this class implements Cloneable; otherwise Object.clone throws.
        ParameterMap newInstance = (ParameterMap) super.clone();
        // super.clone shares the map; the clone gets its own before the mappings go in.
        newInstance.values = new ConcurrentHashMap();

        for (Map.Entry entry : (Set<Map.Entry>)this.values.entrySet()) {
            // Keys are always Strings, since put only accepts String keys.
            String key = (String) entry.getKey();
            newInstance.put(entry.getValue(), key);
        }

        return newInstance;
    }

    @Override
    public final String toString() {
        // For example, a map holding timeout=5000 prints as "[parameters={timeout=5000}]".
        return "[parameters=" + this.values + "]";
    }
}
