package licensing;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.UiRunnable;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzhe;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public final class LicenseCallback implements LicenseCheckerCallback {
  // Used by the billing logger (owner is a Transport) and by the license check (owner is the activity).
  public boolean initFailed;
  public Object owner;

  /**
   * When initFailed is set the event is dropped with a log line; any failure building or sending
   * it is logged and swallowed, so this never throws.
   */
  public void logBillingEvent(zzhe message) {
    if (this.initFailed) {
      zzb.zzk("BillingLogger", "Skipping logging since initialization failed.");
    } else {
      try {
        Event event = Event.ofData(message);
        ((Transport)this.owner).send(event);
        return;
      } catch (Throwable throwable) {
        zzb.zzk("BillingLogger", "logging failed.");
        return;
      } 
    } 
  }
  @Override
  public void allow(int code) {
    // Under the activity-wide lock, initFailed acts as a once-only flag: only the first allow on a
    // live activity advances startup.
    synchronized (FeralGameActivity.lock) {
      boolean finishing = ((FeralGameActivity)this.owner).isFinishing();
      if (!finishing) {
        boolean done = this.initFailed;
        if (!done) {
          this.initFailed = true;
          ((FeralGameActivity)this.owner).processNextStartupStep();
        }
      } 
      return;
    } 
  }

  @Override
  public void applicationError(int code) {
    boolean finishing = ((FeralGameActivity)this.owner).isFinishing();
    if (!finishing)
      if (code == 3) {
        dontAllow(8119);
      } else {
        dontAllow(2584);
      }  
  }

  @Override
  public void dontAllow(int code) {
    FeralGameActivity feralGameActivity = (FeralGameActivity)this.owner;
    if (!feralGameActivity.isFinishing()) {
      if (code == 2584) {
        feralGameActivity.runOnUiThread(new UiRunnable(this, 0, 1));
      } else {
        feralGameActivity.runOnUiThread(new UiRunnable(this, 1, 1));
      } 
    }
  }
}
