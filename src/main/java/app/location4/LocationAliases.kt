package app.location4

// Names the callers use for classes that stand in the tree under others.
typealias DrawResultWithLocation = DrawResultWithLocationData
typealias LocalPhoto = Local
