/*
 * Registers lifecycle callbacks on one given activity, after checking that neither the activity
 * nor the callback argument is null.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;

import checks.NullChecks;

public abstract class ActivityCallbacksRegistrar {
	public static final void registerActivityLifecycleCallbacks(Activity activity, Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
		NullChecks.requireParameter(activity, "activity");
		NullChecks.requireParameter(activityLifecycleCallbacks, "callback");
		activity.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
	}
}
