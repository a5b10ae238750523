package unnamed;

import android.content.Context;

/**
 * The activity of the running game; FeralSDLActivity sets it once its setup is done and clears it
 * before a new setup.
 */
public final class ActivityHolder {
    public static Context activity;
}
