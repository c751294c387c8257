package text

import app.location.DistanceUnit
import java.util.Locale

object StringUtils {
    /**
     * A length already in [unit], with the unit's symbol when asked and the suffix after it.
     */
    @JvmStatic
    fun formatLength(value: Double, unit: DistanceUnit, withSymbol: Boolean, suffix: String): String =
        String.format(Locale.US, "%.2f", value) + (if (withSymbol) " ${unit.symbol()}" else "") + suffix
}
