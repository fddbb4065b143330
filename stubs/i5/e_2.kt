/*
 * Stand-in for an outside library that no registry here serves (kotlinx coroutines): the collector that a flow emits to.
 */
package i5

interface e_2 {
    suspend fun b(value: Any?): Any?
}
