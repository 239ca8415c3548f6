/*
 * Sorts DataSteps by dailypos ascending; other element types make the cast throw.
 */
package com.q61.vb

import java.util.Comparator

class DailyPosComparator <T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as DataSteps).dailypos, (o2 as DataSteps).dailypos)
    }
}
