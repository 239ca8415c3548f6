/*
 * Sorts GalleryData by pos ascending; other element types make the cast throw.
 */
package com.q61.vb

import java.util.Comparator

class GalleryPosComparator <T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as GalleryData).pos, (o2 as GalleryData).pos)
    }
}
