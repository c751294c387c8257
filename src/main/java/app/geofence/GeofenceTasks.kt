package app.geofence

import com.google.android.gms.tasks.Task
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.tasks.await

/** runCatching for suspending blocks: a cancellation is thrown on, not returned. */
suspend fun <T> suspendRunCatching(block: suspend () -> T): Result<T> = try {
    Result.success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    Result.failure(e)
}

/** Waits for a Play services task that gives no value; its failure is thrown. */
suspend fun Task<Void>.awaitVoid() {
    await()
}
