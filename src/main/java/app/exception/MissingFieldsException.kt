/*
 * An AppException that also carries the names of the missing fields.
 */
package app.exception

class MissingFieldsException(missingFields: ArrayList<String>, message: String?, cause: MissingFieldsException?) : AppException(message, cause) {
    val missingFields: List<String> = missingFields
}
