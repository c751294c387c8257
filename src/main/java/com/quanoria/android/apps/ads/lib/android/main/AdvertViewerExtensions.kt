/*
 * Suspends the calling coroutine while an interstitial advert is offered for the given placement
 * and frequency, and resumes it once the viewer calls the supplied close callback.
 */
@file:Keep
@file:JvmName("AdvertViewerExtensions")

package com.quanoria.android.apps.ads.lib.android.main

import adviewer.AdvertViewer
import adviewer.AdvertViewerImpl
import androidx.annotation.Keep
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun AdvertViewer.showInterstitialAdIfNeeded(placement: String? = null, frequency: Int? = null) {
    // If onClosed is never called, the caller stays suspended until cancelled; a receiver that is
    // not an AdvertViewerImpl throws ClassCastException at the cast.
    suspendCancellableCoroutine<Unit> { continuation ->
        val onClosed: () -> Unit = { continuation.resume(Unit) }
        (this as AdvertViewerImpl).onAdClick(placement, frequency, onClosed)
    }
}
