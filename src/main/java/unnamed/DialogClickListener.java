/*
 * Handles dialog buttons: action decides whether the host activity opens the store listing and
 * finishes, just finishes, or restarts the app. The clicked button id is ignored.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belrebex.framework.FeralGameActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final ActivityHolder2 host;

   public DialogClickListener(ActivityHolder2 host, int action) {
      this.action = action;
      this.host = host;
   }

   @Override
   public final void onClick(DialogInterface dialog, int id) {
      switch(action) {
      case 0: {
         FeralGameActivity activity = (FeralGameActivity)host.activity;
         // The store URI is built from this app's own package name, so its own listing opens
         // before the activity finishes.
         String url = StringUtil.concat("market://details?id=", activity.getPackageName());
         activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
         activity.finish();
         return;
      }
      case 1:
         ((FeralGameActivity)host.activity).finish();
         return;
      case 2:
         ((FeralGameActivity)host.activity).restartApp();
         return;
      // Any action outside 0 to 2 behaves like 1 and finishes the activity.
      default:
         ((FeralGameActivity)host.activity).finish();
      }
   }
}
