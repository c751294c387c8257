/*
 * A reader type that names a Bluetooth source by its device name.
 */
package app.location.reader

data class BluetoothReaderType(val deviceName: String): ReaderType {
    override fun toString(): String = "Bluetooth(deviceName=$deviceName)"
}
