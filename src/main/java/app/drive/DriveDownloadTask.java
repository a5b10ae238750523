package app.drive;

import com.belrebex.framework.OutputStreamSupplier;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DriveDownloadTask - Background worker for fetching file content from Google Drive.
 * <p>
 * It uses an {@link OutputStreamSupplier} to acquire the OutputStream the
 * content is written to.
 */
public final class DriveDownloadTask implements Callable {
    public final DriveRequest request;
    public final OutputStreamSupplier outputSupplier;

    /**
     * @param request        The DriveRequest managing the target file.
     * @param outputSupplier Supplier that provides the local OutputStream.
     */
    public DriveDownloadTask(DriveRequest request, OutputStreamSupplier outputSupplier) {
        this.request = request;
        this.outputSupplier = outputSupplier;
    }

    /**
     * Executes the file download request against the Google Drive API.
     * <p>
     * This task uses try-with-resources to close the output stream.
     */
    @Override
    public final Object call() {
        AtomicReference<SyncStatus> status = request.status;

        final DriveService service = request.service;
        // Success is set first and replaced only on IOException.
        status.set(SyncStatus.Success);

        // The stream is closed even if the download throws. IOExceptions from open or close also
        // become a status.
        try (OutputStream stream = outputSupplier.open()) {
            // Bytes go straight into the stream, so a failed download can leave partial data
            // written.
            service.drive.files().get(request.fileId).executeMediaAndDownloadTo(stream);

        } catch (IOException e) {
            status.set(service.toStatus(e));
        }

        return null;
    }
}
