/*
 * Fills a list row with an inline banner ad. The row has no clickable views and ignores the data
 * it is bound to.
 */
package app.quanovo

import android.view.View
import advert.viewer.AdvertViewerPresenter
import advert.viewer.BillingManager
import app.ui.list.BaseViewHolder
import app.banner.BannerSizeMode
import app.location2.LocationItem
import app.ui.SavedAdBinding

internal class SavedAdViewHolder(
    private val advertViewer: BillingManager,
    private val binding: SavedAdBinding
) : BaseViewHolder(binding.root) {
    /**
     * Stays true after the first bind, so when this holder is recycled and bound again, the banner
     * is not added a second time.
     */
    private var bound = false

    override fun getClickableViews(): Array<View> {
        return emptyArray()
    }

    override fun bind(data: Any) {
        if (!bound) {
            (advertViewer as AdvertViewerPresenter).adListeners
                .addBanner(binding.adContainer, false, BannerSizeMode.Inline)
        }
        bound = true
    }
}
