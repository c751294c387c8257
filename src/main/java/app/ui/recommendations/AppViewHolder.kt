package app.ui.recommendations

import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.recommendation.AppInfo
import app.io.ImageLoaderEngine
import app.io.ImageRequest
import app.ui.list.BaseViewHolder

class AppViewHolder(
    view: View
) : BaseViewHolder(view) {

    val icon: ImageView = itemView.findViewById(R.id.appIcon)
    val title: TextView = itemView.findViewById(R.id.appName)
    val subtitle: TextView = itemView.findViewById(R.id.appDesc)
    val button: Button = itemView.findViewById(R.id.moreBtn)
    val rating: TextView =
        itemView.findViewById(R.id.averageRating)

    /**
     * Only the button is reported as an action view, so taps elsewhere on the row do not trigger
     * the action.
     */
    override fun getActionViews() = arrayOf<View>(button)


    override fun bind(data: Any?) {
        val appInfo = data as AppInfo
        subtitle.text = appInfo.description
        title.text = appInfo.name
        // A null rating shows the "not rated" text.
        rating.text = appInfo.rating?.toString() ?: itemView.context.getString(R.string.not_rated)
        val engine = ImageLoaderEngine.get()
        val url = "https://" + Uri.parse(appInfo.imageUrl)
        if (url.trim().isEmpty()) {
            throw IllegalArgumentException("Path must not be empty.")
        }
        val request = ImageRequest(engine, Uri.parse(url), 0)
        // The placeholder shows until the icon loads, with no fade-in.
        request.placeholder(R.drawable.ic_android_black_24dp)
        request.noFade = true
        request.into(icon, null)
    }
}
