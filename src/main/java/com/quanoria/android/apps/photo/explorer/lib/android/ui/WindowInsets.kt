package com.quanoria.android.apps.photo.explorer.lib.android.ui

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** The system bars' inset above the content. */
internal val topWindowInsets: (Insets) -> Int = { it.top }

/** The system bars' inset below the content. */
internal val bottomWindowInsets: (Insets) -> Int = { it.bottom }

/** The [side] of the system bars' insets of this view's window, in pixels; 0 while unattached. */
internal fun View.pixels(side: (Insets) -> Int): Int =
    ViewCompat.getRootWindowInsets(this)?.getInsets(WindowInsetsCompat.Type.systemBars())?.let(side) ?: 0
