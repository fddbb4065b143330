/*
 * Stand-in for an outside library that no registry here serves (kotlinx coroutines): a collector bound to the context it was made in, released by o.
 */
package j5

import kotlin.coroutines.CoroutineContext

class k_2(private val collector: i5.e_2, private val context: CoroutineContext) : i5.e_2 {
    private var released = false

    override suspend fun b(value: Any?): Any? {
        check(!released) { "collector released" }
        return collector.b(value)
    }

    fun o() {
        released = true
    }
}
