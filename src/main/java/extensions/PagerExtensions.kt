/*
 * Turns ViewPager2 page selections into a cold Flow of positions. Each collection registers its
 * own callback and removes it when the collector stops.
 */
package extensions

import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The pager's selected page, as each page is selected. */
fun ViewPager2.currentPageChanges(): Flow<Int> = callbackFlow {
    val callback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // The result of trySend is ignored, so a position is dropped when the buffer is full.
            trySend(position)
        }
    }
    registerOnPageChangeCallback(callback)
    awaitClose { unregisterOnPageChangeCallback(callback) }
}
