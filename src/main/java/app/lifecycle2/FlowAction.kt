package app.lifecycle2

/** Whether an app start action is due. */
fun interface ActionCondition {
    fun isSatisfied(): Boolean
}
