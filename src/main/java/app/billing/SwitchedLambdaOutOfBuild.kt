/*
 * Runs one of many small callbacks chosen by a kind number. Each branch casts the captured object
 * and the argument to the types that kind expects, acts on them, and returns a value or Unit. The
 * branches cover offer filtering and mapping, the main screen's fullscreen switch, the features
 * and subscription lists, serialization builders, Crashlytics keys, banners, rewarded ads and the
 * end of app start. Branches share no state with each other and work only through their captured
 * object, their argument and singletons such as AdsManager, AppLifecycleTracker and
 * BillingManager. Kind 21 builds a SwitchedLambda of kind 24 for the ad it shows.
 */
package app.billing

// The kinds of SwitchedLambda that are not in the build (billing, ads, app start, export and
// library pieces merged into it); SwitchedLambda.kt holds kinds 19 (the compass bearing), 8 (the
// saved list's rows) and 25-27 (GPX/KML metadata, time stamp and point). They join it
// as their areas come in. Kinds 2 and 3 (the photo explorer's setting) are in SwitchedLambda.kt too.

import advert.viewer.AdvertViewerPresenter
import android.content.Context
import android.location.Location
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import app.admanager.AdsManager
import app.ads.AdRequestBuilder
import app.ads.AdType
import app.ads3.BannerAdLoader
import app.adutil.AdUtils
import app.banner.BannerHolder
import app.banner.BannerManager
import app.banner.BannerSizeMode
import app.billing2.FlowState
import app.compass.CompassViewModel
import app.core4.DialogLauncher
import app.core4.TaggedHolder
import app.features.FeaturesViewModel
import app.format.CurrencyFormatter
import app.lifecycle.ActionItem
import app.lifecycle.OfferDetailItem
import app.lifecycle.StatusItem
import app.lifecycle2.AppLifecycleTracker
import app.location.LocationData
import app.location2.BaseLocationData
import app.location2.LocationDataWithDistance
import app.location2.LocationItem
import app.offers.OfferDetail
import app.offers.OfferPair
import app.offers.ProductOffer
import app.purchases.PurchaseCheckTask
import app.quanovo.SavedActions
import app.settings.SettingsUpdateJob
import app.settings.StorageSettings
import billing.ui.SubscriptionViewModel
import app.util.AppHelper
import com.android.billingclient.api.Purchase
import com.google.firebase.crashlytics.KeyValueBuilder
import com.melralor.gps.coordinates.lite.ui.MainActivity
import kotlin.jvm.internal.ClassReference
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.roundToInt
import presentation.FeatureRewardRequest
import presentation.PresentationData
import presentation.RemoveAdsRewardRequest

/**
 * If a kind gets a captured object or argument of another type, the cast in its branch throws a
 * ClassCastException.
 */
