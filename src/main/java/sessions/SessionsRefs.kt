/*
 * Holds a reference to the Context sessionDataStore extension property.
 */
package sessions

import android.content.Context

internal val reflectedProperties = arrayOf(Context::sessionDataStore)
