/*
 * Runnable that carries one of three actions for the game activity, picked by op when it runs. Op
 * 0 shows a licensing or store-source dialog chosen by arg, op 1 asks the offscreen web view for a
 * visual state callback tagged with arg, and any other op hides an alert dialog. The activity's
 * fields are read only when run, so the task sees their state at that moment, not when it was
 * built.
 */
package com.belrebex.framework;

import android.content.res.Resources;

import com.belrebex.framework.fragments.FeralCommonDialog;

import com.belrebex.framework.ClickListener;

public final class AlertDialogTask implements Runnable
{
    public final FeralGameActivity activity;
    /**
     * Meaning depends on op: the dialog choice for op 0, the callback's tag for op 1, and the
     * first argument to hideAlertDialog otherwise.
     */
    public final int arg;

    public final int op;

    public AlertDialogTask(FeralGameActivity activity, int arg, int op)
    {
        this.op = op;

        this.activity = activity;
        this.arg = arg;
    }

    @Override
    public void run()
    {
        FeralGameActivity self = this.activity;
        int arg = this.arg;

        switch(op)
        {
            case 0:
                // arg 1 asks a Yes/No question. Otherwise, when googlePlay is null or
                // nativeGetBuildType() is false, Quit is the only button.
                if(arg == 1)
                {
                    byte[] key = FeralGameActivity.cipherKey;

                    self.getClass();

                    Resources resources = self.getResources();

                    FeralCommonDialog.showDialog(self, new DialogResultListener(self, 2), resources.getString(R.string.GameNotPlayStoreTitle), self.getGameString(R.string.GameNotPlayStoreMessage), resources.getString(R.string.YesButton), resources.getString(R.string.NoButton));
                }
                else if(self.googlePlay == null || !FeralGameActivity.nativeGetBuildType())
                {
                    Resources resources = self.getResources();

                    // The Quit button's listener is ClickListener 1 rather than a
                    // DialogResultListener, and the dialog has no title.
                    FeralCommonDialog.showDialog(self, new ClickListener(1), null, self.getGameString(R.string.GameNotLicensedErrorText), resources.getString(R.string.QuitButton), null);
                }
                else
                {
                    Resources resources = self.getResources();

                    // The remaining case asks about an install made outside the Play Store. The
                    // Yes/No answer goes to DialogResultListener mode 3.
                    FeralCommonDialog.showDialog(self, new DialogResultListener(self, 3), resources.getString(R.string.GameNotPlayStoreTitle), self.getGameString(R.string.GameInstalledOutsidePlayStoreMessage), resources.getString(R.string.YesButton), resources.getString(R.string.NoButton));
                }

                break;

            case 1:
            {
                FeralOffscreenWebView webView = self.offscreenWebView;

                if(webView != null)
                {
                    // The request id is 0, and arg travels inside the callback instead; with no
                    // web view the request is dropped without any message.
                    webView.postVisualStateCallback(0L, new OffscreenSnapshotCallback(webView, arg));
                }
                break;
            }

            default:
            {
                self.hideAlertDialog(arg, 0);
                break;
            }
        }
    }
}
