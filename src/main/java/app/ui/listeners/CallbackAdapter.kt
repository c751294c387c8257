/*
 * Forwards results from both implemented callback interfaces, unchanged, to one lambda.
 */
package app.ui.listeners

import X6.e_2
import n.a_2
import n.b_2

class CallbackAdapter(
    val callback: (Any?) -> Unit
) : b_2<a_2>, e_2<Any> {

    override fun d(result: a_2) {
        callback(result)
    }

    override fun onSuccess(result: Any?) {
        callback(result)
    }
}
