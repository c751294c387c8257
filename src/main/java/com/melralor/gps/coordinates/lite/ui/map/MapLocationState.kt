package com.melralor.gps.coordinates.lite.ui.map

import app.filter.FilterItem
import app.location.LatLng2

/** The current fix's position with the filters in force. */
data class MapLocationState(val gpsLatLng: LatLng2?, val favorites: Set<FilterItem>)
