/*
 * Stand-in for a class of kotlinx coroutines that other code can't name (it is internal there): a
 * collector bound to the context it was made in, released by o.
 */
package j5

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.flow.FlowCollector

class k_2(private val collector: FlowCollector<Any?>, private val context: CoroutineContext) : FlowCollector<Any?> {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "collector released" }
        collector.emit(value)
    }

    fun o() {
        released = true
    }
}
