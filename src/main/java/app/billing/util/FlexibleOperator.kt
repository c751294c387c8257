package app.billing.util

import app.billing.BillingRepository
import app.billing.SortComparator
import app.comparison.ReferenceComparator
import app.feature.PurchaseListener
import app.location.LocationData
import app.location4.SortType
import java.util.concurrent.CopyOnWriteArraySet
import settings.SettingsListener

/**
 * The billing facade the screens are given: premium checks over [BillingRepository]'s purchases,
 * purchase listeners, and the saved list's sort orders. The library parts R8 merged into this
 * class wait in FlexibleOperatorOutOfBuild.kt.
 */
open class FlexibleOperator(@JvmField val mode: Int) : PurchaseListener {
    companion object {
        /** The app's facade, set at app start. */
        @JvmStatic
        var instance: FlexibleOperator? = null

        fun <T> sortLocations(
            locations: List<T>,
            referenceLocation: LocationData?,
            sortType: SortType
        ): List<T> {
            // This dispatches on the enum's position, so reordering SortType constants changes
            // which comparator is used. Only positions 4 and 5 use referenceLocation, which may be
            // null.
            return when (sortType.ordinal) {
                0 -> locations.sortedWith(SortComparator(1))
                1 -> locations.sortedWith(SortComparator(3))
                2 -> locations.sortedWith(SortComparator(4))
                3 -> locations.sortedWith(SortComparator(2))
                4 -> locations.sortedWith(ReferenceComparator(referenceLocation, 0))
                5 -> locations.sortedWith(ReferenceComparator(referenceLocation, 1))
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    private val settingsListeners = CopyOnWriteArraySet<SettingsListener>()

    init {
        requireNotNull(BillingRepository.instance).listeners.add(this)
    }

    open fun <T> sortLocations(locations: List<T>, sdk: LocationData?, sortType: SortType): List<T> =
        FlexibleOperator.sortLocations(locations, sdk, sortType)

    open fun addPurchaseListener(onPurchaseStateChangedListener: PurchaseListener) {
        val repository = requireNotNull(BillingRepository.instance)
        repository.listeners.add(onPurchaseStateChangedListener)
    }

    open fun removePurchaseListener(listener: PurchaseListener) {
        requireNotNull(BillingRepository.instance).listeners.remove(listener)
    }

    /** Tells [listener] to re-read its premium settings whenever the purchases change. */
    open fun addListener(listener: SettingsListener) {
        settingsListeners.add(listener)
    }

    open fun removeListener(listener: SettingsListener) {
        settingsListeners.remove(listener)
    }

    override fun onPurchaseChanged() {
        settingsListeners.forEach { it.onSettingsChanged() }
    }

    /** Premium unlocks export, cloud sync and more than one geofence. */
    open fun isSdkEnabled(): Boolean = hasPurchaseData()

    open fun isPurchased(): Boolean = hasPurchaseData()

    /** Premium unlocks the detailed elevation tiles. */
    open fun isEnabled(): Boolean = hasPurchaseData()

    open fun hasPurchaseData(): Boolean {
        // requireNotNull throws IllegalArgumentException if the repository has not been set.
        val repository = requireNotNull(BillingRepository.instance)
        return repository.hasAnyPurchase()
    }
}
