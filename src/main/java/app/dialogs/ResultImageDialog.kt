package app.dialogs

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.os.bundleOf
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams
import app.location4.DrawResultWithLocation
import app.location4.LocalPhoto
import app.ui.click.ClickDispatcher
import app.ui.listeners.ImageViewTarget
import app.ui.util.MiscHelpers
import m1.C_2

class ResultImageDialog: BaseResultFragment() {
    override fun createParams() = DialogParams(
        btnPositive = MiscHelpers.getStringFromFragment(R.string.share, this),
        sideButton = MiscHelpers.getStringFromFragment(R.string.open, this),
        btnNegative = MiscHelpers.getStringFromFragment(R.string.description, this),
        layoutResId = R.layout.dialog_result_preview
    )

    override fun createView(activity: C_2): View? {
        return super.createView(activity)?.apply {
            with(findViewById<ImageView>(R.id.image)) {
                val imageRequest = result.drawResult.outputFile.let(::LocalPhoto)

                // Clears any bitmap left on the view before the new request is issued.
                setImageBitmap(null)

                val target = ImageViewTarget(this, 0)
                // The view's tag holds the target, so the target stays referenced for as long as
                // the view does.
                tag = target
                val engine = T9.x_2.d()
                val request = MiscHelpers.createImageRequest(engine, imageRequest)
                request.b(R.drawable.ic_error_pin)
                request.c(target)
            }

            with(findViewById<ImageButton>(R.id.side_button)) {
                setOnClickListener(ClickDispatcher(4, this@ResultImageDialog))
            }
        }
    }

    override fun buildResult(action: DialogAction): Bundle {
        // The same result is returned unchanged, whatever action was taken.
        return bundleOf("drawResultWithLocationData" to result)
    }

    /**
     * Throws IllegalArgumentException when the bundle has no DrawResultWithLocation under this
     * key.
     */
    val result: DrawResultWithLocation
        get() = requireNotNull(c0().get("drawResultWithLocationData") as? DrawResultWithLocation) {
            "Bundle.getValue(drawResultWithLocationData) returned null"
        }
}
