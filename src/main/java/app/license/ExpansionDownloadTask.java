package app.license;

import android.app.AlertDialog;

import com.belrebex.framework.R;
import com.google.android.vending.licensing.APKExpansionPolicy;

import app.support.GenericHandler;

import java.io.File;

/**
 * ExpansionDownloadTask - Worker for OBB asset downloads and UI notifications.
 * <p>
 * This task handles two distinct operations:
 * 1. Mode 0: starting the download of the next missing expansion file.
 * 2. Any other mode: displaying a failure dialog with a retry button.
 */
public final class ExpansionDownloadTask implements Runnable {
    public final GenericHandler state;
    public final int mode;

    /**
     * @param state Handler containing the LicenseService and Policy.
     * @param mode  Operation mode (0 for download, otherwise the alert).
     */
    public ExpansionDownloadTask(GenericHandler state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    /**
     * Executes the task.
     * Mode 0 scans the policy for missing expansion files and starts the
     * download of the first one that is missing. Other modes build and show
     * the retry dialog UI.
     */
    @Override
    public void run() {
        switch (this.mode) {
            case 0 -> {
                // The handler must hold an APKExpansionPolicy as payload and a LicenseService as
                // holder, or these casts throw.
                APKExpansionPolicy policy = (APKExpansionPolicy) this.state.payload;
                int xc = policy.getExpansionURLCount();

                LicenseService svc = ((LicenseService) this.state.holder);
                // The count is stored before the zero check, so a count of zero is recorded too.
                svc.activity.expansionFileCount = xc;

                // With no expansion files the method returns before checkObbFiles, so the app is
                // never restarted from here.
                if (xc == 0) {
                    return;
                }

                // At most one download starts per run. Files already present in the OBB directory
                // are skipped by name, and the loop breaks after the first missing one.
                for (int i = 0; i < xc; ++i) {
                    String fileName = policy.getExpansionFileName(i);
                    File obbDir = svc.activity.getObbDir();

                    if (!obbDir.isDirectory()) {
                        obbDir.mkdirs();
                    }

                    File outputFile = new File(obbDir, fileName);

                    if (outputFile.exists()) {
                        continue;
                    }

                    policy.getExpansionFileName(i);
                    String urlStr = policy.getExpansionURL(i);
                    svc.activity.downloadUrl(i, urlStr, outputFile.getAbsolutePath());
                    break;
                }

                // Runs whether or not a download was started. If the state is ready, the count is
                // cleared and the app restarts.
                svc.activity.getGooglePlay().checkObbFiles();
                if (svc.activity.getGooglePlay().obbFound) {
                    svc.activity.expansionFileCount = 0;
                    svc.activity.hideProgressDialog();
                    svc.activity.restartApp();
                }
            }

            // Arrow cases do not fall through, so mode 0 never shows this dialog.
            default -> {
                // The dialog is not cancelable, so Retry is the only way to close it.
                AlertDialog.Builder alert = new AlertDialog.Builder(((LicenseService)this.state.holder).activity);
                alert.setMessage(((LicenseService)this.state.holder).activity.getResources().getString(R.string.download_expansions_failed))
                        .setTitle(((LicenseService)this.state.holder).activity.getResources().getString(R.string.application_name))
                        .setCancelable(false)
                        .setPositiveButton(((LicenseService)this.state.holder).activity.getResources().getString(R.string.retry), new RetryClickListener(this));
                alert.show();
            }
        }
    }
}
