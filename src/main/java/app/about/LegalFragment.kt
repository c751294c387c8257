/*
 * Shows a dialog with the terms of service and privacy policy and reports whether the user agreed.
 * showTerms stores a DialogMode under "mMode" and shows the dialog. inflateContentView builds one
 * HTML line per document, each wrapping a localized label in an anchor, and makes those links
 * tappable. When the dialog closes, getResultBundle returns the same mode plus an "agree" flag
 * that is true only for the positive action.
 */
package app.about

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import app.config.UrlConfig
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams
import androidx.fragment.app.FragmentActivity
import app.mode.DialogMode
import app.text.MessageFormatter
import app.ui.click.ClickDispatcher
import app.ui.util.MiscHelpers

class LegalFragment : BaseDialogFragment() {
  override fun getParams(): DialogParams {
    return DialogParams(layoutRes = 2131558437)
  }

  override fun inflateContentView(activity: FragmentActivity): View? {
    // When the base class yields no view, nothing is wired and null is passed straight back.
    val view = super.inflateContentView(activity)

    if (view != null) {
      view.findViewById<Button>(2131361881)!!.setOnClickListener(ClickDispatcher(8, this))
      val textView: TextView = view.findViewById(2131362083)!!
      val termsOfService = MiscHelpers.getStringFromFragment(2132018364, this)
      // Inflation fails with IllegalArgumentException while UrlConfig.baseUrl is null, and the
      // same check guards both links.
      if (UrlConfig.baseUrl == null) {
        throw IllegalArgumentException("Required value was null.".toString())
      }
      val termsOfServiceLink: String = MessageFormatter.format("<a href=\"https://developer.example/legal/terms/app\">",
          termsOfService, "</a>")
      val privacyPolicy = MiscHelpers.getStringFromFragment(2132018098, this)
      if (UrlConfig.baseUrl == null) {
        throw IllegalArgumentException("Required value was null.".toString())
      }
      val privacyPolicyLink: String = MessageFormatter.format("<a href=\"https://developer.example/legal/privacy/app\">",
          privacyPolicy, "</a>")
      // A missing context yields the text "null" for that line
      val itemText = (getContext()?.getString(2132017351,
              termsOfServiceLink)) + "<BR>" + (getContext()?.getString(2132018443,
              privacyPolicyLink))

      // On API 24 and above the text is parsed through HtmlCompat with a flags value; older
      // versions use the single-argument Html.fromHtml.
      textView.setText(if (Build.VERSION.SDK_INT >= 24)
        HtmlCompat.fromHtml(itemText, 63)
      else
        Html.fromHtml(itemText))

      // Without LinkMovementMethod the anchors show as styled text, but tapping them does nothing.
      textView.setMovementMethod(LinkMovementMethod.getInstance())
      textView.setLinksClickable(true)
    }
    return view
  }

  /** The action the dialog closes with; the accept button (ClickDispatcher kind 8) sets the positive one. */
  var result: DialogAction
    get() = selectedAction
    set(value) { selectedAction = value }

  fun closeDialog() = dismiss()

  override fun getResultBundle(action: DialogAction): Bundle {
    // Throws if the fragment was built without an "mMode" argument; showTerms always supplies one.
    val mode = (requireArguments().get("mMode") as? DialogMode
        ?: throw IllegalArgumentException("Bundle.getValue(mMode) returned null".toString()))
    // Returns the same mode under the same "mMode" key.
    // Whether the terms were accepted goes under "agree", where the entry screen reads it.
    return bundleOf("mMode" to mode, "agree" to (action == DialogAction.PositiveAction))
  }

  companion object {
    /** Shows the terms in [fragment] under "AuthTermsDialog", whose listener gets the result. */
    fun showTerms(fragment: Fragment, mode: DialogMode) = LegalFragment().apply { arguments = bundleOf("mMode" to mode) }
      .show(fragment.childFragmentManager, fragment.viewLifecycleOwner, "AuthTermsDialog")
  }
}
