/*
 * Flat style row without its texts; toString labels it DDrawableStyle.
 */
package drawable

data class DrawableStyleRecord(
    val id: Long,
    val name: String,
    val dataListKey: String
) {
    override fun toString(): String {
        return "DDrawableStyle(id=$id, name=$name, dataListKey=$dataListKey)"
    }
}
