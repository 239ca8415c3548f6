/*
 * Supplies a five-page pager in the order WNFragment0, WNFragment1a, WNFragment1, WNFragment2,
 * WNFragment3, creating a new fragment on each getItem call.
 */
package com.welvera.wishlaa.StartFragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.q61.vb.WNFragment0
import com.q61.vb.WNFragment1
import com.q61.vb.WNFragment1a
import com.q61.vb.WNFragment2
import com.q61.vb.WNFragment3

class WNPager(fm: FragmentManager): FragmentPagerAdapter(fm) {
    private  val count = 5
    /**
     * Holds the fragment from the latest getItem call; each call overwrites it.
     */
    var fragment: Fragment? = null

    override fun getItem(position: Int): Fragment {

        when (position) {
            0 -> {
                fragment = WNFragment0()
            }
            1 -> {
                fragment = WNFragment1a()
            }
            2 -> {
                fragment = WNFragment1()
            }
            3 -> {
                fragment = WNFragment2()
            }
            4 -> {
                fragment = WNFragment3()
            }
        }
        // Positions come only from 0 to 4, so a branch has just set fragment when the !! runs.
        return fragment!!

    }

    override fun getCount(): Int {
        return count;
    }

}
