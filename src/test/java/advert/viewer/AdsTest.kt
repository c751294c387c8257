/*
 * Drives AdvertViewerPresenter under Robolectric, with consent state written straight into the
 * preferences the User Messaging Platform reads. The tests cover how often interstitials show on
 * clicks, how loading waits for consent, and how a failed banner is retried. The main looper is
 * idled by hand, so posted work runs only when idle is called.
 */
package advert.viewer

import android.app.Activity
import android.os.Looper
import android.widget.RelativeLayout
import app.banner.BannerSizeMode
import app.banner.FailedToLoad
import app.banner.Loading
import app.lifecycle2.AppLifecycleTracker
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.ump.ConsentInformation
import com.melralor.gps.coordinates.lite.TestProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * This runs before each test, so the process is started before giveConsent reads
     * AppLifecycleTracker.instance.
     */
    @Before
    fun startProcess() = TestProcess.start()

    /** The consent the User Messaging Platform keeps once the user gave it. */
    private fun giveConsent() = requireNotNull(AppLifecycleTracker.instance).context
        .getSharedPreferences("user-messaging-platform", 0).edit()
        .putInt(ConsentInformation.KEY_STATUS, ConsentInformation.ConsentStatus.OBTAINED).commit()

    /**
     * Runs the work queued on Robolectric's main looper, which otherwise stays pending.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** An interstitial as the ads client hands it over; showing it closes it at once. */
    private class ServedInterstitial(val shown: MutableList<Activity>) : InterstitialAd() {
        // Overridden so the presenter can attach its callback. show then fires the dismissal at
        // once, as if the user closed the ad.
        override var fullScreenContentCallback: FullScreenContentCallback? = null
        override fun show(activity: Activity) {
            shown += activity
            fullScreenContentCallback?.onAdDismissedFullScreenContent()
        }
    }

    @Test
    fun interstitialShowsOnTheConfiguredClickAndNotBefore() {
        giveConsent()
        val activity = TestProcess.themedActivity().setup().get()
        val presenter = AdvertViewerPresenter()
        idle()
        val shown = mutableListOf<Activity>()
        var completions = 0
        // With 3 passed as the count, clicks 1 and 2 show nothing and click 3 shows the ad. Click
        // 4 shows nothing again, so the list keeps one entry. completions still rises on every
        // click.
        repeat(4) { click ->
            presenter.interstitialController.loader.cache.ad = ServedInterstitial(shown)
            presenter.onAdClick("save", 3) { completions++ }
            assertEquals("click ${click + 1}", if (click < 2) 0 else 1, shown.size)
            assertEquals(click + 1, completions)
        }
        // The single showing used the activity the test set up.
        assertEquals(listOf(activity), shown)
    }

    @Test
    fun withoutConsentNothingPreloadsUntilConsentIsGiven() {
        // A user whose region requires consent and who has not answered the form yet.
        requireNotNull(AppLifecycleTracker.instance).context.getSharedPreferences("user-messaging-platform", 0).edit()
            .putInt(ConsentInformation.KEY_STATUS, ConsentInformation.ConsentStatus.REQUIRED).commit()
        TestProcess.themedActivity().setup()
        val presenter = AdvertViewerPresenter()
        // With consent REQUIRED, a click starts none of the four loaders.
        presenter.onAdClick(null, 1) { }
        val loaders = listOf(presenter.interstitialController, presenter.rewardedController, presenter.adState, presenter.bannerController).map { it.loader }
        assertFalse(loaders.any { it.isLoading })

        giveConsent()
        // Once consent is given and reported, all four loaders start at once. After idling, none
        // holds a loaded ad.
        presenter.onConsentChanged()
        assertTrue(loaders.all { it.isLoading })
        idle()
        assertFalse(loaders.any { it.cache.isLoaded() })
    }

    @Test
    fun bannerThatFailedToLoadRetriesOnTheNextStart() {
        giveConsent()
        val controller = TestProcess.themedActivity().setup()
        val container = RelativeLayout(controller.get()).also { controller.get().setContentView(it) }
        val presenter = AdvertViewerPresenter()
        // Adding the banner starts its load at once, so the holder is Loading before any idle.
        presenter.addBanner(container, false, BannerSizeMode.Bottom)
        val holder = presenter.adListeners.containers.single()
        assertTrue(holder.currentState() is Loading)
        // The load ends in failure once the looper runs.
        idle()
        assertTrue(holder.currentState() is FailedToLoad)

        // Restarting the activity sends the failed banner back to Loading. The container keeps one
        // child, so the retry adds no second view.
        controller.pause().stop().start()
        assertTrue(holder.currentState() is Loading)
        assertEquals(1, container.childCount)
    }
}
