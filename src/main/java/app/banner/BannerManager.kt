/*
 * Tracks the banner holders in use and creates a new one for each container passed to addBanner.
 * Each holder removes itself from the set through its onDispose callback when its activity is
 * destroyed.
 */
package app.banner

import android.widget.RelativeLayout
import app.ads.findActivity
import app.lifecycle2.newSet

class BannerManager {
    val containers: MutableSet<BannerHolder>

    constructor() {
        containers = newSet()
    }

    constructor(containers: HashSet<BannerHolder>) {
        this.containers = containers
    }

    fun addBanner(container: RelativeLayout, adaptiveHeight: Boolean, sizeMode: BannerSizeMode) {
        val activity = container.context.findActivity() ?: throw IllegalArgumentException("Banner container host activity not found")
        // An empty container is required because BannerHolder reads its state from the container's
        // only child.
        require(container.childCount == 0) { "Banner container has to be empty" }
        require(containers.none { it.containerView == container }) { "Banner container already used" }

        val holder = BannerHolder(activity, adaptiveHeight, sizeMode, container) { containers -= it }
        containers += holder
        // If the holder's constructor already rendered through the lifecycle replay, this call
        // sees Loading and does nothing.
        holder.render()
    }
}
