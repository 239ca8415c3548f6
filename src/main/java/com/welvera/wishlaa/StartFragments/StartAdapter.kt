/*
 * Supplies the pages of a five-page start pager. The pager calls getCount for the page total and
 * getItem for each page it needs to build.
 */
package com.welvera.wishlaa.StartFragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.q61.vb.SGFragment0
import com.q61.vb.SGFragment1
import com.q61.vb.SGFragment2
import com.q61.vb.SGFragment3a
import com.q61.vb.SGFragment4

/**
 * Five-page pager; getItem maps positions 0 to 4 onto SGFragment0 to SGFragment4 (position 3 is
 * SGFragment3a) and builds a new instance on each call.
 */
class StartAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {

    /**
     * Holds the fragment from the latest getItem call and is overwritten on every call.
     */
    var fragment: Fragment? = null
    private  val count = 5

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                fragment = SGFragment0()
            }
            1 -> {
                fragment = SGFragment1()
            }
            2 -> {
                fragment = SGFragment2()
            }
            3 -> {
                fragment = SGFragment3a()
            }
            4 -> {
         fragment = SGFragment4()
            }
        }
        // The pager asks only for positions 0 to 4, below getCount, so a branch has always just
        // assigned fragment when the !! runs.
        return fragment!!

    }

    override fun getCount(): Int {
        return count;
    }
}
