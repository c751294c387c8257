/*
 * Turns each scheduleUpload call into at most one pending UploadWorker run, named "upload", that
 * waits for a connected network.
 */
package sync

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.melralor.gps.coordinates.lite.model.cloud.UploadWorker

/** Hands the upload to WorkManager: one UploadWorker at a time, once the network is there. */
class SyncManager(private val workManager: WorkManager) : SyncController {
    override fun scheduleUpload() {
        // KEEP ignores new requests while an "upload" is still queued or running. When expedited
        // quota runs out, the request runs as ordinary work.
        workManager.enqueueUniqueWork(
            "upload", ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<UploadWorker>()
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
        )
    }
}
