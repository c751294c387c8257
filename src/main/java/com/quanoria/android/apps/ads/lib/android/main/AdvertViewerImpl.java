/*
 * Runs the ads for one host activity as a lifecycle observer, built from the activity and an
 * AdvertViewerParameters. It holds three Lazy ad objects (interstitial, rewarded interstitial,
 * rewarded) and an optional banner. The interstitial object is built around the
 * rewarded-interstitial value, and the rewarded object around the interstitial one, so reading
 * either pulls in its dependency. onCreate builds the banner, loads ads and wires dialog result
 * listeners; onPause and onResume reach into the banner's ad view; onDestroy destroys the banner
 * and logs the registry count. Show requests go through getAdLoader, either with a completion
 * callback or as a suspending call.
 */
package com.quanoria.android.apps.ads.lib.android.main;

import android.location.Location;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.app.android.apps.ads.lib.android.banner.BannerAd;
import com.app.android.apps.ads.lib.android.banner.BannerAdImpl;
import com.app.android.apps.ads.lib.android.dialog.BooleanResultListener;
import com.app.android.apps.ads.lib.android.dialog.ResultDialog;
import com.app.android.apps.ads.lib.android.interstitial.InterstitialAds;
import com.app.android.apps.ads.lib.android.interstitial.InterstitialAdsImpl;
import com.app.android.apps.ads.lib.android.interstitial.rewarded.RewardedInterstitialAds;
import com.app.android.apps.ads.lib.android.interstitial.rewarded.RewardedInterstitialAdsImpl;
import com.app.android.apps.ads.lib.android.rewarded.RewardedAds;
import com.app.android.apps.ads.lib.android.rewarded.RewardedAdsImpl;
import com.app.android.apps.ads.lib.android.state.AdRegistry;
import com.app.android.apps.ads.lib.android.state.AdRegistryImpl;
import com.app.android.apps.ads.lib.android.state.LocationHolder;
import com.app.android.apps.ads.lib.android.state.SameViewerPredicate;
import com.app.android.apps.ads.lib.android.viewer.AdvertViewer;
import com.app.android.apps.ads.lib.android.viewer.AdvertViewerParameters;
import com.app.android.apps.ads.lib.android.viewer.BannerLayoutListener;

import b.e.b.b.g.a.k1;
import b.e.b.b.g.a.r2;

