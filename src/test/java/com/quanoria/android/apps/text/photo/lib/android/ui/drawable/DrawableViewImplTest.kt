package com.quanoria.android.apps.text.photo.lib.android.ui.drawable

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import com.melralor.gps.coordinates.lite.TestProcess
import drawable.DrawableStyle
import drawable.DrawableText
import drawable.DrawableTextMetrics
import drawable.NormalizedPoint
import drawable.TextContent
import kotlinx.coroutines.runBlocking
import measure.MeasureBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawableViewImplTest {

    private fun DrawableViewImpl.touch(action: Int, x: Float, y: Float) =
        onTouchEvent(MotionEvent.obtain(0L, SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun addsAndMovesATextAndTheSavedStyleLoadsBack() = runBlocking {
        TestProcess.start()
        val view = DrawableViewImpl(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
        view.layout(0, 0, 900, 1200)
        val metrics = DrawableTextMetrics(0.5, 0.0, NormalizedPoint(0.5, 0.5), false)
        view.addText(DrawableText(0L, TextContent("Hello"), Color.RED, 0, metrics, metrics), LinkedHashMap())
        assertEquals(1, view.getSelectedTexts().size)

        view.touch(MotionEvent.ACTION_DOWN, 450f, 600f)
        view.touch(MotionEvent.ACTION_MOVE, 300f, 300f)
        view.touch(MotionEvent.ACTION_UP, 300f, 300f)

        assertTrue(view.hasChanges)
        val moved = view.getTexts().single()
        assertEquals(0.33, moved.verticalMetrics.position.x, 0.02)
        // In the top third the text snaps toward the top edge, by less than its half height.
        assertEquals(0.24, moved.verticalMetrics.position.y, 0.02)
        val store = MeasureBuffer(26)
        val saved = store.save(DrawableStyle(0L, "Edited", "single", view.getTexts()))
        val loaded = store.loadStyle(saved.id)!!.drawableTexts.single()
        assertEquals(TextContent("Hello"), loaded.text)
        assertEquals(Color.RED, loaded.color)
        assertEquals(moved.verticalMetrics.position.y, loaded.verticalMetrics.position.y, 0.001)
    }
}
