/*
 * Checks that every argument is non-null and that the call is on the main thread, then initializes
 * flags from the context. After that it either queues the load on a background executor or loads
 * directly through an ad unit loader. Both paths receive the same callback.
 */
package app.ads2;

import adsapi.AdRequest;

import adsinternal.AdFlags;
import adsinternal.AdGates;
import adsinternal.AdUnitLoader;

import ads.client.ClientSettings;

import dispatch.EventDispatcher;

import executors.AdExecutors;

import android.app.Activity;
import android.content.Context;

import checks.StatusException;

/**
 * Loads an ad for an ad unit id and reports the result to the given callback.
 */
public abstract class AdLoader {
    /**
     * Shows the ad.
     */
    public abstract void show(Activity activity);

    public static void loadAd(final Context context,
            final String adUnitId, final AdRequest adRequest,
            final AdLoadCallback loadCallback) {
        StatusException.checkNotNull("Context cannot be null.", context);
        StatusException.checkNotNull("AdUnitId cannot be null.", adUnitId);
        StatusException.checkNotNull("AdRequest cannot be null.", adRequest);
        StatusException.checkNotNull("LoadCallback cannot be null.", loadCallback);
        StatusException.checkMainThread("#008 Must be called on the main UI thread.");
        AdFlags.initialize(context);

        // Background loading happens only when both the gate and the client flag are true.
        // Otherwise control falls through to the direct load, and the return keeps the two paths
        // exclusive.
        if ((Boolean) AdGates.BACKGROUND_LOADING.get() && ((Boolean) ClientSettings.INSTANCE.flags.get(AdFlags.BACKGROUND_LOADING)).booleanValue()) {
            AdExecutors.BACKGROUND.execute(new EventDispatcher(context, adUnitId, adRequest, loadCallback, 8));
            return;
        }
        AdUnitLoader loader = new AdUnitLoader(context, adUnitId);
        loader.load(adRequest.params, loadCallback);
    }
}
