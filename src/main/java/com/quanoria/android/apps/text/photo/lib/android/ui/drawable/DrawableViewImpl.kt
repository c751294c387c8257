/*
 * A custom View that holds a list of movable texts, draws them, and tracks which of them are
 * selected. Texts arrive through setTexts, which fills the list once, or through addText;
 * CommonUtils converts each one, and each is then sized to the view. Every selection change,
 * whether from a touch or a call, ends in notifySelectionChanged, which calls the single
 * registered listener. refreshTexts re-sizes the selected texts and invalidates the view so onDraw
 * outlines them. The list, the selection by identifier and the flags are written into SavedState,
 * so that after a restore setTexts no longer replaces the texts.
 */
package com.quanoria.android.apps.text.photo.lib.android.ui.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import drawabletext.DrawableText
import drawabletext.Point2
import drawabletext.TextQuad
import drawabletext.ViewSize
import drawableview.DrawableTextHost
import drawableview.SavedState
import drawableview.SavedTextState
import app.core4.CommonUtils
import drawable.DrawableText as AndroidText
import kotlin.math.pow
import kotlin.math.sqrt

class DrawableViewImpl(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs) , DrawableTextHost {

    /***********************************************************************************************
     * VARIABLES
     **********************************************************************************************/

    private var dragged: Boolean = false
    private var touched: Boolean = false
    /**
     * Set once setTexts has filled the list, or copied from restored state; while it is true,
     * later setTexts calls are ignored.
     */
    private var savedInstanceState: Boolean = false
    override var hasChanges: Boolean = false
    private var selectionListener: (() -> Unit)? = null

    /**
     * The text pressed on ACTION_DOWN; ACTION_MOVE drags it, and it is cleared on ACTION_UP.
     */
    private var activeText: DrawableText? = null
    private var texts: MutableList<DrawableText> = ArrayList()
    /** The texts that are selected; the editor's tools change them. */
    @get:JvmName("selectedTextSet")
    var selectedTexts: MutableSet<DrawableText> = LinkedHashSet()
        private set
    /**
     * Dashed outline paint passed to selected texts when they draw; its style and width are set in
     * onSizeChanged.
     */
    private val canvasPaint: Paint = Paint()
    /**
     * When false, onTouchEvent returns false at once, so touches neither select nor drag.
     */
    private var allowTouch = true


    /***********************************************************************************************
     * INIT
     **********************************************************************************************/

    init {
        setBackgroundColor(Color.TRANSPARENT)
        isSaveEnabled = true
    }


    /***********************************************************************************************
     * PUBLIC
     **********************************************************************************************/

    private fun getViewSize() = ViewSize(width, height)

    /**
     * Creates a new [DrawableText] from the given [drawableText], adds it to the texts and selects it.
     *
     * @param drawableText the given text to be transformed into [DrawableText]
     * @param textSizeRelations the given reference values the text size to be scaled according to
     */
    fun addText(drawableText: AndroidText, textSizeRelations: Map<String, String>) {
        // If the conversion yields null, nothing is added and no listener is called.
        val assetText = CommonUtils.toDrawableText(drawableText, textSizeRelations) ?: return
        assetText.updateCanvasSize(getViewSize())
        texts.add(assetText)
        selectedTexts.add(assetText)
        notifySelectionChanged()
        refreshTexts()
    }

    fun selectTextByKey(key: String) {
        // With no matching key nothing is selected, but the listener is still called and the view
        // redrawn.
        texts.find { it.key == key }?.apply {
            enabled = true
            updateCanvasSize(getViewSize())
            selectedTexts.add(this)
        }
        notifySelectionChanged()
        refreshTexts()
    }

    fun notifySelectionChanged() {
        selectionListener?.invoke()
    }

    fun setTexts(texts: List<AndroidText>, textSizeRelations: Map<String, String>) {
        // Keeps restored or already loaded texts from being overwritten when the host sets the
        // texts again.
        if (savedInstanceState)
            return

        this.texts.clear()
        this.texts.addAll(texts.mapNotNull { CommonUtils.toDrawableText(it, textSizeRelations) })
        savedInstanceState = true
        this.texts.forEach { it.updateCanvasSize(getViewSize()) }
        refreshTexts()
    }

    /** The texts shown, as they are drawn. */
    val textItems: List<DrawableText>
        get() = texts

    /** Changes each selected text with [change], then redraws them. */
    fun applyToSelectedTexts(change: DrawableText.() -> Unit) {
        selectedTexts.forEach(change)
        hasChanges = true
        refreshTexts()
    }

    fun refreshTexts() {
        // Only selected texts are re-sized here; onSizeChanged re-sizes all of them.
        selectedTexts.forEach { it.updateCanvasSize(getViewSize()) }
        invalidate()
    }

    /***********************************************************************************************
     * LIFECYCLE
     **********************************************************************************************/

    override fun onRestoreInstanceState(state: Parcelable?) {
        val savedState = state as? SavedState
        super.onRestoreInstanceState(savedState?.superState)

        savedState?.savedTextState
            ?.also { savedTextState ->
                texts = savedTextState.texts.toMutableList()
                savedInstanceState = savedTextState.savedInstanceState
                allowTouch = savedTextState.allowEdit
                hasChanges = savedTextState.hasChanges
                selectedTexts = texts
                    .filter { savedTextState.selectedIds.contains(it.identifier) }
                    .toMutableSet()
                notifySelectionChanged()
                refreshTexts()
            }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val ss = SavedState(superState)
        // Selection is stored as identifiers so that onRestoreInstanceState can map it back onto
        // the restored list.
        ss.savedTextState = SavedTextState(
            texts,
            selectedTexts.map { it.identifier }.toSet(),
            allowTouch,
            hasChanges,
            savedInstanceState
        )
        return ss
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        texts.forEach { it.updateCanvasSize(getViewSize()) }

        canvasPaint.apply {
            style = Paint.Style.STROKE
            color = Color.GREEN
            pathEffect = DashPathEffect(floatArrayOf(20f, 10f), 0f)
            // Stroke width is the view diagonal divided by 300; for a 1080×1920 view, sqrt(1166400
            // + 3686400) ≈ 2202.9, which gives about 7.34 px.
            strokeWidth =
                sqrt((getViewSize().height.toFloat().pow(2) + getViewSize().width.toFloat().pow(2))).toFloat() / 300
        }

        refreshTexts()
    }


