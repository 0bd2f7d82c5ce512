/*
 * Integer closed range built as a step-1 progression whose bounds come from first and last, with
 * every empty range counted as equal.
 */
package range2

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {
    override val endInclusive: Int
        get() = last

    override val start: Int
        get() = first

    companion object {
        val EMPTY = IntRange(1, 0)
    }

    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean = other is IntRange &&
            (isEmpty() && other.isEmpty() || first == other.first && last == other.last)

    /**
     * Every empty range hashes to -1, matching equals; for example, 2..5 hashes to 31*2+5 = 67.
     */
    override fun hashCode(): Int = if (isEmpty()) -1 else (31 * first + last)

    override fun toString() = "$first..$last"
}
