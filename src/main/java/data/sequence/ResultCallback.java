package data.sequence;

/**
 * Callback that receives a result object together with a message string.
 */
public interface ResultCallback {
    public void onResult(Object result, String message);
}
