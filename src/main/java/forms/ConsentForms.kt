/*
 * Each call hands the platform a listener and suspends until the listener fires. It then resumes
 * with a Result: success when no error is reported, otherwise a failure that wraps the FormError
 * in ConsentFormException. The activity is passed straight through as the host.
 */
package forms

import base.BaseActivity
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** The User Messaging Platform's callbacks as suspend calls; a form error fails the result. */
class ConsentFormException(val error: FormError) : Exception(error.message)

/**
 * A null receiver means the update or the form finished without an error.
 */
private fun FormError?.toResult(): Result<Unit> =
    if (this == null) Result.success(Unit) else Result.failure(ConsentFormException(this))

/**
 * The request uses default parameters, and the success listener takes no argument, so it resumes
 * with success directly.
 */
suspend fun updateConsentInfo(activity: BaseActivity): Result<Unit> = suspendCoroutine { continuation ->
    UserMessagingPlatform.getConsentInformation(activity).requestConsentInfoUpdate(
        activity,
        ConsentRequestParameters.Builder().build(),
        { continuation.resume(Result.success(Unit)) },
        { continuation.resume(it.toResult()) }
    )
}

suspend fun loadAndShowConsentForm(activity: BaseActivity): Result<Unit> = suspendCoroutine { continuation ->
    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { continuation.resume(it.toResult()) }
}

suspend fun showPrivacyOptionsForm(activity: BaseActivity): Result<Unit> = suspendCoroutine { continuation ->
    UserMessagingPlatform.showPrivacyOptionsForm(activity) { continuation.resume(it.toResult()) }
}
