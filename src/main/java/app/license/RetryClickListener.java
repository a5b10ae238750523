package app.license;

import android.content.DialogInterface;

/**
 * RetryClickListener - Handles the 'Retry' button of the failed expansion download dialog.
 * <p>
 * It restarts the license verification flow by calling {@link LicenseService#checkLicense}.
 */
public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final ExpansionDownloadTask task;

    /**
     * @param task The ExpansionDownloadTask managing the session state.
     */
    public RetryClickListener(ExpansionDownloadTask task) {
        this.task = task;
    }

    /**
     * Called when the retry button is clicked.
     * Forwards the action to the LicenseService.
     *
     * @param dialog The interface of the dialog that was clicked.
     * @param which  The button that was clicked (ignored).
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The task's holder must be a LicenseService. Retry runs a whole new license check, not
        // just the download.
        LicenseService svc = ((LicenseService)this.task.state.holder);
        svc.checkLicense();
    }
}
