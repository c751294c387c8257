package measure

import app.layout.AnchorPosition
import com.quanoria.android.apps.text.photo.lib.android.model.database.DrawableDatabase
import drawable.DataTextContent
import drawable.DrawableStyle
import drawable.DrawableStyleRecord
import drawable.DrawableStyleWithTexts
import drawable.DrawableText
import drawable.DrawableTextEntry
import drawable.DrawableTextMetrics
import drawable.DynamicData
import drawable.NormalizedPoint
import drawable.TextContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The text-on-photo style services, looked up by number: 26 is the style store (DrawableDatabase),
 * 29 the factory of new styles.
 */
class MeasureBuffer(val kind: Int) {

    private val dao get() = DrawableDatabase.instance.drawableDao()

    /**
     * A new, unsaved style with one data text per entry, stacked from the anchor, held to its edge.
     */
    fun createStyle(anchor: AnchorPosition, name: String, dataListKey: String, dynamicData: List<DynamicData>): DrawableStyle {
        val texts = dynamicData.mapIndexed { index, data ->
            // Rows run downwards from a top anchor, upwards from a bottom one, around a centre one,
            // 0.1 apart: a row in an outer third is drawn half its height nearer the middle, so a
            // row's height (its size follows the photo's width) stays under two thirds of that on a
            // portrait or square photo, and on a landscape one, up to 16:9, with the smaller size.
            val y = anchor.y + (index - (dynamicData.size - 1) * anchor.y) * 0.1
            val metrics = DrawableTextMetrics(0.5, 0.0, NormalizedPoint(anchor.x, y.coerceIn(0.0, 1.0)), true)
            DrawableText(0L, DataTextContent(data.key, true), -1, 0, metrics.copy(textSize = 0.28), metrics)
        }
        return DrawableStyle(0L, name, dataListKey, texts)
    }

    /**
     * Writes the style and its texts (a new one when its id is 0) and returns it as stored.
     */
    suspend fun save(style: DrawableStyle): DrawableStyle = withContext(Dispatchers.IO) {
        val id = dao.insertStyle(DrawableStyleRecord(style.id, style.name, style.dataListKey))
        dao.deleteTexts(id)
        dao.insertTexts(style.drawableTexts.map { it.toEntry(id) })
        requireNotNull(dao.getStyle(id)).toStyle()
    }

    suspend fun updateStyle(style: DrawableStyle) {
        save(style)
    }

    suspend fun deleteStyle(style: DrawableStyle) = withContext(Dispatchers.IO) {
        dao.deleteStyle(style.id)
    }

    suspend fun loadStyle(id: Long): DrawableStyle? = withContext(Dispatchers.IO) {
        dao.getStyle(id)?.toStyle()
    }

    suspend fun getStyles(dataListKey: String): List<DrawableStyle> = withContext(Dispatchers.IO) {
        dao.getStyles(dataListKey).map { it.toStyle() }
    }

    private fun DrawableText.toEntry(styleId: Long): DrawableTextEntry {
        val content = text
        val h = horizontalMetrics
        val v = verticalMetrics
        return DrawableTextEntry(
            id, styleId,
            if (content is DataTextContent) content.key else (content as TextContent).text,
            content !is DataTextContent || content.enabled,
            if (content is DataTextContent) 1 else 0,
            textStyle, color,
            h.rotation, h.textSize, h.position.x, h.position.y,
            v.rotation, v.textSize, v.position.x, v.position.y,
            h.shouldSwizzle, v.shouldSwizzle
        )
    }

    private fun DrawableStyleWithTexts.toStyle() = DrawableStyle(
        drawableStyle.id, drawableStyle.name, drawableStyle.dataListKey,
        drawableTexts.map {
            DrawableText(
                it.id,
                if (it.mode == 1) DataTextContent(it.text, it.enabled) else TextContent(it.text),
                it.color, it.textStyle,
                DrawableTextMetrics(it.horizontalTextSize, it.horizontalRotation,
                    NormalizedPoint(it.horizontalPositionX, it.horizontalPositionY), it.horizontalShouldSwizzle),
                DrawableTextMetrics(it.verticalTextSize, it.verticalRotation,
                    NormalizedPoint(it.verticalPositionX, it.verticalPositionY), it.verticalShouldSwizzle)
            )
        }
    )
}
