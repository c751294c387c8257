package app.units

import app.location.DistanceUnit

/**
 * The name a unit is reported under.
 */
fun DistanceUnit.parseChartEntriesKey(): String = name
