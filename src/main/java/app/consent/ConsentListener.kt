package app.consent

import androidx.fragment.app.FragmentActivity
import app.lifecycle2.ActivityListener
import app.lifecycle2.AppStartListener
import app.lifecycle2.AppStartResult
import base.BaseActivity

/**
 * The consent flow: at app start it is awaited (awaitConsent gives the app start's result), and
 * each created activity requests it.
 */
interface ConsentListener : AppStartListener, ActivityListener {
    fun requestConsent(activity: BaseActivity)

    suspend fun awaitConsent(activity: BaseActivity): Any

    override suspend fun start(activity: FragmentActivity): AppStartResult = awaitConsent(activity) as AppStartResult

    override fun onCreated(activity: FragmentActivity) = requestConsent(activity)
}
