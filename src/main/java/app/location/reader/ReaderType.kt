package app.location.reader

/**
 * Which source reads the location: the fused provider, the GPS provider, or a Bluetooth receiver.
 */
sealed interface ReaderType
