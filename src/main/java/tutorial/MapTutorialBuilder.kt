/*
 * Builds the map screen tutorial as a DialogRequest whose captures list is an ordered series of
 * steps, each pairing a localized string with either a point on the given view or a layout. It
 * first needs the fragment's activity window and a tinted icon from TutorialIconLoader, and
 * returns null if either is missing. The icon is loaded on the IO dispatcher, then the list is
 * built back on the caller's context. The order of the add calls is the order of the steps, and
 * isSingle changes the first step and whether a detail step is included.
 */
package tutorial

import android.graphics.Bitmap
import android.graphics.Point
import android.view.View
import app.screenshot.DialogRequest
import app.screenshot.MultiCapture
import app.screenshot.SingleCapture
import app.ui.util.MiscHelpers
import app.ui.view.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.fragment.app.Fragment
import app.screenshot.CaptureRequest2
import com.melralor.gps.coordinates.lite.R

internal object MapTutorialBuilder {
    /**
     * Single mode yields 12 steps (the first point step, the icon step, settings, locate, both
     * zooms, three night modes, and three cards and labels); multi mode yields 13 because the
     * dialog_detail step is added.
     */
    suspend fun buildTutorial(fragment: Fragment, isSingle: Boolean, view: View): DialogRequest? {
        // get window decor view of the fragment
        val window = fragment.activity?.window ?: return null
        val decorView = window.decorView ?: return null

        // load icon
        val iconBitmap = withContext(Dispatchers.IO) {
            // A null bitmap here ends the whole build with null, so no partial tutorial is
            // returned.
            TutorialIconLoader(decorView).load()
        } ?: return null

        // Despite its name this is a plain mutable list, and the steps appear in the order they
        // are added.
        val builder = mutableListOf<CaptureRequest2>()
        if (isSingle) {
            // The first single-mode step points at the view with a blank 1x1 bitmap rather than
            // the loaded icon.
            builder.add(
                SingleCapture(
                    description = MiscHelpers.getStringFromFragment(R.string.noresults_single, fragment),
                    location = ViewUtils.getViewRect(view)
                        .run {
                            // The step points at the center of the view's rectangle; for bounds 0
                            // to 200 by 0 to 100 this gives (100, 50).
                            Point(centerX(), centerY())
                        },
                    onBitmapCaptured = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                )
            )
        } else {
            // Multi mode reuses the same string as single mode but shows a layout instead of
            // pointing at the view.
            builder.add(
                MultiCapture(
                    description = MiscHelpers.getStringFromFragment(R.string.noresults_single, fragment),
                    layoutId = R.layout.tutorial_section_empty_multi_single
                )
            )
        }

        // This step is added in both modes and points at the same view center, this time carrying
        // the tinted icon.
        builder.add(
            SingleCapture(
                description = MiscHelpers.getStringFromFragment(R.string.setting_item_tooltip, fragment),
                location = ViewUtils.getViewRect(view)
                    .run {
                        Point(centerX(), centerY())
                    },
                onBitmapCaptured = iconBitmap
            )
        )

        builder.add(
            MultiCapture(
                description = MiscHelpers.getStringFromFragment(R.string.setting_appearance_summary, fragment),
                layoutId = R.layout.tutorial_section_settings
            )
        )

        // The detail step is inserted after the settings step only in multi mode, which is why
        // that mode has one more step.
        if (!isSingle) {
            builder.add(
                MultiCapture(
                    description = MiscHelpers.getStringFromFragment(R.string.setting_more_view_summary, fragment),
                    layoutId = R.layout.dialog_detail
                )
            )
        }

        // locate
        builder.add(
            MultiCapture(
                description = MiscHelpers.getStringFromFragment(R.string.tutorial_locate, fragment),
                layoutId = R.layout.tutorial_section_locate
            )
        )
        // zoom in
        builder.add(
            MultiCapture(
                description = MiscHelpers.getStringFromFragment(R.string.tutorial_zoom_in, fragment),
                layoutId = R.layout.tutorial_section_zoom_in
            )
        )
        // zoom out
        builder.add(
            MultiCapture(
                description = MiscHelpers.getStringFromFragment(R.string.tutorial_zoom_out, fragment),
                layoutId = R.layout.tutorial_section_zoom_out
            )
        )

        // The three night-mode steps (auto, on, off) each pair a bottom bar string with its own
        // section layout.
        builder.add(
            MultiCapture(
                description = MiscHelpers.getStringFromFragment(R.string.bottombar_night_auto, fragment),
                layoutId = R.layout.tutorial_section_night_mode
            )
        )
        builder.add(
            MultiCapture(
                description = MiscHelpers.getStringFromFragment(R.string.bottombar_night_yes, fragment),
                layoutId = R.layout.tutorial_section_dark_mode
            )
        )
        builder.add(
            MultiCapture(
                description = MiscHelpers.getStringFromFragment(R.string.bottombar_night_no, fragment),
                layoutId = R.layout.tutorial_section_light_mode
            )
        )

        // The last three steps show the theme card, the style toggles and the toolbar label
        // layouts.
        builder.add(
            MultiCapture(
                description = MiscHelpers.getStringFromFragment(R.string.tutorial_theme_card, fragment),
                layoutId = R.layout.card_list_theme
            )
        )
        builder.add(
            MultiCapture(
                description = MiscHelpers.getStringFromFragment(R.string.tutorial_style_toggles, fragment),
                layoutId = R.layout.card_list_toggles
            )
        )
        builder.add(
            MultiCapture(
                description = MiscHelpers.getStringFromFragment(R.string.tutorial_titlebar_label, fragment),
                layoutId = R.layout.titlebar_toolbar_ui_label
            )
        )

        // The key is a constant, so both modes produce a request with the same key.
        return DialogRequest(
            key = "MapViewTutorial",
            title = MiscHelpers.getStringFromFragment(R.string.menu_main_tutorial, fragment),
            captures = builder
        )
    }
}
