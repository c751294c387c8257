package app.styleeditor

import com.quanoria.android.apps.text.photo.lib.android.ui.editor.StyleEditorFragment
import kotlinx.coroutines.delay
import app.lifecycle2.AppLifecycleTracker
import kotlin.time.DurationUnit
import kotlin.time.toDuration

suspend fun styleEditorLoad(fragment: StyleEditorFragment) {
    // Throws IllegalArgumentException when there is no lifecycle tracker. Otherwise it waits
    // until the app has started.
    requireNotNull(AppLifecycleTracker.instance).awaitAppStart()
    // Then waits a further 100 ms before loading.
    delay(0.1.toDuration(DurationUnit.SECONDS))
    fragment.showTutorial()
}
