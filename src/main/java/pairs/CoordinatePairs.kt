/*
 * A thin factory over Kotlin's Pair; of(a, b) equals a to b.
 */
package pairs

/** Builds a pair of two related values, such as a permission and its rationale. */
object CoordinatePairs {
    fun <A, B> of(first: A, second: B): Pair<A, B> = Pair(first, second)
}
