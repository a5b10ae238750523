package androidx.lifecycle;

import android.app.Activity;

import checks.NullChecks;

public final class E_2 extends g_2 {
	final G_2 outer;
    public E_2(G_2 owner) {
		this.outer = owner;
	}
	@Override
	public final void onActivityPostResumed(Activity activity) {
		NullChecks.requireParameter(activity, "activity");
		this.outer.a();
	}
	@Override
	public final void onActivityPostStarted(Activity activity) {
		NullChecks.requireParameter(activity, "activity");
		G_2 owner = this.outer;
		// Only the first started activity, with the count going from 0 to 1, emits ON_START, and
		// only while d is set.
		int count = owner.a + 1;
		owner.a = count;
		if (count == 1 && owner.d) {
			owner.f.e(m_2.ON_START);
			owner.d = false;
		}
	}
}
