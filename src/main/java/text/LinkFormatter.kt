package text

import androidx.core.text.HtmlCompat

/** Makes a text of tappable links, one a line, each showing its address. */
class LinkFormatter {
    fun getLinksFromText(vararg urls: String): CharSequence = HtmlCompat.fromHtml(
        urls.joinToString("<br>") { "<a href=\"$it\">$it</a>" }, HtmlCompat.FROM_HTML_MODE_LEGACY
    )
}
