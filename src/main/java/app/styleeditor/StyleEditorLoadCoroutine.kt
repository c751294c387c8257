package app.styleeditor

import com.quanoria.android.apps.text.photo.lib.android.ui.editor.StyleEditorFragment
import kotlinx.coroutines.delay
import startup.AppInitializer
import kotlin.time.DurationUnit
import kotlin.time.toDuration

suspend fun styleEditorLoad(fragment: StyleEditorFragment) {
    // Throws IllegalArgumentException when there is no initializer instance. Otherwise it waits
    // until ready.
    requireNotNull(AppInitializer.instance).awaitReady()
    // Then waits a further 100 ms before loading.
    delay(0.1.toDuration(DurationUnit.SECONDS))
    StyleEditorFragment.loadAndApplyStyle(fragment)
}
