package dao

import drawable.DrawableStyleRecord
import drawable.DrawableStyleWithTexts
import drawable.DrawableTextEntry

/**
 * Styles and their texts. Blocking calls: run them off the main thread.
 */
interface DrawableDao {
    fun insertStyle(style: DrawableStyleRecord): Long

    fun updateStyle(style: DrawableStyleRecord)

    fun deleteStyle(styleId: Long)

    fun insertTexts(texts: List<DrawableTextEntry>)

    fun deleteTexts(styleId: Long)

    fun getStyle(styleId: Long): DrawableStyleWithTexts?

    fun getStyles(dataListKey: String): List<DrawableStyleWithTexts>
}
