package com.quanoria.android.apps.auth.lib.android;

/** The module's binding variable ids: its layouts bind no expressions, so only the whole-object id. */
public class BR {
    public static final int _all = 0;
}
