package androidx.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import callbacks.OwnerCallback;
import checks.NullChecks;

public final class J_2 extends Fragment {
	public J_2() {
    }
	public final void a(m_2 event) {
		// Below API 29 events are dispatched from this fragment; from 29 on nothing is sent here.
		if (Build.VERSION.SDK_INT < 29) {
			Activity activity = getActivity();
			NullChecks.requireValue(activity, "activity");
			L_2.d(activity, event);
		}
	}
	@Override
	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		a(m_2.ON_CREATE);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		a(m_2.ON_DESTROY);
		// Dropping the callback means later starts or resumes no longer reach the owner.
		this.a = null;
	}

	@Override
	public final void onPause() {
		super.onPause();
		a(m_2.ON_PAUSE);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The owner learns of the resume before this fragment's own ON_RESUME dispatch.
		OwnerCallback callback = this.a;
		if (callback != null) {
			((G_2)callback.owner).a();
		}
		a(m_2.ON_RESUME);
	}

	@Override
	public final void onStart() {
		super.onStart();
		OwnerCallback callback = this.a;
		if (callback != null) {
			G_2 owner = (G_2)callback.owner;
			int count = owner.a + 1;
			owner.a = count;
			if (count == 1 && owner.d) {
				owner.f.e(m_2.ON_START);
				owner.d = false;
			}
		}
		a(m_2.ON_START);
	}

	@Override
	public final void onStop() {
		super.onStop();
		a(m_2.ON_STOP);
	}

	public J_2(int i) {
	}

	public OwnerCallback a;
	public static final int b;
	static {
		b = 0;
	}
}
