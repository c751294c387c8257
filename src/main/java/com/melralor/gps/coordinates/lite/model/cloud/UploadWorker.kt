/*
 * Runs the data upload as a WorkManager job and supplies the notification shown while it runs in
 * the foreground. doWork hands the upload to DataManager and turns its result into a WorkManager
 * outcome. getForegroundInfo creates the upload channel, builds an ongoing notification whose
 * action cancels this work, and wraps it in ForegroundInfo.
 */
package com.melralor.gps.coordinates.lite.model.cloud

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.melralor.gps.coordinates.lite.R
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import sync.DataManager
import app.lifecycle2.SettingsStore

@HiltWorker
class UploadWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val notificationManager: NotificationManagerCompat,
    private val workManager: WorkManager,
    private val dataManager: DataManager,
    private val lifecycleManager: SettingsStore
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        val result = dataManager.upload()
        // Only a result that is present and failed asks WorkManager to retry; a null result or a
        // success both end the work as successful.
        return if (result?.isFailure == true) {
            Result.retry()
        } else {
            Result.success()
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val title = applicationContext.getString(R.string.upload_location)
        val cancel = applicationContext.getString(R.string.cancel)
        // This intent cancels this work request by its id, so the notification's cancel action
        // stops this job.
        val intent = workManager.createCancelPendingIntent(id)

        // The channel has importance LOW, so the ongoing notification stays silent. Creating it
        // again with the same id keeps the importance it was first created with.
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder(
                lifecycleManager.appId + "_Upload",
                NotificationManagerCompat.IMPORTANCE_LOW
            )
                .setName("Upload data")
                .build()
        )

        // Posts to the channel created above, whose id is the app id plus "_Upload".
        val notification = NotificationCompat.Builder(applicationContext, lifecycleManager.appId + "_Upload")
            .setContentTitle(title)
            .setTicker(title)
            .setContentText(applicationContext.getString(R.string.upload_in_progress))
            .setSmallIcon(R.drawable.ic_stat_from_cropped_blue)
            .setColor(ContextCompat.getColor(applicationContext, R.color.color_accent))
            .setAllowSystemGeneratedContextualActions(false)
            .setOngoing(true)
            .addAction(android.R.drawable.ic_delete, cancel, intent)
            .build()

        // The notification id is fixed, so every run of this worker reuses the same notification
        // slot.
        return ForegroundInfo(3522, notification)
    }
}
