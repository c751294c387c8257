/*
 * Compares pairs by the priority of their AppStartMode second element, passing t2's priority
 * before t1's. An element that is not such a Pair throws ClassCastException.
 */
package com.quanoria.android.apps.lifecycle.manager.lib.android;

import com.app.android.apps.lifecycle.manager.lib.android.LifecycleManager;

import kotlin.Pair;

import java.util.Comparator;

public final class PriorityComparator<T> implements Comparator<T> {

    // Orders by descending priority.
    @Override
    public final int compare(T t1, T t2) {
        return b.e.b.c.a_2.J(((LifecycleManager.AppStartMode) ((Pair) t2).getSecond()).getPriority(), ((LifecycleManager.AppStartMode) ((Pair) t1).getSecond()).getPriority());
    }

}
