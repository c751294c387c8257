package app.core

import app.location4.LocationAddress
import app.location4.PhotoPath

/** True when the address has none of its parts. */
fun isMissing(address: LocationAddress) =
    listOf(address.cityPostcode, address.state, address.country, address.streetWithHouseNumber).all { it == null }

/** True when the photo has neither a local nor a cloud path. */
fun isMissing(photo: PhotoPath) = photo.local == null && photo.cloud == null
