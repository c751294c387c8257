package app.location4

import android.os.Parcelable

/**
 * A place's photo: a local file, a cloud URL, or none.
 */
sealed interface ImageSource : Parcelable
