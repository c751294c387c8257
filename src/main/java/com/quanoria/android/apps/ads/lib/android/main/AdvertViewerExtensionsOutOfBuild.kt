/*
 * Suspending wrappers that turn the advert viewer's callback-based hide-ads and feature-unlock
 * flows into a Boolean result, resuming the caller when the viewer's callback fires. The unlock
 * path either grants at once or parks an UnlockRequest on the viewer's feature unlocker, which
 * finishPending later settles.
 */
package com.quanoria.android.apps.ads.lib.android.main

import adsdk.Ads
import adviewer.AdvertViewer
import adviewer.AdvertViewerImpl
import androidx.fragment.app.FragmentActivity
import billing.PurchaseRepository
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import unlock.RewardedAdController
import unlock.UnlockDialog
import unlock.UnlockRequest
import util.tryShow

// The advert viewer's hide-ads and feature-unlock extensions: nothing calls them, and they need the
// unlock module (UnlockDialog, RewardedAdController, PurchaseRepository), which is not in the tree.

suspend fun AdvertViewer.hideAdsForDurationIfNeeded(showDialog: Boolean = true): Boolean =
    suspendCancellableCoroutine { continuation ->
        val onResult: (Boolean) -> Unit = { hidden -> continuation.resume(hidden) }
        (this as AdvertViewerImpl).hideAdsForDuration(showDialog, onResult)
    }

suspend fun AdvertViewer.unlockFeatureIfNeeded(
    feature: String? = null,
    showDialog: Boolean = true,
    allowRewarded: Boolean = true
): Boolean = suspendCancellableCoroutine { continuation ->
    val onResult: (Boolean) -> Unit = { unlocked -> continuation.resume(unlocked) }
    val viewer = this as AdvertViewerImpl
    // The caller's result arrives only through onFeatureUnlocked, which is handed onResult.
    val onUnlocked: () -> Unit = { viewer.onFeatureUnlocked(feature, onResult) }
    val unlocker = viewer.featureUnlocker
    // With ads disabled, or the feature already unlocked in the purchase repository, the feature
    // is granted with no dialog or ad.
    if (!(Ads.settings().areAdsEnabled() && !(unlocker.purchases as PurchaseRepository).isUnlocked(feature))) {
        onUnlocked()
    } else {
        // The parked request carries onUnlocked, so whatever settles it later can complete the
        // suspended call.
        unlocker.pendingRequest = UnlockRequest(feature, showDialog, allowRewarded, onUnlocked)
        if (showDialog) {
            val showUnlockDialog: (FragmentActivity) -> Unit = { activity -> UnlockDialog.show(activity) }
            val activity = Ads.currentActivity()
            if (activity != null) {
                showUnlockDialog(activity)
            } else {
                // With no current activity the dialog cannot be shown, so the pending request is
                // settled at once.
                unlocker.finishPending()
            }
        } else {
            val onAdFinished: () -> Unit = { unlocker.finishPending() }
            val controller = unlocker.rewardedAds as RewardedAdController
            if (tryShow(controller) { controller.show(onAdFinished) }) {
                controller.adLoader.load()
            }
        }
    }
}
