/*
 * Generic closed interval over comparable values, with default containment and emptiness checks.
 */
package range2

interface ClosedRange<T : Comparable<T>> {
    /** 末尾，即区间最大值 */
    val endInclusive: T

    /** 开头，即区间最小值 */
    val start: T

    /** 判断范围是否包含值 */
    fun contains(value: T): Boolean =
        value >= start && value <= endInclusive

    /**
     * Empty when start exceeds endInclusive, for example 1 and 0.
     */
    fun isEmpty(): Boolean =
        start > endInclusive
}
