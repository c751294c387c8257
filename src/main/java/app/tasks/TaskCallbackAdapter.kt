/*
 * Each callback settles the same continuation. Successes resume it with a value, failures resume
 * it with the exception, and a cancelled task cancels it.
 */
package app.tasks

import androidx.credentials.CredentialManagerCallback
import androidx.credentials.exceptions.ClearCredentialException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

// Resumes a waiting coroutine from a Play services task or a credential-clearing callback.
class TaskCallbackAdapter(val continuation: CancellableContinuation<Any?>) :
    OnCompleteListener<Any?>, CredentialManagerCallback<Void?, ClearCredentialException> {

    /**
     * Resumes only while the continuation is still active, so an already cancelled or finished
     * coroutine is left alone.
     */
    override fun onError(e: ClearCredentialException) {
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    /**
     * An exception takes precedence over cancellation, and task.result is read only when the task
     * neither failed nor was cancelled.
     */
    override fun onComplete(task: Task<Any?>) {
        val exception = task.exception
        if (exception == null) {
            if (task.isCanceled) {
                continuation.cancel(null)
            } else {
                continuation.resume(task.result)
            }
        } else {
            continuation.resumeWithException(exception)
        }
    }

    /**
     * Clearing credentials yields no value, so the coroutine resumes with Unit.
     */
    override fun onResult(result: Void?) {
        if (continuation.isActive) {
            continuation.resume(Unit)
        }
    }
}
