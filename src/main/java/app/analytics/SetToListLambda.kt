/*
 * Calls provide() on each SentenceTypeMap in the set and joins all their results into one list.
 */
package app.analytics

import kotlinx.coroutines.CoroutineScope

class SetToListLambda(
    private val sourceSet: Set<SentenceTypeMap>
) {
    suspend operator fun invoke(scope: CoroutineScope): List<Any> = buildList {
        sourceSet.forEach { provider -> addAll(provider.provide()) }
    }
}
