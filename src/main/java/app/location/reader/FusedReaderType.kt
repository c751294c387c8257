package app.location.reader

/**
 * The default reader: the fused location provider at the given accuracy.
 */
data class FusedReaderType(val accuracyLevel: AccuracyLevel) : ReaderType

/**
 * The alternate reader: the platform GPS provider at the given accuracy.
 */
data class GpsReaderType(val accuracyLevel: AccuracyLevel) : ReaderType

// Names AppSettings uses for the two readers.
typealias DefaultReaderType = FusedReaderType
typealias AlternateReaderType = GpsReaderType
