/*
 * Holds one log tag, built through Logger's prefixing helper.
 */
package belbetor

import app.data.Logger

object BelbeTorTags {
    val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
}
