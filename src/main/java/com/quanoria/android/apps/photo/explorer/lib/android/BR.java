package com.quanoria.android.apps.photo.explorer.lib.android;

/** The module's binding variable ids: the whole object, then its layouts' variables by name. */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
    public static final int vm = 2;
}
