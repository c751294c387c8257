package app.lifecycle2

import androidx.fragment.app.FragmentActivity

/** What an app start action hands back. */
typealias SealedAction = AppStartResult

/** An app start listener under the name the start actions use: its perform is the start. */
interface FlowAction : AppStartListener {
    suspend fun perform(activity: FragmentActivity): SealedAction

    override suspend fun start(activity: FragmentActivity): AppStartResult = perform(activity)
}

/** Whether an app start action is due. */
fun interface ActionCondition {
    fun isSatisfied(): Boolean
}
