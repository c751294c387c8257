package com.quanoria.android.apps.gps.compass.lib.android;

/** The module's binding variable ids: the whole object, and fragment_compass's viewModel. */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
