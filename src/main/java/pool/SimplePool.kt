/*
 * A fixed-capacity last-in-first-out pool of arbitrary objects backed by an array, where size
 * counts the filled slots from index 0. acquire hands back the most recently released instance or
 * null when empty; release stores an instance only while there is room and otherwise drops it
 * without notice.
 */
package pool

open class SimplePool private constructor(private val items: Array<Any?>) {
    private var size: Int = 0

    /**
     * A capacity of zero or less fails the require check with IllegalArgumentException before the
     * array is created.
     */
    constructor(maxPoolSize: Int) : this(
        arrayOfNulls(maxPoolSize.also { require(it > 0) { "The max pool size must be > 0" } })
    )

    open fun acquire(): Any? {
        return if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = items[lastPooledIndex]
            // Clearing the vacated slot keeps the pool from holding a reference to an instance it
            // has handed out.
            items[lastPooledIndex] = null
            size--
            instance
        } else {
            null
        }
    }

    open fun release(instance: Any?) {
        if (size < items.size) {
            items[size] = instance
            size++
        }
    }

    // like release, but fails if the same instance is already pooled
    open fun releaseUnique(instance: Any): Boolean {
        // The duplicate check compares by identity over the filled slots only, so an equal but
        // distinct object is accepted.
        for (i in 0 until size) {
            if (items[i] === instance) {
                error("Already in the pool!")
            }
        }
        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }
        return false
    }

    constructor() : this(maxPoolSize = 256)
}