    /***********************************************************************************************
     * TOUCHES
     **********************************************************************************************/

    private fun hitTest(androidText: DrawableText, x: Float, y: Float): Boolean {
        // Tests against the rotated rectangle of the text's active parameters.
        val tp = androidText.activeParameters.rotatedRect
        val diagonal = androidText.getDiagonalLength()
        val quad = tp.corners

        val (c1, c2, c3, c4) = quad
        val v12 = TextQuad.difference(c1, c2)
        val v14 = TextQuad.difference(c1, c4)
        val v23 = TextQuad.difference(c2, c3)
        val v34 = TextQuad.difference(c3, c4)

        // Side test of the touch point against the edge starting at the given corner
        val dp1: (Point2, Float, Float, Float) -> Float = { corner, vx, vy, s ->
            vx * y + vy * x + (corner.Y * vx + corner.X * vy) * s
        }

        // Each value is linear in the touch point, vx·y + vy·x minus the same expression taken at
        // the edge's start corner, measured against one edge vector.
        val h1 = dp1(c1, v12.X, v12.Y, -1f)
        val h2 = dp1(c1, v14.X, v14.Y, -1f)
        val h3 = dp1(c2, v23.X, v23.Y, -1f)
        val h4 = dp1(c3, v34.X, v34.Y, -1f)

        // A hit needs h1, h3 and h4 to be at most −diagonal and h2 to be at least +diagonal, so
        // the text's diagonal length sets the margin.
        return -diagonal >= h1 && -diagonal >= h4 && diagonal <= h2 && -diagonal >= h3
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!allowTouch) return false

        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Find pressed text
                activeText = texts.find { it.enabled && hitTest(it, x, y) }
                touched = false
                if (activeText != null)
                    // add returns true only if the text was not selected yet, so touched marks a
                    // fresh selection; pressing an already selected text leaves touched false.
                    touched = selectedTexts.add(activeText!!)
                else
                    selectedTexts.clear()
                dragged = false
                notifySelectionChanged()
            }

            MotionEvent.ACTION_UP -> {
                activeText?.apply {
                    // Remove active text from selected texts
                    if (!dragged && !touched)
                        // A tap with no drag on a text that was already selected toggles it off; a
                        // fresh selection or a drag keeps it.
                        selectedTexts.remove(this)
                    notifySelectionChanged()
                }

                // Remove active text
                activeText = null
            }

            MotionEvent.ACTION_MOVE -> {
                activeText?.apply {
                    adjustPosition(x, y)
                    dragged = true
                    this@DrawableViewImpl.hasChanges = true

                    // Dragging while several texts are selected reduces the selection to the
                    // dragged text alone.
                    if (selectedTexts.size > 1) {
                        val iterator = selectedTexts.iterator()
                        while (iterator.hasNext()) {
                            val text = iterator.next()
                            if (text != this)
                                iterator.remove()
                        }
                        notifySelectionChanged()
                    }
                }
            }
        }

        // Runs after every event, including actions not handled above, and returning true keeps
        // the gesture's later events coming to this view.
        refreshTexts()
        return true
    }

    fun setInputEnabled(inputEnabled: Boolean) {
        allowTouch = inputEnabled
        // The selection is cleared whether input is turned on or off.
        selectedTexts.clear()
        notifySelectionChanged()
        refreshTexts()
    }

    override fun setOnTextSelectionChangeListener(onTextSelectionChange: () -> Unit) {
        selectionListener = onTextSelectionChange
    }

    fun getInputEnabled(): Boolean {
        return allowTouch
    }

    override fun getSelectedTexts(): List<AndroidText> {
        // Returns converted data models, not the internal DrawableText objects.
        return selectedTexts.map { CommonUtils.toDataModel(it) }
    }

    override fun getTexts(): List<AndroidText> {
        return texts.map { CommonUtils.toDataModel(it) }
    }

    /***********************************************************************************************
     * DRAW
     **********************************************************************************************/

    override fun onDraw(canvas: Canvas) {
        texts.forEach { pt ->
            val calculatedPaint =
                if (selectedTexts.contains(pt)) canvasPaint else null
            pt.draw(canvas, calculatedPaint)
        }
        // The base View draws after the texts.
        super.onDraw(canvas)
    }

    companion object {
        const val DEFAULT_MODE = 0

        /**
         * Removes the given [text] from the texts of the [view] or only deactivates it,
         * depending on its [DrawableText.mode].
         */
        @JvmStatic
        fun deleteText(view: DrawableViewImpl, text: DrawableText) {
            // Dispatches on the mode's ordinal: 0 removes every equal text from the list, 1 only
            // disables it, so hit-testing skips it and selectTextByKey can enable it again; any
            // other ordinal throws.
            when (text.mode.ordinal) {
                0 -> view.texts.removeAll { it == text }
                1 -> text.enabled = false
                else -> throw NoWhenBranchMatchedException()
            }
            // Runs in both cases; the caller still has to call refreshTexts or invalidate to
            // redraw.
            text.updateCanvasSize(view.getViewSize())
        }
    }
}
