/*
 * Shows a remote message passed as a MessageConfig parcel in the fragment's arguments.
 * onCreateView only inflates the layout, then onViewCreated fills the title and description and
 * makes the button send an ACTION_VIEW intent for the configured link.
 */
package app.importantmessage

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.message2.MessageConfig
import app.ui.util.startActivityFromFragment
import com.melralor.gps.coordinates.lite.R

/** The remote important message ("messageConfig"): its title, text and a button opening its link. */
class ImportantMessageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.important_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The typed getParcelable overload needs API 33, so the older deprecated one is used and
        // its warning is silenced.
        @Suppress("DEPRECATION")
        val config = requireNotNull(requireArguments().getParcelable<MessageConfig>("messageConfig"))
        // The !! makes a layout missing one of these ids fail at once, not leave a half-filled
        // screen.
        view.findViewById<TextView>(R.id.messageTitle)!!.text = config.title
        view.findViewById<TextView>(R.id.messageDescription)!!.text = config.description
        with(view.findViewById<Button>(R.id.messageButton)!!) {
            text = config.buttonText
            setOnClickListener { startActivityFromFragment(Intent(Intent.ACTION_VIEW, Uri.parse(config.buttonLink))) }
        }
    }
}
