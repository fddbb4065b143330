/*
 * Stand-in for an outside library that no registry here serves (androidx datastore): a store whose data is changed by a suspend transform.
 */
package f0

interface g_2 {
    suspend fun f(transform: x4.p_2): Any?

    fun i(): i5.d
}
