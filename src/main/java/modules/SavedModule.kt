/*
 * Builds the saved list's adapter factory from the fragment, the settings and the app-wide advert
 * viewer.
 */
package modules

import advert.viewer.BillingManager
import androidx.fragment.app.Fragment
import app.files.AppSettings
import app.quanovo.SavedAdapterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

/** The saved list's adapter, made for the fragment it serves. */
@Module
@InstallIn(FragmentComponent::class)
object SavedModule {
    /**
     * Unscoped, so each injection gets its own factory, and all of them share the singleton
     * BillingManager.
     */
    @Provides
    fun savedAdapter(fragment: Fragment, settings: AppSettings, advertViewer: BillingManager): SavedAdapterFactory =
        SavedAdapterFactory(fragment, settings, advertViewer)
}
