/*
 * Inflates the update layout, then wires its button to launch an ACTION_VIEW intent for a market
 * URI built from the package name.
 */
package app.update

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.ui.util.startActivityFromFragment
import com.melralor.gps.coordinates.lite.R

/** The update screen: this version is older than remote config requires; the button opens its store page. */
class BaseFragment : Fragment() {

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.update_app, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! throws if the layout lacks updateButton.
        view.findViewById<Button>(R.id.updateButton)!!.setOnClickListener {
            startActivityFromFragment(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().packageName)))
        }
    }
}
