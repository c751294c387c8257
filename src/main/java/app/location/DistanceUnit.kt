package app.location

import java.util.Locale

/**
 * A length unit with its size in meters. convert/convertTo/toDistance turn a value in this unit
 * into [to]; format takes meters and prints them in this unit.
 */
enum class DistanceUnit(private val meters: Double, private val symbol: String) {
    Meter(1.0, "m"),
    Kilometer(1000.0, "km"),
    Mile(1609.344, "mi"),
    NauticalMile(1852.0, "NM"),
    Foot(0.3048, "ft"),
    Yard(0.9144, "yd");

    fun convert(value: Double, to: DistanceUnit): Double = value * meters / to.meters

    fun convertTo(value: Double, unit: DistanceUnit): Double = convert(value, unit)

    fun toDistance(value: Number, to: DistanceUnit): Double = convert(value.toDouble(), to)

    fun symbol(): String = symbol

    fun format(value: Double, withSymbol: Boolean): String {
        val text = String.format(Locale.US, "%.2f", Meter.convert(value, this))
        return if (withSymbol) "$text $symbol" else text
    }

    fun formatDistance(value: Double, withSymbol: Boolean): String = format(value, withSymbol)
}
