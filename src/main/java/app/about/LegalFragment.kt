package app.about

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.bundle.bundleOf
import app.config.UrlConfig
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams
import app.host.FragmentActivity
import app.html.HtmlCompat
import app.mode.DialogMode
import app.text.MessageFormatter
import app.ui.click.ClickDispatcher
import app.ui.util.MiscHelpers
import app.values.AltitudeValues

class LegalFragment : BaseDialogFragment() {
  override fun getParams(): DialogParams {
    return DialogParams(layoutId = 2131558437)
  }

  override fun inflateContentView(activity: FragmentActivity): View? {
    val view = super.inflateContentView(activity)

    // With no view, nothing is wired up and null is returned.
    if (view != null) {
      view.findViewById<Button>(2131361881).setOnClickListener(ClickDispatcher(8, this))
      val textView: TextView = view.findViewById(2131362083)
      val termsOfService = MiscHelpers.getStringFromFragment(2132018364, this)
      // Throws when UrlConfig.baseUrl is unset, so the dialog cannot be built without it.
      if (UrlConfig.baseUrl == null) {
        throw IllegalArgumentException("Required value was null.".toString())
      }
      // Wraps the localized label in an anchor so it renders as a tappable link.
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

      // API 24 and up use HtmlCompat with flags 63; older versions fall back to the
      // single-argument Html.fromHtml.
      textView.setText(if (Build.VERSION.SDK_INT >= 24)
        HtmlCompat.fromHtml(itemText, 63)
      else
        Html.fromHtml(itemText))

      // Without LinkMovementMethod the anchors render, but tapping them does nothing.
      textView.setMovementMethod(LinkMovementMethod.getInstance())
      textView.setLinksClickable(true)
    }
    return view
  }

  override fun getResultBundle(action: DialogAction): Bundle {
    // Throws unless the arguments hold a DialogMode under "mMode", so callers must always set it.
    val mode = (requireArguments().get("mMode") as? DialogMode
        ?: throw IllegalArgumentException("Bundle.getValue(mMode) returned null".toString()))
    // Returns the same mode under the same "mMode" key.
    return bundleOf(AltitudeValues("mMode", mode))
  }
}
