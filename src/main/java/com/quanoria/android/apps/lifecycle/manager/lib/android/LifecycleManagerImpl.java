/*
 * Tracks the app's activities and runs app-start listeners when this observer's onStart fires. The
 * activity callbacks keep a set of weak references to created activities, plus a weak reference to
 * whichever activity was last started or resumed. On onStart, the registered listeners are walked
 * in PriorityComparator order and given the current activity until one returns a nonzero id. If
 * that id is 1, an AppStart is started with the later Subsequent listeners. It stays in
 * currentAppStart until its completion clears it.
 */
package com.quanoria.android.apps.lifecycle.manager.lib.android;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.app.android.apps.lifecycle.manager.lib.android.AppStart;
import com.app.android.apps.lifecycle.manager.lib.android.LifecycleManager;
import com.app.android.apps.lifecycle.manager.lib.android.LifecycleManager.AppStartMode;
import com.app.android.apps.lifecycle.manager.lib.android.LifecycleManager.AppStartStore;
import com.app.android.apps.lifecycle.manager.lib.android.LifecycleManager.OnAppStartListener;
import com.app.android.apps.lifecycle.manager.lib.android.PreferencesAppStartStore;

import c.m.b.r;
import c.p.e0;
import c.p.e_2;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

public final class LifecycleManagerImpl implements LifecycleManager, Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    /**
     * A HashSet of listener and mode pairs: re-adding an equal pair changes nothing, while the
     * same listener with an unequal mode becomes a second entry.
     */
    public final HashSet<Pair<OnAppStartListener, AppStartMode>> listeners;
    public final Application application;
    /**
     * Last started or resumed activity, cleared only when that same activity is destroyed.
     */
    public WeakReference<Activity> currentActivityRef;
    /**
     * Weak references to created activities, kept in insertion order and filtered with
     * ActivityReferenceFilter on each destroy.
     */
    public LinkedHashSet<WeakReference<Activity>> activityRefs;
    /**
     * The AppStart in progress. It is set at the end of onStart and reset to null by its
     * completion, or by a later onStart that gets past the first guard.
     */
    public AppStart currentAppStart;
    /**
     * When true, the next onStart clears it and calls no listeners.
     */
    public boolean appStartCanceled;

    public LifecycleManagerImpl(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        e0.n.t.a(this);
        this.listeners = new HashSet<>();
        this.activityRefs = new LinkedHashSet<>();
    }

    /**
     * Every store uses the same private "lifecycle-lib-android" preferences file and is told apart
     * by key. The three optional values reach PreferencesAppStartStore unchanged, including null.
     */
    public AppStartStore createAppStartStore(final String str, Long l, Integer num, Long l2) {
        Intrinsics.checkNotNullParameter(str, "key");
        SharedPreferences sharedPreferences = this.application.getSharedPreferences("lifecycle-lib-android", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(\"lifecycle-lib-android\", Context.MODE_PRIVATE)");
        return new PreferencesAppStartStore(sharedPreferences, str, l, num, l2);
    }

    public void addAppStartListener(OnAppStartListener onAppStartListener, AppStartMode appStartMode) {
        Intrinsics.checkNotNullParameter(onAppStartListener, "onAppStartListener");
        Intrinsics.checkNotNullParameter(appStartMode, "appStartMode");
        // Priority must lie in the closed range 0 to 1: 0.0 and 1.0 pass, while 1.5 or -0.1 throws
        // IllegalArgumentException before anything is added. NaN fails both comparisons and is
        // rejected too.
        double doubleValue = Double.valueOf(appStartMode.getPriority()).doubleValue();
        int n = (doubleValue >= 0.0d && doubleValue <= 1.0d) ? 1 : 0;
        if (n == 0) {
            throw new IllegalArgumentException("Priority has to be between 0 and 1".toString());
        }
        this.listeners.add(new Pair<>(onAppStartListener, appStartMode));
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activityRefs.add(new WeakReference<>(activity));
    }

    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // This is cleared only when the destroyed activity is the current one.
        // getCurrentActivity() then returns null until another activity starts or resumes.
        if (this.currentActivityRef != null && this.currentActivityRef.get() == activity) {
            this.currentActivityRef = null;
        }
        // The filter matches both the destroyed activity and any reference whose activity has
        // already been collected.
        f.l.d_2.j(this.activityRefs, new ActivityReferenceFilter(activity));
    }

    public void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    public void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Started and resumed both overwrite the reference, so the current activity is whichever
        // got either callback last.
        this.currentActivityRef = new WeakReference<>(activity);
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(bundle, "outState");
    }

    public void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.currentActivityRef = new WeakReference<>(activity);
    }

    public void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        AppStart previousStart = this.currentAppStart;
        // A start still pending for the same current activity blocks this one and leaves it in
        // place; a pending start for another activity is dropped on the next line.
        if (previousStart != null && Intrinsics.areEqual(previousStart.activity, getCurrentActivity())) {
            Object[] values = {"previous app start not finished"};
            Intrinsics.checkNotNullParameter(values, "values");
            Log.d("halo_lifecycle_lib", f.l.d_2.f(values, " ", null, null, 0, null, null, 62));
            return;
        }
        this.currentAppStart = null;
        // The cancel flag swallows exactly one start: it is reset and no listener is called.
        if (this.appStartCanceled) {
            this.appStartCanceled = false;
            Object[] canceledValues = {"app start canceled"};
            Intrinsics.checkNotNullParameter(canceledValues, "values");
            Log.d("halo_lifecycle_lib", f.l.d_2.f(canceledValues, " ", null, null, 0, null, null, 62));
            return;
        }
        r activity = getCurrentActivity();
        // Also null when the current activity has been collected or is not an r.
        if (activity == null) {
            Object[] noActivityValues = {"no activity"};
            Intrinsics.checkNotNullParameter(noActivityValues, "values");
            Log.d("halo_lifecycle_lib", f.l.d_2.f(noActivityValues, " ", null, null, 0, null, null, 62));
            return;
        }
        // The loop walks the result of f.l.d_2.m with PriorityComparator in order.
        Iterable sorted = f.l.d_2.m(this.listeners, new PriorityComparator());
        Triple chosen = null;
        for (Pair entry : (Iterable<Pair>) sorted) {
            // Each listener gets its own new AppStart; only the chosen listener's AppStart, whose
            // callback it received, is kept.
            AppStart appStart = new AppStart(activity);
            int id = ((OnAppStartListener) entry.getFirst()).onAppStart(activity, appStart.callback);
            Object[] resultValues = {"executing", entry.getFirst(), "with result", Integer.valueOf(id)};
            Intrinsics.checkNotNullParameter(resultValues, "values");
            Log.d("halo_lifecycle_lib", f.l.d_2.f(resultValues, " ", null, null, 0, null, null, 62));
            // A zero id moves on to the next listener; any other id picks this listener and ends
            // the loop.
            if (id != 0) {
                chosen = new Triple(entry.getFirst(), id, appStart);
                break;
            }
        }

        // Only id 1 launches an AppStart. Any other nonzero id, or no listener accepting, leaves
        // currentAppStart null.
        if (chosen != null && ((Number) chosen.getSecond()).intValue() == 1) {
            ArrayList orderedListeners = new ArrayList(b.e.b.c.a_2.I(sorted, 10));
            for (Pair entry : (Iterable<Pair>) sorted) {
                orderedListeners.add((OnAppStartListener) entry.getFirst());
            }
            // Index of the chosen listener in walk order; indexOf compares listeners with equals
            // and returns the first occurrence.
            int chosenIndex = orderedListeners.indexOf(chosen.getFirst());
            ArrayList followingEntries = new ArrayList();
            for (Object obj : sorted) {
                Pair entry = (Pair) obj;
                // The listener order is rebuilt for each entry, and an entry is kept when its
                // listener first appears after the chosen one and its mode is Subsequent. For
                // example, with order A, B chosen, C Subsequent, D not Subsequent, the result is
                // [C].
                ArrayList listenerOrder = new ArrayList(b.e.b.c.a_2.I(sorted, 10));
                for (Pair it : (Iterable<Pair>) sorted) {
                    listenerOrder.add((OnAppStartListener) it.getFirst());
                }
                if (listenerOrder.indexOf(entry.getFirst()) > chosenIndex && (entry.getSecond() instanceof AppStartMode.Subsequent)) {
                    followingEntries.add(obj);
                }
            }
            ArrayList listenersToCall = new ArrayList(b.e.b.c.a_2.I(followingEntries, 10));
            for (Pair it : (ArrayList<Pair>) followingEntries) {
                listenersToCall.add((OnAppStartListener) it.getFirst());
            }
            AppStart chosenStart = (AppStart) chosen.getThird();
            // Clearing currentAppStart lets the next onStart pass the pending-start guard.
            Function0<Unit> completion = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    LifecycleManagerImpl.this.currentAppStart = null;
                    return Unit.INSTANCE;
                }
            };
            Intrinsics.checkNotNullParameter(listenersToCall, "appStartListenersToCall");
            Intrinsics.checkNotNullParameter(completion, "completion");
            // The completion and a new ArrayList copy of the listeners are set before start()
            // runs; currentAppStart is assigned only after start() returns.
            chosenStart.completion = completion;
            chosenStart.listenersToCall = new ArrayList(listenersToCall);
            chosenStart.start();
            this.currentAppStart = chosenStart;
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // These lifecycle callbacks only hand this observer and the owner to e_2.
        e_2.d(this, owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        e_2.b(this, owner);
    }

    /**
     * Returns null when no reference is held, when the activity has been collected, or when it is
     * not an r.
     */
    public r getCurrentActivity() {
        WeakReference<Activity> weakReference = this.currentActivityRef;
        Activity activity = weakReference == null ? null : weakReference.get();
        if (activity instanceof r) {
            return (r) activity;
        }
        return null;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        e_2.a(this, owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        e_2.c(this, owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        e_2.f(this, owner);
    }
}
