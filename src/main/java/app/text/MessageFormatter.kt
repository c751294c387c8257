package app.text

/** Joins message parts, such as a link's opening tag, its label and its closing tag. */
object MessageFormatter {
    fun format(vararg parts: String): String = parts.joinToString("")
}
