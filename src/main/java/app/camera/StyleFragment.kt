package app.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melralor.gps.coordinates.lite.R
import com.quanoria.android.apps.text.photo.lib.android.ui.drawable.DrawableViewImpl
import drawable.DrawableStyle
import drawable.DynamicData

/**
 * One page of the style preview's pager: the texts of the style in "style", with the values of
 * "dynamicData", drawn over the preview; touches go to the pager.
 */
class StyleFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val style = args.get("style") as DrawableStyle
        @Suppress("UNCHECKED_CAST")
        val dynamicData = (args.get("dynamicData") as ArrayList<DynamicData>?).orEmpty()
        return (inflater.inflate(R.layout.style_page, container, false) as DrawableViewImpl).apply {
            setInputEnabled(false)
            setTexts(style.drawableTexts, LinkedHashMap(dynamicData.associate { it.key to it.text }))
        }
    }
}
