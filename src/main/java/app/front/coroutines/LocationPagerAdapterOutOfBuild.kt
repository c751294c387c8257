package app.front.coroutines

// LocationPagerAdapter's page mode 1 (one page per photo style), for the text-on-photo style
// preview that is not in the build yet; it joins LocationPagerAdapter when that screen comes in.
// Imports: app.camera.StyleFragment, drawable.DrawableStyle

    /**
     * Reads viewLifecycleOwner, so it can only be built while the fragment's view exists.
     */
    constructor(fragment: Fragment, styles: List<DrawableStyle>, dynamicData: java.util.ArrayList<Double?>?) : super(fragment.childFragmentManager, fragment.viewLifecycleOwner.lifecycle) {
        pageMode = 1
        this.styles = styles
        this.dynamicData = dynamicData
    }

            else -> {
                // In page mode 1, dynamicData must be a non-null ArrayList, or the cast throws.
                StyleFragment().apply {
                    arguments = bundleOf(
                        "style" to styles[position] as DrawableStyle,
                        "dynamicData" to dynamicData as ArrayList<Double?>
                    )
                }
            }
