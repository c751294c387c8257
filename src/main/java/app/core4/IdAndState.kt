/*
 * Holds a work id and an integer state and compares instances by both fields, so equal pairs also
 * hash alike.
 */
package app.core4

import android.support.v4.media.session.a_2
import app.common.EnumCodes

/**
 * Pairs a work id with its state.
 */
class IdAndState {
    /**
     * Must be assigned before equals, hashCode or toString run, because reading an unset lateinit
     * property throws.
     */
    lateinit var id: String

    var state: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdAndState) return false

        if (id != other.id) return false
        return state == other.state
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + EnumCodes.hashOf(state)
        return result
    }

    override fun toString(): String {
        return "IdAndState(id=$id, state=${a_2.z(state)})"
    }
}
