package app.location3

/** The GPS connection guide's rows: the checked problems up to the first unresolved one. */
typealias ConnectivityStatus = List<LocationProblemView>
