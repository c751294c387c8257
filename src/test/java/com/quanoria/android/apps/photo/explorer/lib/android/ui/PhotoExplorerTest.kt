/*
 * Drives the photo explorer end to end on Robolectric. Two saved places are stored, each with a
 * clear JPEG and a with-text JPEG written into the app's photo folder, and the front screen then
 * routes to the preview of the second one. The test reads the pager's current page fragment to
 * learn which file is on screen, turns to the other place, swaps the photo mode from the menu and
 * shares the photo. Each check waits in waitFor, since the photos load and the setting is stored
 * off the main looper.
 */
package com.quanoria.android.apps.photo.explorer.lib.android.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import app.location.Coordinate
import app.location.Gps
import app.location.LatLng2
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.PhotoPath
import app.location4.SavedLocationData
import app.preview.PreviewPageFragment
import app.time.ExportTimestamp
import com.github.chrisbanes.photoview.PhotoView
import com.melralor.gps.coordinates.lite.App
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.MainActivityScreenTest
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment
import java.io.File
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhotoExplorerTest : MainActivityScreenTest() {
    private val app get() = App.instance!!

    /** The app's photo folder, which its share URIs reach. */
    private val folder by lazy { File(app.fileManager.get().getBaseDirectory().getOrThrow()) }

    /**
     * Writes a blank 40 by 30 bitmap as a JPEG at quality 90 to name.jpg in the photo folder and
     * returns that file, so the share URIs can reach it.
     */
    private fun photo(name: String) = File(folder, "$name.jpg").apply {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, outputStream())
    }

    /**
     * Both photos of a place, id-clear.jpg and id-text.jpg, are created here. The one timestamp
     * serves as the save date and as the coordinate's time.
     */
    private fun place(id: String) = ExportTimestamp(Instant.parse("2024-05-10T12:00:00Z")).let {
        SavedLocationData(id, id, PhotoPath(photo("$id-clear").path, null), PhotoPath(photo("$id-text").path, null), false, it,
            null, null, null, Coordinate(LatLng2(47.5, 8.25), it, 5.0, Gps), null, null, LocationAddress(null, null, null, null), LocationMode.DD)
    }

    /** Runs the main looper until [done], while the photos load and the setting is stored off it. */
    private fun waitFor(done: () -> Boolean) {
        // Gives up after 200 rounds, about 4 s of real sleep plus 4 s of looper time. Once done is
        // true the remaining rounds do nothing, and no assertion fails here.
        repeat(200) { if (!done()) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) } }
    }

    @Test
    fun theExplorerPagesThroughTwoPhotosSwapsClearAndWithTextAndSharesTheShownOne() {
        val activity = openMainActivity()
        val places = listOf(place("alpha"), place("bravo"))
        runBlocking { app.dataManager.get().saveAll(places) }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        (host.childFragmentManager.primaryNavigationFragment as FrontFragment).routing.navigateToPreview(places[1])
        waitFor { host.childFragmentManager.primaryNavigationFragment is PreviewFragment }
        val explorer = host.childFragmentManager.primaryNavigationFragment as PreviewFragment
        val pager = explorer.binding.viewPager
        // Finds the page by the tag f followed by the current position. It yields the page's file
        // only once the PhotoView has a drawable, so null means the page or its photo has not
        // loaded yet.
        fun shown(): File? = (explorer.childFragmentManager.findFragmentByTag("f${pager.currentItem}") as PreviewPageFragment?)
            ?.takeIf { it.view?.findViewById<PhotoView>(R.id.image)?.drawable != null }?.viewModel?.previewState?.value?.file
        // The list's order is read instead of assumed, so turning to alpha uses whatever index
        // alpha got.
        val order = explorer.viewModel.previewList.let { list -> waitFor { list.value.size == 2 }; list.value.map { it.id } }

        // It opens on the chosen place's clear photo, and turns to the other place's.
        waitFor { shown() != null }
        assertEquals(File(folder, "bravo-clear.jpg"), shown())
        pager.currentItem = order.indexOf("alpha")
        waitFor { shown()?.name == "alpha-clear.jpg" }
        assertEquals(File(folder, "alpha-clear.jpg"), shown())

        // The menu swaps to the photo with the text, then shares the photo shown.
        shadowOf(activity).clickMenuItem(R.id.action_swap_photo_mode)
        waitFor { shown()?.name == "alpha-text.jpg" }
        assertEquals(File(folder, "alpha-text.jpg"), shown())
        while (shadowOf(activity).nextStartedActivity != null) Unit // the start's permission requests
        shadowOf(activity).clickMenuItem(R.id.action_share_image)
        // The earlier intents were drained first, so the intent peeked here is the share one.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION")
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        assertEquals(app.fileManager.get().getShareUri(shown()!!).getOrThrow(), shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
