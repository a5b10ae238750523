package androidx.lifecycle;

import android.os.Handler;

import callbacks.OwnerCallback;
import checks.NullChecks;

public final class ProcessLifecycleOwner implements t_2 {

	public static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();

	public int startedCounter;
	public int resumedCounter;
	public Handler handler;
	public boolean pauseSent = true;
	public boolean stopSent = true;
	public final v_2 registry = new v_2(this);

	public final androidx.activity.UiFollowUpRunnable delayedPauseRunnable = new androidx.activity.UiFollowUpRunnable(this, 4);
	public final OwnerCallback initializationListener = new OwnerCallback(this, 13);

	/**
	 * On the first resumed activity, emits ON_RESUME once while pauseSent is set; otherwise cancels
	 * pending delayedPauseRunnable, which needs handler to be set.
	 */
	public final void activityResumed() {
		int count = this.resumedCounter + 1;
		this.resumedCounter = count;
		if (count == 1) {
		if (this.pauseSent) {
			this.registry.e(m_2.ON_RESUME);
			this.pauseSent = false;
		} 
		else {
			NullChecks.requireNonNull(handler);
			handler.removeCallbacks(this.delayedPauseRunnable);
		}
		}
	}

	@Override // androidx.lifecycle.t_2
	public final o_2 getLifecycle() {
		return this.registry;
	}
}
