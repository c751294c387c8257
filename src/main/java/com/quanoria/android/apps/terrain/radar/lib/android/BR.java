package com.quanoria.android.apps.terrain.radar.lib.android;

/** The module's binding variable ids: only the whole-object id is read in the build. */
public class BR {
    public static final int _all = 0;
}
