/*
 * Wraps a coroutine continuation as a no-argument function; invoking it resumes that continuation
 * with Unit and returns Unit, letting a callback-style API wake a suspended caller.
 */
package com.quanoria.android.apps.ads.lib.android.main;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AdResumeCallback extends Lambda implements Function0<Unit> {

    public final Continuation<Unit> continuation;

    public AdResumeCallback(Continuation<? super Unit> continuation) {
        super(0);
        this.continuation = (Continuation<Unit>) continuation;
    }

    @Override
    public Unit invoke() {
        Continuation<Unit> target = this.continuation;
        Unit unit = Unit.INSTANCE;
        target.resumeWith(unit);
        return unit;
    }
}
