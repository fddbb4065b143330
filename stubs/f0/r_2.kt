/*
 * Stand-in for an outside library that no registry here serves (androidx datastore): forwards each value to another collector.
 */
package f0

import kotlinx.coroutines.flow.FlowCollector

class r_2(private val collector: FlowCollector<Any?>, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = collector.emit(value)
}
