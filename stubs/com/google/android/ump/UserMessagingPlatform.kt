// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform is
// not served, and its consent server cannot be reached here): the members the app calls. The
// consent state is kept in this process's preferences. An info update answers as the server does
// for a region where no consent is needed: an unknown state becomes NOT_REQUIRED. A stored state
// stays; no form can be loaded, so a form is only "shown" when none is required.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation internal constructor(private val preferences: SharedPreferences) {
    enum class PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED, UNKNOWN }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    /** One of the ConsentStatus values, as stored. */
    val consentStatus: Int
        get() = preferences.getInt(KEY_STATUS, ConsentStatus.UNKNOWN)

    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
        get() = when (consentStatus) {
            ConsentStatus.UNKNOWN -> PrivacyOptionsRequirementStatus.UNKNOWN
            ConsentStatus.NOT_REQUIRED -> PrivacyOptionsRequirementStatus.NOT_REQUIRED
            else -> PrivacyOptionsRequirementStatus.REQUIRED
        }

    fun canRequestAds(): Boolean =
        consentStatus == ConsentStatus.OBTAINED || consentStatus == ConsentStatus.NOT_REQUIRED

    fun requestConsentInfoUpdate(
        activity: Activity,
        parameters: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) {
        if (consentStatus == ConsentStatus.UNKNOWN) {
            preferences.edit().putInt(KEY_STATUS, ConsentStatus.NOT_REQUIRED).apply()
        }
        onSuccess.onConsentInfoUpdateSuccess()
    }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    companion object {
        const val KEY_STATUS = "consentStatus"
        internal const val NO_SERVER = "The consent server cannot be reached."
    }
}

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }

}

object UserMessagingPlatform {
    @JvmStatic
    fun getConsentInformation(context: Context) =
        ConsentInformation(context.getSharedPreferences("user-messaging-platform", Context.MODE_PRIVATE))

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) =
        listener.onConsentFormDismissed(
            if (getConsentInformation(activity).consentStatus == ConsentInformation.ConsentStatus.REQUIRED)
                FormError(2, ConsentInformation.NO_SERVER) else null
        )

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) =
        listener.onConsentFormDismissed(FormError(2, ConsentInformation.NO_SERVER))
}
