package app.navigation

/***
 * Wraps [block] so that it is only invoked with non-null values
 */
fun <T : Any> withValue(block: suspend (T) -> Unit): suspend (T?) -> Unit = { value ->
    if (value != null)
        block(value)
}
