package androidx.lifecycle;

import android.os.Handler;

import callbacks.OwnerCallback;
import checks.NullChecks;

public final class G_2 implements t_2 {

	public static final G_2 j = new G_2();

	public int a;
	public int b;
	public Handler e;
	public boolean c = true;
	public boolean d = true;
	public final v_2 f = new v_2(this);

	public final androidx.activity.UiFollowUpRunnable g = new androidx.activity.UiFollowUpRunnable(this, 4);
	public final OwnerCallback i = new OwnerCallback(this, 13);

	/**
	 * On the first resumed activity, emits ON_RESUME once while c is set; otherwise cancels
	 * pending g, which needs Handler e to be set.
	 */
	public final void a() {
		int count = this.b + 1;
		this.b = count;
		if (count == 1) {
		if (this.c) {
			this.f.e(m_2.ON_RESUME);
			this.c = false;
		} 
		else {
			Handler handler = this.e;
			NullChecks.requireNonNull(handler);
			handler.removeCallbacks(this.g);
		}
		}
	}

	@Override // androidx.lifecycle.t_2
	public final o_2 getLifecycle() {
		return this.f;
	}
}
