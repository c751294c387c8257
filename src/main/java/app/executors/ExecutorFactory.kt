/*
 * Supplies coroutine dispatchers to a Firebase component container. Each instance holds an id that
 * picks one of four qualified Executor components; create fetches that component from the
 * container and wraps it with asCoroutineDispatcher. The companion holds one shared instance per
 * id, so registrations can reuse them instead of building new factories.
 */
package app.executors

import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executor

public class ExecutorFactory(public val id: Int) : ComponentFactory<Any> {
    public override fun create(c: ComponentContainer): Any {
        // Ids 0, 1 and 2 map to their own qualifiers; any other id, including 3 and negative
        // values, falls through to the else branch.
        when (this.id) {
            0 -> return c.get(
                Qualified.qualified(d8.a_2::class.java, Executor::class.java)
            ).asCoroutineDispatcher()
            1 -> return c.get(
                Qualified.qualified(d8.c_2::class.java, Executor::class.java)
            ).asCoroutineDispatcher()
            2 -> return c.get(
                Qualified.qualified(d8.b_2::class.java, Executor::class.java)
            ).asCoroutineDispatcher()
            else -> return c.get(
                Qualified.qualified(d8.d_2::class.java, Executor::class.java)
            ).asCoroutineDispatcher()
        }
    }

    public companion object {
        @JvmField
        public final val blockingExecutor: ExecutorFactory = ExecutorFactory(0)

        @JvmField
        public final val backgroundExecutor: ExecutorFactory = ExecutorFactory(1)

        @JvmField
        public final val lightweightExecutor: ExecutorFactory = ExecutorFactory(2)

        @JvmField
        public final val uiExecutor: ExecutorFactory = ExecutorFactory(3)
    }
}
