package app.time

import android.os.Parcelable
import java.time.Instant
import kotlinx.parcelize.Parcelize

/**
 * A point in time, as read or saved.
 */
@Parcelize
data class ExportTimestamp(val value: Instant) : Parcelable {
    companion object
}
