/*
 * Binds one recommended app's name, description, rating and icon into a list row, and only the
 * more button is reported as clickable.
 */
package app.ui.recommendations

import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.recommendation.AppInfo
import app.ui.list.BaseViewHolder
import com.melralor.gps.coordinates.lite.R
import com.squareup.picasso.Picasso

class AppViewHolder(
    view: View
) : BaseViewHolder(view) {

    /**
     * Each lookup asserts non-null, so a layout without these ids fails as soon as the holder is
     * created.
     */
    val icon: ImageView = itemView.findViewById<ImageView>(R.id.appIcon)!!
    val title: TextView = itemView.findViewById<TextView>(R.id.appName)!!
    val subtitle: TextView = itemView.findViewById<TextView>(R.id.appDesc)!!
    val button: Button = itemView.findViewById<Button>(R.id.moreBtn)!!
    val rating: TextView =
        itemView.findViewById<TextView>(R.id.averageRating)!!

    override fun getClickableViews() = arrayOf<View>(button)


    override fun bind(data: Any) {
        val appInfo = data as AppInfo
        subtitle.text = appInfo.description
        title.text = appInfo.name
        // A null rating shows the not-rated string instead.
        rating.text = appInfo.rating?.toString() ?: itemView.context.getString(R.string.not_rated)
        val url = "https://" + Uri.parse(appInfo.imageUrl)
        if (url.trim().isEmpty()) {
            throw IllegalArgumentException("Path must not be empty.")
        }
        val request = Picasso.get().load(Uri.parse(url))
        // Picasso shows this placeholder until the icon arrives, skips the fade-in and is given no
        // callback.
        request.placeholder(R.drawable.ic_android_black_24dp)
        request.noFade()
        request.into(icon, null)
    }
}
