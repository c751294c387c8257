/*
 * Binds the tutorials' screenshot source.
 */
package modules

import app.screenshot.ScreenshotRepository
import app.screenshot.ScreenshotSource
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The tutorials' screenshot dialogs. */
@Module
@InstallIn(SingletonComponent::class)
object TutorialModule {
    /**
     * Unscoped, so each injection creates a new ScreenshotRepository.
     */
    @Provides
    fun screenshotSource(): ScreenshotSource = ScreenshotRepository()
}
