/*
 * Stand-in for an outside library that no registry here serves (androidx datastore): a store whose data is changed by a suspend transform.
 */
package f0

interface g_2 {
    suspend fun f(transform: (Any?, Any?) -> Any?): Any?

    fun i(): kotlinx.coroutines.flow.Flow<Any?>
}
