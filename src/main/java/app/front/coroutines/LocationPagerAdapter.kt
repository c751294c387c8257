/*
 * Feeds a ViewPager2 in one of two modes, fixed by which constructor runs. In mode 0 the pages are
 * coordinate formats plus a map page, all for the same optional LatLng. In mode 1 there is one
 * StyleFragment per drawable style, and every page gets the same dynamic data list. The untyped
 * fields are cast back in createFragment according to pageMode.
 */
package app.front.coroutines

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.camera.StyleFragment
import app.location.LatLng
import app.location4.LocationMode
import drawable.DrawableStyle
import drawable.DynamicData

class LocationPagerAdapter : FragmentStateAdapter {

    /**
     * This is tied to the fragment's own lifecycle, while the other constructor uses its view
     * lifecycle, which requires the view to already exist.
     */
    constructor(fragment: Fragment, latLng: LatLng?) : super(fragment.childFragmentManager, fragment.lifecycle) {
        pageMode = 0
        this.dynamicData = latLng
        this.styles = listOf(LocationMode.DD, LocationMode.DDM, LocationMode.DMS, LocationMode.UTM, LocationMode.MGRS)
    }

    constructor(fragment: Fragment, styles: List<DrawableStyle>, dynamicData: java.util.ArrayList<DynamicData>?) : super(fragment.childFragmentManager, fragment.viewLifecycleOwner.lifecycle) {
        pageMode = 1
        this.styles = styles
        this.dynamicData = dynamicData
    }

    val pageMode : Int

    val styles : List<Any?>

    val dynamicData : Any?

    override fun getItemCount() = when (pageMode) {
        // The five formats plus one extra page give six pages, because LocationMode.fromPosition
        // maps one position to ALL.
        0 -> styles.size + 1
        else -> styles.size
    }

    override fun createFragment(position: Int): Fragment {
        return when (pageMode) {
            0 -> {
                val mode = LocationMode.fromPosition(position)
                // The position that maps to ALL gets the map, and every other position gets a
                // LocationFragment for that format.
                if (mode == LocationMode.ALL) {
                    FrontMapFragment().apply {
                        arguments = bundleOf("latLng" to dynamicData as LatLng?)
                    }
                } else {
                    LocationFragment().apply {
                        arguments = bundleOf(
                            "latLng" to dynamicData as LatLng?,
                            "locationMode" to mode.name
                        )
                    }
                }
            }
            else -> {
                // Each page receives its style by position, together with the same shared dynamic
                // data list.
                StyleFragment().apply {
                    arguments = bundleOf(
                        "style" to styles[position] as DrawableStyle,
                        "dynamicData" to dynamicData as ArrayList<DynamicData>
                    )
                }
            }
        }
    }
}
