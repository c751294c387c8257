/*
 * Filters analytics events by origin and by rule checks before passing them to the measurement
 * client. It also registers listeners, but only for the two origins it recognizes. Registered
 * records sit in a concurrent map keyed by origin, which is why a second registration for the same
 * non-empty origin returns null instead of adding another listener.
 */
package app.analytics2;

import app.core.variant.VariantHolder;
import app.core4.ListenerRecord;
import app.host.MapControllerHolder;
import app.host.TypedHolder;

import android.os.Bundle;

import text.SentenceTypeMap;

import com.google.android.gms.internal.measurement.j0_2;
import com.google.android.gms.internal.measurement.v0_2;

import events.EventRules;
import events.ListenerAdapter;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.HashSet;

import checks.StatusException;

// Forwards analytics events to the measurement client and keeps one listener per origin.
public final class AnalyticsEventLogger implements EventLogger {

    public static volatile AnalyticsEventLogger instance;
    public final VariantHolder appMeasurement;
    public final ConcurrentHashMap listeners;

    public AnalyticsEventLogger(VariantHolder appMeasurement) {
        StatusException.requireNonNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        listeners = new ConcurrentHashMap();
    }

    @Override
    public final void logEvent(String str, String str2, Bundle bundle) {
        // A null bundle is replaced first, so the rule checks and the put below never receive
        // null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // An excluded origin is dropped silently, before any parameter or rule check runs.
        if (EventRules.EXCLUDED_ORIGINS.contains(str)) {
            return;
        }
        if (!EventRules.hasValidParams(str2, bundle)) {
            return;
        }
        if (!EventRules.isAllowed(str, str2, bundle)) {
            return;
        }
        if ("clx".equals(str) && "_ae".equals(str2)) {
            bundle.putLong("_r", 1L);
        }
        j0_2 client = (j0_2) appMeasurement.client;
        client.f(new v0_2(client, str, str2, bundle, true));
    }

    @Override
    public final MapControllerHolder registerListener(String str, TypedHolder typedHolder) {
        if (EventRules.EXCLUDED_ORIGINS.contains(str)) {
            return null;
        }
        // An empty origin skips this duplicate check. It still ends with null, because it matches
        // neither known origin.
        if (!str.isEmpty() && listeners.containsKey(str) && listeners.get(str) != null) {
            return null;
        }
        Object listenerRecord = null;
        if ("clx".equals(str)) {
            SentenceTypeMap sentenceTypeMap = new SentenceTypeMap(1);
            sentenceTypeMap.listener = typedHolder;
            appMeasurement.registerListener(new ListenerAdapter(1, sentenceTypeMap));
            listenerRecord = sentenceTypeMap;
        } else if ("fiam".equals(str)) {
            ListenerRecord listenerRecord2 = new ListenerRecord();
            listenerRecord2.listener = typedHolder;
            appMeasurement.registerListener(new ListenerAdapter(0, listenerRecord2));
            // The event set is attached only after the adapter is registered. Any callback
            // arriving in between sees no set.
            listenerRecord2.events = new HashSet();
            listenerRecord = listenerRecord2;
        }
        // Only "clx" and "fiam" produce a record. Any other origin leaves the map unchanged and
        // gets null back.
        if (listenerRecord != null) {
            listeners.put(str, listenerRecord);
            return new MapControllerHolder(7);
        }
        return null;
    }
}
