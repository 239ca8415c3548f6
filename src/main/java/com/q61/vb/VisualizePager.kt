/*
 * Pager adapter that turns each VisualizeModel in goals into a VisualizeFragment built from its
 * image URL, title, description and category.
 */
package com.q61.vb

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class VisualizePager(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    var goals: ArrayList<VisualizeModel>? = null

    /**
     * Must run before the pager asks for the count or for items, since goals starts null and those
     * fields must be non-null.
     */
    internal fun setFragmentData(goals: ArrayList<VisualizeModel>) {
        this.goals = goals
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {

        Log.i("VisualizeCheckXXX", goals!!.size.toString())
        val data = goals!![position]
        return VisualizeFragment().newInstance(data.imageURL!!,data.title!!,data.desc!!,data.category!!)
    }

    override fun getCount(): Int {
        return goals!!.size
    }
}
