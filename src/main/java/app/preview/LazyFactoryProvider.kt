/*
 * Supplies a ViewModel factory, preferring the lazy owner's default factory and using the
 * fragment's when the owner has none.
 */
package app.preview

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Every kind uses the owner's default factory, falling back to the fragment's.
 */
class LazyFactoryProvider(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>,
    val kind: Int
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        // Reading the value initialises the lazy owner on the first call, so this must run only
        // once that owner can be produced.
        val value = owner.value
        return (value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