import c.m.b.r;
import c.p.e_2;
import c.p.u;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AdvertViewerImpl extends AdvertViewer implements DefaultLifecycleObserver {

    public final r activity;
    public final AdvertViewerParameters adParameters;
    public final Lazy adLoader;
    public final Lazy rewardController;
    public final Lazy rewardManager;

    /**
     * Set only in onCreate when a banner container id is configured, and null otherwise; each
     * lifecycle method that uses it checks for null first.
     */
    public BannerAd adController;

    public AdvertViewerImpl(r activity, AdvertViewerParameters parameters) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        this.activity = activity;
        this.adParameters = parameters;
        // The factory reads rewardController through getValue, so the interstitial ads share the
        // single rewarded-interstitial instance that onCreate loads and the
        // rewardedInterstitialSuccess listener rewards.
        this.adLoader = b.e.b.c.a_2.D0(new Function0<InterstitialAds>() {

            @Override
            public InterstitialAds invoke() {
                return new InterstitialAdsImpl(activity, (RewardedInterstitialAds) rewardController.getValue());
            }
        });
        this.rewardController = b.e.b.c.a_2.D0(new Function0<RewardedInterstitialAds>() {

            @Override
            public RewardedInterstitialAds invoke() {
                return new RewardedInterstitialAdsImpl(activity);
            }
        });
        // Built on getAdLoader(), so producing this value also produces the interstitial and
        // rewarded-interstitial values if they do not exist yet.
        this.rewardManager = b.e.b.c.a_2.D0(new Function0<RewardedAds>() {

            @Override
            public RewardedAds invoke() {
                return new RewardedAdsImpl(activity, getAdLoader());
            }
        });
        activity.p.a(this);
    }

    /**
     * Static accessor used by the rewardedInterstitialSuccess listener in onCreate to reach the
     * rewarded-interstitial value.
     */
    public static final RewardedInterstitialAds getRewardController(AdvertViewerImpl impl) {
        return (RewardedInterstitialAds) impl.rewardController.getValue();
    }

    public final InterstitialAds getAdLoader() {
        return (InterstitialAds) adLoader.getValue();
    }

    @Override
    public Object awaitInterstitial(String str, Integer num, Continuation<? super Unit> continuation) {
        SafeContinuation safeContinuation = new SafeContinuation(b.e.b.c.a_2.t0(continuation));

        getAdLoader().show(str, num, new AdResumeCallback(safeContinuation));
        Object result = safeContinuation.getOrThrow();
        // If show already ran the completion before returning, getOrThrow holds the result and
        // Unit is returned directly. Otherwise COROUTINE_SUSPENDED is returned, and the caller
        // resumes later when the callback fires.
        if (result != CoroutineSingletons.COROUTINE_SUSPENDED) {
            return Unit.INSTANCE;
        }
        Intrinsics.checkNotNullParameter(continuation, "frame");
        return result;
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        BannerAd controller = this.adController;
        if (controller != null) {
            BannerAdImpl banner = (BannerAdImpl) controller;
            if (banner.reloadOnResume) {
                b.e.b.b.a.k bannerView = banner.adView;
                if (bannerView != null) {
                    b.e.b.b.a.f_2.a_2 builder = new b.e.b.b.a.f_2.a_2();
                    Location location = LocationHolder.location;
                    // The last known location is put on the request only when LocationHolder has
                    // one; otherwise the request carries none.
                    if (location != null) {
                        builder.a.j = location;
                    }
                    b.e.b.b.a.f_2 request = new b.e.b.b.a.f_2(builder);
                    Intrinsics.checkNotNullExpressionValue(request, "builder.build()");
                    bannerView.a(request);
                }
            }
            // Re-reads adView for the second step, so a banner without a view skips it no matter
            // how reloadOnResume is set.
            b.e.b.b.a.k adView = banner.adView;
            if (adView != null) {
                r2 adClient = adView.n_2;
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    k1 adManager = adClient.i;
                    if (adManager != null) {
                        adManager.e();
                    }
                } catch (RemoteException e) {
                    b.e.b.b.c.a_2.Y0("#007 Could not call remote method.", e);
                }
            }
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        BannerAd controller = this.adController;
        if (controller != null) {
            ((BannerAdImpl) controller).destroy();
        }
        // The shared instance must be an AdRegistryImpl; any other implementation makes this cast
        // throw ClassCastException.
        AdRegistryImpl registry = (AdRegistryImpl) AdRegistry.Companion.instance;
        registry.getClass();
        Intrinsics.checkNotNullParameter(this, "advertViewerImpl");
        f.l.d_2.j(registry.references, new SameViewerPredicate(this));
        // With two instances in the registry this reads "Number of ad instances is 2".
        Object[] values = {Intrinsics.stringPlus("Number of ad instances is ", Integer.valueOf(registry.instances().size()))};
        Intrinsics.checkNotNullParameter(values, "values");
        Log.d("halo_ads_lib", f.l.d_2.f(values, ", ", null, null, 0, null, null, 62));
        u lifecycle = this.activity.p;
        lifecycle.d("removeObserver");
        lifecycle.b_5.g(this);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // With no container id configured, banner setup is skipped entirely and adController stays
        // null.
        Number number = this.adParameters.bannerContainerId;
        if (number != null) {
            int intValue = number.intValue();

            // The id must resolve to an existing RelativeLayout: a missing view fails the not-null
            // check, and another view type fails the cast.
            final View findViewById = activity.findViewById(intValue);
            Intrinsics.checkNotNullExpressionValue(findViewById, "activity.findViewById(it)");
            RelativeLayout relativeLayout = (RelativeLayout) findViewById;
            BannerAdImpl newBanner = new BannerAdImpl(activity, this.adParameters.bannerConfig);
            final BannerAdImpl banner = newBanner;
            // If the container has not been laid out yet or has a pending layout, attaching is
            // left to a BannerLayoutListener holding the banner and container; otherwise the
            // banner attaches at once.
            if (!ViewCompat.isLaidOut(relativeLayout) || relativeLayout.isLayoutRequested()) {
                relativeLayout.addOnLayoutChangeListener(new BannerLayoutListener(banner, relativeLayout));
            } else {
                banner.attach(relativeLayout);
            }
            // Assigned straight away, even when attaching is still pending, so the later pause,
            // resume and destroy steps can reach the banner.
            this.adController = banner;
        }
        // Interstitial and rewarded-interstitial ads always load here; rewarded ads load only when
        // rewardedEnabled is true.
        getAdLoader().load();
        ((RewardedInterstitialAds) this.rewardController.getValue()).load();
        if (this.adParameters.rewardedEnabled) {
            ((RewardedAds) this.rewardManager.getValue()).load();
        }
        r hostActivity = this.activity;
        // Passes a dialog's Boolean result to the rewarded ads' onDialogResult; getValue builds
        // rewardManager on demand, even when rewardedEnabled was false and it was never loaded.
        Function1<Boolean, Unit> resultCallback = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean bool) {
                ((RewardedAds) rewardManager.getValue()).onDialogResult(bool.booleanValue());
                return Unit.INSTANCE;
            }
        };
        Intrinsics.checkNotNullParameter(hostActivity, "activity");
        Intrinsics.checkNotNullParameter(resultCallback, "result");
        // Registers the callback, wrapped in a BooleanResultListener, on the activity's q() object
        // under the "RewardedDialog" key, with the activity passed as well.
        hostActivity.q().d0("RewardedDialog", hostActivity, new BooleanResultListener(resultCallback));
        // The two ResultDialog listeners send "rewardedSuccess" to the rewarded ads' onRewarded
        // and "rewardedInterstitialSuccess" to the rewarded-interstitial ads' onRewarded.
        ResultDialog.Companion.setResultListener(this.activity, "rewardedSuccess", new Function0<Unit>() {

            @Override
            public Unit invoke() {
                ((RewardedAds) rewardManager.getValue()).onRewarded();
                return Unit.INSTANCE;
            }
        });
        ResultDialog.Companion.setResultListener(this.activity, "rewardedInterstitialSuccess", new Function0<Unit>() {

            @Override
            public Unit invoke() {
                getRewardController(AdvertViewerImpl.this).onRewarded();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        BannerAd controller = this.adController;
        if (controller != null) {
            b.e.b.b.a.k adView = ((BannerAdImpl) controller).adView;
            if (adView != null) {
                r2 adClient = adView.n_2;
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    k1 adManager = adClient.i;
                    if (adManager != null) {
                        adManager.d();
                    }
                } catch (RemoteException e) {
                    b.e.b.b.c.a_2.Y0("#007 Could not call remote method.", e);
                }
            }
        }
    }

    @Override
    public void showInterstitial(String str, Integer num, Function0<Unit> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        getAdLoader().show(str, num, completion);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        e_2.f(this, owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        e_2.e(this, owner);
    }
}
