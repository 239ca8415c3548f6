package com.q61.vb

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * Start guide page 2 of 5 (StartAdapter).
 */
class SGFragment1 : Fragment(){

    /**
     * StartGuide hands Back to every fragment of its pager that implements this, then closes.
     */
    interface OnBackPressedListener {
        fun onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.sgfragment1,container,false)
    }

}
