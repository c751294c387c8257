package app.location.cache

import app.lifecycle2.newSet

/** Keeps the listeners that want location updates while the app is in the background. */
class BackgroundTracker {
    val listeners: MutableSet<Any> = newSet()
}

/** A cache that can write itself to storage. */
fun interface SavableCache {
    fun save()
}

/** The caches that are written out together when the reader loses a listener. */
class LocationCacheRegistry private constructor() {
    val caches: MutableSet<SavableCache> = newSet()

    fun saveAll() = caches.forEach { it.save() }

    companion object {
        private val INSTANCE = LocationCacheRegistry()
        fun getInstance(): LocationCacheRegistry = INSTANCE
    }
}
