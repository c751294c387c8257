package com.quanoria.android.apps.billing.lib.android;

/** The module's binding variable ids: only the whole-object id; its bindings take their items through setters. */
public class BR {
    public static final int _all = 0;
}
