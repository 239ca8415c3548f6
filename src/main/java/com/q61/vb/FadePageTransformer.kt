package com.q61.vb

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Cross-fades Visualize pages: each page stays in place and fades out as it leaves the centre.
 */
class FadePageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.translationX = -position * page.width
        page.alpha = maxOf(0f, 1 - Math.abs(position))
    }
}
