package app.export

import java.io.File

/** An export format: writes places to a file and reads each one back, or the failure of each. */
interface LocationFileFormat {
    fun readLocations(file: File): List<TaskResult>

    fun writeLocations(file: File, list: ArrayList<LocationRecord>)
}
