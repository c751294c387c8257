/*
 * Binds BillingManager to a single AdvertViewerPresenter.
 */
package modules

import advert.viewer.AdvertViewerPresenter
import advert.viewer.BillingManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** One advert viewer for the whole app. */
@Module
@InstallIn(SingletonComponent::class)
object AdsModule {
    /**
     * The Singleton scope means every BillingManager injection, including the saved list's adapter
     * factory, gets the same presenter.
     */
    @Provides
    @Singleton
    fun provideAdvertViewer(): BillingManager = AdvertViewerPresenter()
}
