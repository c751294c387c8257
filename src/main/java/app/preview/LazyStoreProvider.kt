/*
 * Supplies either the lazy owner's ViewModelStore or its default CreationExtras, depending on the
 * kind.
 */
package app.preview

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Even kinds return the owner's store, odd kinds its default creation extras.
 */
class LazyStoreProvider(
    private val owner: Lazy<ViewModelStoreOwner>,
    val kind: Int
) : () -> Any {

    override fun invoke(): Any =
        when (kind) {
            // Only these three kinds get the store, so kind 6 takes the extras branch, as do 1, 3
            // and any negative kind.
            0, 2, 4 -> owner.value.viewModelStore
            else -> {
                val value = owner.value
                val factoryOwner = value as? HasDefaultViewModelProviderFactory
                // An owner without a default factory yields CreationExtras.Empty rather than null.
                factoryOwner?.defaultViewModelCreationExtras ?: CreationExtras.Empty
            }
        }
}
