/*
 * Predicate over weak activity references that answers true when the reference has been cleared or
 * when its activity equals the target.
 */
package com.quanoria.android.apps.lifecycle.manager.lib.android;

import android.app.Activity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.lang.ref.WeakReference;

public final class ActivityReferenceFilter extends Lambda implements Function1<WeakReference<Activity>, Boolean> {

    public final Activity target;

    public ActivityReferenceFilter(Activity activity) {
        super(1);
        this.target = activity;
    }

    @Override
    public Boolean invoke(WeakReference<Activity> weakReference) {
        WeakReference<Activity> weakActivityReference = weakReference;
        Intrinsics.checkNotNullParameter(weakActivityReference, "weakActivityReference");
        Activity activity = weakActivityReference.get();
        // A cleared reference also answers true, so stale entries are matched together with the
        // target activity.
        return (activity == null || Intrinsics.areEqual(activity, this.target)) ? Boolean.TRUE : Boolean.FALSE;
    }
}
