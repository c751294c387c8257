/*
 * Pairs a work spec id with its progress data, compared by reference.
 */
package app.core4

import app.data.WorkData

class WorkProgress(
    val workSpecId: String,
    val progress: WorkData
)
