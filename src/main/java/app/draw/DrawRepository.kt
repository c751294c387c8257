/*
 * Lazily created shared DrawSource that turns DrawParameters into a photo request, renders it
 * through one PhotoRenderer and maps the outcome to a DrawResult. Its work queue is enabled only
 * once the process lifecycle reaches CREATED.
 */
package app.draw

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withCreated
import app.geofence.suspendRunCatching
import app.lifecycle2.AppLifecycleTracker
import app.mapper.asDrawResult
import app.mapper.asPhotoRequest
import app.photo.PhotoRenderer
import app.work.WorkQueue
import kotlinx.coroutines.launch

class DrawRepository : DrawSource {

    companion object {
        val instance by lazy {
            DrawRepository()
        }
    }

    private val cache = PhotoRenderer()

    private val queue = WorkQueue(3)

    init {
        // This runs in the process lifecycle scope; requireNotNull throws if the tracker instance
        // is still null when the repository is first created.
        requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycleScope.launch {
            // Suspend until the process lifecycle is at least CREATED.
            requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle.withCreated { }
            queue.enable()
        }
    }

    /**
     * Any thrown exception other than cancellation comes back as a failure.
     */
    override suspend fun loadDrawResult(params: DrawParameters): Result<DrawResult> = suspendRunCatching {
        cache.processPhoto(params.asPhotoRequest()).asDrawResult()
    }
}
