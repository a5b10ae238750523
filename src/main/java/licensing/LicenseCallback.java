/*
 * Receives license check results for the FeralGameActivity held in owner. Unless that activity is
 * finishing, it either moves startup forward or posts a UiRunnable to the UI thread. Errors are
 * turned into dontAllow calls, so every refusal goes through one path.
 */
package licensing;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.UiRunnable;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public final class LicenseCallback implements LicenseCheckerCallback {
  // Used by the license check: owner is the activity, initFailed marks the first allow as done.
  public boolean initFailed;
  public Object owner;

  @Override
  public void allow(int code) {
    synchronized (FeralGameActivity.lock) {
      boolean finishing = ((FeralGameActivity)this.owner).isFinishing();
      if (!finishing) {
        // Read and set under FeralGameActivity.lock, so repeated allow results advance startup
        // only once.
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
