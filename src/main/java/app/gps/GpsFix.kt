package app.gps

/** One parsed NMEA sentence: a GGA or an RMC fix. */
internal sealed interface GpsFix
