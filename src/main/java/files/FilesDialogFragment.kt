package files

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogParams
import com.melralor.gps.coordinates.lite.R
import tutorial2.InputData
import tutorial2.ShownTutorials

/**
 * The tutorial dialog: its steps ("files") one at a time, each the screen's picture with the
 * step's text; Next goes on and the last step's button closes it. The tutorial ("dataId") counts
 * as shown once the dialog shows, and is stored as done when its last step is reached.
 */
class FilesDialogFragment : BaseDialogFragment() {
    private var step = 0
    private lateinit var imageView: ImageView
    private lateinit var textView: TextView

    override fun getParams() = DialogParams(
        title = getArgument<String>("title"),
        positiveText = getStringFromFragment(R.string.tutorial_next),
        trackAnalytics = false,
    )

    override fun inflateContentView(activity: FragmentActivity): View = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        imageView = ImageView(activity).apply { adjustViewBounds = true }
        textView = TextView(activity)
        // The picture takes the height the text leaves: a screen-sized one would leave it none.
        addView(imageView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        addView(textView)
    }

    override fun onDialogReady(dialog: Dialog, savedInstanceState: Bundle?) {
        step = savedInstanceState?.getInt("step") ?: 0
        ShownTutorials.markShown(getArgument("dataId"), false)
        dialog.setOnShowListener {
            val button = (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            showStep(button)
            button.setOnClickListener {
                if (step < steps().lastIndex) {
                    step++
                    showStep(button)
                } else {
                    ShownTutorials.markShown(getArgument("dataId"), true)
                    dismiss()
                }
            }
        }
    }

    private fun steps(): List<InputData> = getArgument("files")

    private fun showStep(button: TextView) {
        val current = steps()[step]
        imageView.setImageBitmap(current.rootViewScreenshot)
        textView.text = current.text
        val last = step == steps().lastIndex
        button.text = getStringFromFragment(if (last) R.string.tutorial_close else R.string.tutorial_next)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("step", step)
    }
}
