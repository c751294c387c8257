package com.quanoria.android.apps.gps.filter.lib.android;

/** The module's binding variable ids: only the whole-object id is in the build. */
public class BR {
    public static final int _all = 0;
}
