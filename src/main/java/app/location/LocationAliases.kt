package app.location

import app.location4.LocationAddress

// Names the callers use for classes that stand in the tree under others.
typealias Address = LocationAddress
typealias LatLng = LatLng2
