package androidx.lifecycle;

import android.app.Activity;

import checks.NullChecks;

public final class ProcessLifecycleCallbacks extends g_2 {
	final ProcessLifecycleOwner outer;
    public ProcessLifecycleCallbacks(ProcessLifecycleOwner owner) {
		this.outer = owner;
	}
	@Override
	public final void onActivityPostResumed(Activity activity) {
		NullChecks.requireParameter(activity, "activity");
		this.outer.activityResumed();
	}
	@Override
	public final void onActivityPostStarted(Activity activity) {
		NullChecks.requireParameter(activity, "activity");
		ProcessLifecycleOwner owner = this.outer;
		// Only the first started activity, with the count going from 0 to 1, emits ON_START, and
		// only while stopSent is set.
		int count = owner.startedCounter + 1;
		owner.startedCounter = count;
		if (count == 1 && owner.stopSent) {
			owner.registry.e(m_2.ON_START);
			owner.stopSent = false;
		}
	}
}