private fun switchedLambdaOutOfBuild(switch: Int, captured: Any, p: Any?): Any? {
        when (switch) {
            0 -> {
                // Keeps only the flows whose product id is one of the manager's product ids, so
                // this works as a filter predicate.
                val productDetails = p as FlowState
                val manager = captured as BillingManager
                return productDetails.productId in manager.productIds
            }
            1 -> {
                val productDetails = p as FlowState
                // Builds one ProductOffer per offer detail, each paired with the purchase whose
                // first product is this product id, or with null. A null offer list gives an empty
                // list, and a null offer entry throws at the non-null assertion.
                val purchases = captured as List<*>
                val offers = productDetails.offerDetails
                return if (offers != null) {
                    offers.map { offer ->
                        val purchase = purchases.find {
                            (it as Purchase).products.first() == productDetails.productId
                        } as Purchase?
                        ProductOffer(productDetails, offer!!, purchase)
                    }
                } else emptyList<Any>()
            }
            4 -> {
                val message = p as String?
                val settings = captured as StorageSettings
                // A null message does nothing. Otherwise a SettingsUpdateJob built from these
                // settings and the message is handed on, together with a value taken from the
                // settings' owner.
                if (message != null) {
                    Ca.E_2.q(
                        androidx.lifecycle.a0_2.g(settings.owner),
                        null,
                        null,
                        SettingsUpdateJob(settings, message, null),
                        3
                    )
                }
                return Unit
            }
            5 -> {
                val fullscreen = p as Boolean
                val activity = captured as MainActivity
                // The two branches mirror each other step for step, so switching fullscreen off
                // restores everything that switching it on hid. GONE also frees the space of the
                // navigation bar and ad container.
                if (fullscreen) {
                    activity.viewDB.bottomNavigationView.visibility = View.GONE
                    activity.viewDB.adContainer.visibility = View.GONE
                    activity.supportActionBar?.hide()
                    WindowInsetsControllerCompat(activity.window, activity.viewDB.mainLayout)
                        .hide(WindowInsetsCompat.Type.statusBars())
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                } else {
                    activity.viewDB.bottomNavigationView.visibility = View.VISIBLE
                    activity.viewDB.adContainer.visibility = View.VISIBLE
                    activity.supportActionBar?.show()
                    WindowInsetsControllerCompat(activity.window, activity.viewDB.mainLayout)
                        .show(WindowInsetsCompat.Type.statusBars())
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
                return Unit
            }
            6 -> {
                val features = p as List<*>
                val viewModel = captured as FeaturesViewModel
                // The StatusItem always comes first, before one ActionItem per feature in list
                // order. The item's label is the tracker's label plus a plus sign. This throws
                // when no AppLifecycleTracker instance is set.
                return buildList<Any> {
                    val tracker = requireNotNull(AppLifecycleTracker.instance)
                    add(StatusItem("${tracker.label}+", viewModel.getString(2132017670)))
                    addAll(features.map { detail -> ActionItem(detail as OfferDetail) })
                }
            }
            7 -> {
                @Suppress("UNCHECKED_CAST")
                val result = p as Result<OfferPair>?
                val viewModel = captured as SubscriptionViewModel
                // A null result and a failed result both become null here, so each text shows a
                // dash and no pair is attached.
                val offerPair = result?.getOrNull()
                val formatter = viewModel.formatter
                return if (offerPair == null) {
                    OfferDetailItem("-", "-", "-", "-", "-", "-", null)
                } else {
                    val basePlan = offerPair.basePlan
                    val currentPriceTxt = formatter.formatPrice(basePlan)
                    val offer = offerPair.offer
                    val offerTxt = formatter.formatPrice(offer)
                    val price = offer.price
                    val currency = offer.currency
                    val perSubPrice = (formatter.currencyFormatter as CurrencyFormatter).format(price, currency)
                    val context = formatter.context as Context
                    val perSub = "$perSubPrice ${currency.symbol} / ${context.getString(2132018471)}"
                    // The discount is one minus the ratio of the offer's normalized price to the
                    // base plan's, given as a rounded percentage. For example, a ratio of 0.75
                    // gives 25.
                    val discount = context.getString(
                        2132018181,
                        ((1.0 - offer.normalizedPrice / basePlan.normalizedPrice) * 100.0).roundToInt()
                    )
                    OfferDetailItem(
                        currentPriceTxt,
                        offerTxt,
                        perSub,
                        discount,
                        formatter.formatPeriod(basePlan.period, basePlan.periodUnit),
                        formatter.formatPeriod(offer.period, offer.periodUnit),
                        offerPair
                    )
                }
            }
            9 -> {
                val builder = p as Wa.a_2
                val serializer = captured as Ua.d_2
                // Adds a "type" entry and a "value" entry and then sets b to an empty list. The
                // value's name reads kotlinx.serialization.Polymorphic with the simple name of the
                // class in serializer.a between angle brackets.
                Wa.a_2.a(builder, "type", Ya.h0_2.b)
                Wa.a_2.a(
                    builder,
                    "value",
                    w2.g_2.e(
                        "kotlinx.serialization.Polymorphic<" + (serializer.a as ClassReference).simpleName + ">",
                        Wa.k_2.b,
                        arrayOf<Wa.g_2>()
                    )
                )
                builder.b = emptyList()
                return Unit
            }
            10 -> {
                val builder = p as KeyValueBuilder
                val additionalData = captured as Map<*, *>
                for ((key, value) in additionalData) {
                    // Each map pair becomes one Crashlytics custom key. A key or value that is not
                    // a String fails the cast.
                    builder.key(key as String, value as String)
                }
                return Unit
            }
            11 -> {
                val banner = p as BannerHolder
                val manager = captured as BannerManager
                // Detaches this banner from the manager's containers, so the manager no longer
                // keeps it.
                manager.containers.remove(banner)
                return Unit
            }
            12 -> {
                val requestBuilder = p as AdRequestBuilder
                val banner = captured as BannerHolder
                // Only this size mode gets the collapsible extra, with the value top. Other modes
                // leave the request as it is.
                if (banner.sizeMode == BannerSizeMode.Collapsible) {
                    requestBuilder.addExtras(bundleOf("collapsible" to "top"))
                }
                return Unit
            }
            13 -> {
                val index = p as Int
                val descriptor = captured as Wa.h_2
                // Gives the text "name: result" for one index, pairing entry f[index] with the
                // result of b() on entry g[index].
                return "${descriptor.f[index]}: ${descriptor.g[index].b()}"
            }
            14 -> {
                val builder = p as Wa.a_2
                builder.b = emptyList()
                return Unit
            }
            15 -> {
                val index = p as Int
                val descriptor = captured as Ya.W_2
                return "${descriptor.e[index]}: ${descriptor.i(index).b()}"
            }
            16 -> {
                val builder = p as Wa.a_2
                val serializer = captured as Ya.i0_2
                // Adds three entries in a fixed order, first, second and third, each taken from
                // d() of the serializer's a, b and c.
                Wa.a_2.a(builder, "first", serializer.a.d())
                Wa.a_2.a(builder, "second", serializer.b.d())
                Wa.a_2.a(builder, "third", serializer.c.d())
                return Unit
            }
            17 -> {
                val node = p as Za.m_2
                val encoder = captured as ab.s_2
                // Uses the last entry of encoder.a as the String name, which throws if that
                // collection is empty.
                encoder.N(node, encoder.a.last() as String)
                return Unit
            }
            18 -> {
                val node = p as Za.m_2
                @Suppress("UNCHECKED_CAST")
                val result = captured as Ref.ObjectRef<Za.m_2>
                // Stores the node in the shared reference, so the code holding that reference can
                // read it after this callback returns.
                result.element = node
                return Unit
            }
            20 -> {
                val earned = p as Boolean
                val actions = captured as SavedActions
                val activity = AdsManager.currentActivity()
                // The reward is granted and confirmed only when the ad was earned and an activity
                // is on screen. An earned reward with no activity takes the else path, so no
                // reward is granted, and the pending callback runs once and is cleared.
                if (earned && activity != null) {
                    val state = AdsManager.state()
                    val duration = state.settings.rewardedInterstitialReward
                    state.rewardedInterstitialRewards.grantReward(duration, null)
                    DialogLauncher.showSuccessDialog(
                        activity,
                        "RewardedInterstitialAdSuccessDialog",
                        AdsManager.state().settings.rewardedInterstitialReward
                    )
                } else {
                    @Suppress("UNCHECKED_CAST")
                    (actions.pendingCallback as (() -> Any?)?)?.invoke()
                    actions.pendingCallback = null
                }
                return Unit
            }
            21 -> {
                val show = p as Boolean
                val presenter = captured as AdvertViewerPresenter
                val helper = presenter.rewardHelper
                if (show) {
                    // A kind-24 SwitchedLambda for the same helper is paired with the
                    // presentation. The ad loader loads only when tryShowAd returns true. Not
                    // showing finishes the helper at once.
                    val block = SwitchedLambda(24, helper)
                    val presentation = helper.presentation as PresentationData
                    if (AdUtils.tryShowAd(presentation, SwitchedTask(block, 8, presentation))) {
                        presentation.adLoader.load()
                    }
                } else helper.finish()

                return Unit
            }
            22 -> {
                val ad = p as Q5.j_2?
                val loader = captured as BannerAdLoader
                // The loaded ad is registered as the open ad before the loader handles it, and a
                // null ad goes through both calls too.
                AdsManager.registerAd(AdType.OpenAd, ad)
                AdUtils.handleLoadedAd(loader, ad, false)
                return Unit
            }
            23 -> {
                val earned = p as Boolean
                val holder = captured as TaggedHolder
                // The remove-ads reward is granted for the configured duration as soon as the ad
                // was earned, whether or not a request is pending.
                if (earned) {
                    val state = AdsManager.state()
                    val duration = state.settings.removeAdsReward
                    state.removeAdsRewards.grantReward(duration, null)
                }
                val request = holder.pendingRequest as RemoveAdsRewardRequest?
                if (request != null && request.showConfirmation && earned) {
                    val activity = AdsManager.currentActivity()
                    if (activity != null) {
                        DialogLauncher.showSuccessDialog(
                            activity,
                            "RemoveAdsRewardedSuccessDialog",
                            AdsManager.state().settings.removeAdsReward
                        )
                    } else {
                        (holder.pendingRequest as RemoveAdsRewardRequest?)?.onComplete?.invoke()
                        holder.pendingRequest = null
                    }
                } else {
                    request?.onComplete?.invoke()
                    holder.pendingRequest = null
                }
                return Unit
            }
            24 -> {
                val adShown = p as Boolean
                val helper = captured as AppHelper
                val duration = AdsManager.state().settings.featureReward
                // The feature reward uses the pending request's featureId, which is null when no
                // request is pending.
                if (adShown) {
                    val shownRequest = helper.request as FeatureRewardRequest?
                    (helper.rewards as SavedActions).grantReward(duration, shownRequest?.featureId)
                }
                val request = helper.request as FeatureRewardRequest?
                if (request != null && request.showConfirmation && adShown) {
                    val activity = AdsManager.currentActivity()
                    if (activity != null) {
                        DialogLauncher.showSuccessDialog(activity, "FeatureRewardedSuccessDialog", duration)
                    } else {
                        helper.finish()
                    }
                } else {
                    helper.finish()
                }
                return Unit
            }
            28 -> {
                val activity = p as FragmentActivity
                // Throws if no BillingManager instance is set, before the purchase check for this
                // activity is started.
                requireNotNull(BillingManager.instance)
                Ca.E_2.q(
                    androidx.lifecycle.a0_2.g(activity),
                    null,
                    null,
                    PurchaseCheckTask(activity, activity, true, null),
                    3
                )
                return Unit
            }
            else -> {
                // Every kind not matched above lands here, so its captured object must be an
                // AppLifecycleTracker. It logs the end of app start and clears both the start
                // watcher and the start timeout.
                val tracker = captured as AppLifecycleTracker
                Log.d("halo_lifecycle_lib", arrayOf<Any>("Finished app start").joinToString(" "))
                tracker.startWatcher = null
                tracker.startTimeout = null
                return Unit
            }
        }
}
