/*
 * Shows the image file of a draw result, loaded through Picasso, with buttons to share, open or
 * describe it. The DrawResultWithLocation from the arguments is returned unchanged for every
 * action, so the caller decides what each button does.
 */
package app.dialogs

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams
import app.location4.DrawResultWithLocation
import app.location4.LocalPhoto
import app.ui.click.ClickDispatcher
import app.ui.listeners.ImageViewTarget
import app.ui.util.MiscHelpers
import com.melralor.gps.coordinates.lite.R
import com.squareup.picasso.Picasso

class ResultImageDialog: BaseDialogFragment() {
    override fun getParams() = DialogParams(
        positiveText = MiscHelpers.getStringFromFragment(R.string.share, this),
        neutralText = MiscHelpers.getStringFromFragment(R.string.open, this),
        negativeText = MiscHelpers.getStringFromFragment(R.string.description, this),
        layoutRes = R.layout.dialog_result_preview
    )

    override fun inflateContentView(activity: FragmentActivity): View? {
        return super.inflateContentView(activity)?.apply {
            with(findViewById<ImageView>(R.id.image)!!) {
                val imageRequest = result.drawResult.outputFile.let(::LocalPhoto)

                // Clearing first keeps a previous bitmap from showing while the new load runs.
                setImageBitmap(null)

                val target = ImageViewTarget(this, 0)
                // Picasso holds targets only weakly, so the view's tag keeps this target reachable
                // while the load runs.
                tag = target
                val engine = Picasso.get()
                val request = MiscHelpers.createImageRequest(engine, imageRequest)
                // A failed load shows the error pin drawable instead of an empty view.
                request.error(R.drawable.ic_error_pin)
                request.into(target)
            }

            with(findViewById<ImageButton>(R.id.side_button)!!) {
                setOnClickListener(ClickDispatcher(4, this@ResultImageDialog))
            }
        }
    }

    override fun getResultBundle(action: DialogAction): Bundle {
        return bundleOf("drawResultWithLocationData" to result)
    }

    /**
     * Read on each access. A missing or wrong-typed argument throws IllegalArgumentException.
     */
    val result: DrawResultWithLocation
        get() = requireNotNull(requireArguments().get("drawResultWithLocationData") as? DrawResultWithLocation) {
            "Bundle.getValue(drawResultWithLocationData) returned null"
        }
}
