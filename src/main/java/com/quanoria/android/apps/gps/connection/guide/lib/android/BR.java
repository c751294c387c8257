package com.quanoria.android.apps.gps.connection.guide.lib.android;

/** The module's binding variable ids: its layout declares none, so only the whole-object id. */
public class BR {
    public static final int _all = 0;
}
