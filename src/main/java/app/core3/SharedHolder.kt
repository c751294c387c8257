/*
 * Switches a RelativeLayout container between a live camera preview, an image file and a
 * placeholder image. The constructor stores the permission checker, container, background view and
 * camera controller in untyped slots, and showImageFile casts them back. showImageFile picks a
 * source: the file if one is given, otherwise the live camera when all permissions are granted,
 * otherwise the placeholder. If the source is new, it clears the container, records the source,
 * rebinds the camera controller and adds the matching view.
 */
package app.core3

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import app.permission.PermissionChecker
import app.preview.FileSource
import app.preview.LiveCameraSource
import app.preview.PlaceholderSource
import app.ui.listeners.ImageViewTarget
import camera.CameraController
import com.squareup.picasso.Picasso
import java.io.File

/**
 * A holder whose slots serve one [kind]. Kind 12, the text-on-photo preview container, is built;
 * the other kinds wait in SharedHolderOutOfBuild.kt.
 */
class SharedHolder {

	/**
	 * The constructor fixes kind at 12.
	 */
	val kind: Int

	var primary: Any? = null

	var secondary: Any? = null

	var tertiary: Any? = null

	var quaternary: Any? = null

	var quinary: Any? = null

	/** The source the preview container shows: a FileSource, LiveCameraSource or PlaceholderSource. */
	val content: Any?
		get() = tertiary

	constructor(hostActivity: PermissionChecker, container: RelativeLayout, imagePreviewView: View?, cameraController: CameraController) {
		this.kind = 12
		primary = hostActivity
		secondary = container
		quaternary = imagePreviewView
		quinary = cameraController
	}

	fun showImageFile(file: File?) {
		val current = tertiary
		val permission = primary as PermissionChecker
		val none = PlaceholderSource
		val auto = LiveCameraSource
		// Checking before any view work means a repeated call with the same choice leaves the
		// container untouched; for files, FileSource equality decides whether the same file counts
		// as unchanged.
		if (current == (if (file != null) FileSource(file) else if (permission.isAllGranted()) auto else none)) {
			return
		}
		val layout = secondary as RelativeLayout
		// Clearing first keeps a single preview child in the container.
		layout.removeAllViews()
		val next = if (file != null) FileSource(file) else if (permission.isAllGranted()) auto else none
		tertiary = next
		val showsCamera = next == auto
		val cameraManager = quinary as CameraController
		val background = quaternary as View?
		if (showsCamera) {
			background?.setBackgroundColor(ContextCompat.getColor(layout.context, android.R.color.transparent))
			val preview = PreviewView(layout.context)
			// -1 is MATCH_PARENT, so the camera preview fills the container.
			preview.layoutParams = ViewGroup.LayoutParams(-1, -1)
			preview.scaleType = PreviewView.ScaleType.FILL_CENTER
			layout.addView(preview)
			// The controller needs the new PreviewView's surface provider before updateBinding so
			// the camera renders into the freshly added view.
			cameraManager.surfaceProvider = preview.surfaceProvider
			cameraManager.updateBinding()
		} else {
			val view: ImageView
			if (next == none) {
				background?.setBackgroundColor(-7829368)
				// Nulling the surface provider before rebinding leaves the controller without the
				// PreviewView removed above.
				cameraManager.surfaceProvider = null
				cameraManager.updateBinding()
				val iv = ImageView(layout.context)
				// -2 is WRAP_CONTENT; with adjustViewBounds the image keeps its aspect ratio.
				iv.layoutParams = ViewGroup.LayoutParams(-2, -2)
				iv.adjustViewBounds = true
				iv.setImageResource(2131231063)
				view = iv
			} else {
				if (next !is FileSource) {
					throw IllegalStateException()
				}
				background?.setBackgroundColor(-7829368)
				cameraManager.surfaceProvider = null
				cameraManager.updateBinding()
				val iv = ImageView(layout.context)
				iv.layoutParams = ViewGroup.LayoutParams(-2, -2)
				iv.adjustViewBounds = true
				val imageFile = next.file
				iv.setImageBitmap(null)
				val tag = ImageViewTarget(iv, 1)
				// Picasso holds targets weakly, so the view's tag keeps the target alive until the
				// load finishes.
				iv.tag = tag
				Picasso.get().load(imageFile).into(tag)
				view = iv
			}
			layout.addView(view)
		}
	}
}
