/*
 * Orders map entries by their Int value, largest first, by passing b before a to compareValues;
 * equal values compare as 0.
 */
package com.example.aiprophet.util

import kotlin.comparisons.compareValues

/**
 * 按条目值降序排列的比较器
 */
class DescendingEntryValueComparator<T, K> : Comparator<Map.Entry<K, Int>> {
    override fun compare(a: Map.Entry<K, Int>, b: Map.Entry<K, Int>): Int {
        return compareValues(b.value, a.value)
    }
}
