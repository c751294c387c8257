// Picasso image loading of MiscHelpers.kt; it needs app.location4's ImageSource.
package app.ui.util

import android.net.Uri
import android.widget.ImageView
import androidx.core.view.doOnLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import app.location4.Cloud
import app.location4.ImageSource
import app.location4.LocalPhoto
import app.location4.NoPhoto
import com.melralor.gps.coordinates.lite.R

fun ImageView.loadImageIntoView(
	request: ImageSource,
	loadCallback: (Boolean) -> Unit,
) {
	// Cleared first, so the previous image does not stay visible while the request waits for
	// layout.
	setImageBitmap(null)
	doOnLayout {
		// resize needs the measured size. A view laid out with zero width or height reports false
		// without loading anything.
		if (width != 0 && height != 0)
			Picasso.get().createImageRequest(request)
				.resize(width, height)
				.centerCrop()
				.placeholder(R.drawable.ic_place_holder)
				.into(this, object : Callback {
					override fun onSuccess() = loadCallback(true)

					override fun onError(e: Exception) = loadCallback(false)
				})
		else
			loadCallback(false)
	}
}

fun Picasso.createImageRequest(request: ImageSource): RequestCreator = when (request) {
	is Cloud -> load(Uri.parse(request.url))
	is LocalPhoto -> load(request.file)
	// With no photo the placeholder itself is loaded, so success still shows it.
	NoPhoto -> load(R.drawable.ic_place_holder)
}
