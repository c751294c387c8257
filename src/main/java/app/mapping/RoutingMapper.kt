package app.mapping

import app.location4.PhotoPath

object RoutingMapper {
    /** A photo path with neither a local nor a cloud file. */
    fun isBlank(path: PhotoPath?): Boolean = path?.local == null && path?.cloud == null
}
