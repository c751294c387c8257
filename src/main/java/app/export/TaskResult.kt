package app.export

/** One imported place: read, or the error that stopped it. */
sealed interface TaskResult

data class TaskSuccess(val record: LocationRecord) : TaskResult

data class TaskFailure(val error: Throwable) : TaskResult

/** A place read from a GPX waypoint or a KML placemark. */
data class SuccessResult(val point: PartialExportData) : TaskResult

typealias FailureResult = TaskFailure
