package sync

/** Schedules the upload of the saved places. */
interface SyncController {
    fun scheduleUpload()
}
