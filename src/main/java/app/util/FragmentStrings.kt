package app.util

import androidx.fragment.app.Fragment

/** The fragment's string [id]. */
fun getString2(id: Int, fragment: Fragment): String = fragment.getString(id)
