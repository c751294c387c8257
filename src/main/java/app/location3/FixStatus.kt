package app.location3

/**
 * Where a location problem stands: solved, skipped by the user, being fixed, or still bad.
 */
enum class FixStatus {
    Good,
    Skipped,
    Fixing,
    Bad
}
