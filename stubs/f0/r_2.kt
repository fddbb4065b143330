/*
 * Stand-in for an outside library that no registry here serves (androidx datastore): forwards each value to another collector.
 */
package f0

class r_2(private val collector: i5.e_2, private val kind: Int) : i5.e_2 {
    override suspend fun b(value: Any?): Any? = collector.b(value)
}
