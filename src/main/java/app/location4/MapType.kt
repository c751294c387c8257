package app.location4

/**
 * The map layer the user picked.
 */
enum class MapType {
    Normal,
    Satellite,
    Terrain,
    Hybrid
}
