/*
 * Forwards the host activity's lifecycle callbacks as m_2 events, and on start and resume also
 * updates the ProcessLifecycleOwner reached through processListener. Events go out through
 * dispatch only below Android Q; from Q on, dispatch does nothing.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import callbacks.OwnerCallback;
import checks.NullChecks;

public final class ReportFragment extends Fragment {
	public ReportFragment() {
    }
	public final void dispatch(m_2 event) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			Activity activity = getActivity();
			NullChecks.requireValue(activity, "activity");
			L_2.d(activity, event);
		}
	}
	@Override
	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		dispatch(m_2.ON_CREATE);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		dispatch(m_2.ON_DESTROY);
		// Cleared after ON_DESTROY is dispatched, so any later onStart or onResume skips the owner
		// update.
		this.processListener = null;
	}

	@Override
	public final void onPause() {
		super.onPause();
		dispatch(m_2.ON_PAUSE);
	}

	@Override
	public final void onResume() {
		super.onResume();
		OwnerCallback callback = this.processListener;
		if (callback != null) {
			((ProcessLifecycleOwner)callback.owner).activityResumed();
		}
		dispatch(m_2.ON_RESUME);
	}

	@Override
	public final void onStart() {
		super.onStart();
		OwnerCallback callback = this.processListener;
		if (callback != null) {
			ProcessLifecycleOwner owner = (ProcessLifecycleOwner)callback.owner;
			int count = owner.startedCounter + 1;
			owner.startedCounter = count;
			// With startedCounter at 0 and stopSent set, the first start makes the count 1, sends
			// ON_START and clears stopSent; a second start makes it 2 and sends nothing.
			if (count == 1 && owner.stopSent) {
				owner.registry.e(m_2.ON_START);
				owner.stopSent = false;
			}
		}
		dispatch(m_2.ON_START);
	}

	@Override
	public final void onStop() {
		super.onStop();
		dispatch(m_2.ON_STOP);
	}

	public ReportFragment(int i) {
	}

	public OwnerCallback processListener;
	public static final int b;
	static {
		b = 0;
	}
}
