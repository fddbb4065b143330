/*
 * Stand-in for an outside library that no registry here serves (kotlinx coroutines): a cold flow that emits to a collector.
 */
package i5

interface d {
    suspend fun j(collector: e_2)
}
