/*
 * Inflates a fragment whose single text button starts the Premium activity with an "activity"
 * extra set to "sg".
 */
package com.q61.vb

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

class SGFragment3a : Fragment(){

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view= inflater.inflate(R.layout.sgfragment3a,container,false)
        val sgButton : TextView = view.findViewById(R.id.sgLearn)
        sgButton.setOnClickListener {
            val intent = Intent(context, Premium::class.java).apply {
                putExtra("activity", "sg") }
            requireContext().startActivity(intent)
        }
        return view
    }
    /**
     * Declared on the instance rather than a companion object, so a caller needs an existing
     * SGFragment3a; cal is ignored and a new fragment without arguments is returned.
     */
    fun newInstance(cal: String): SGFragment3a {
        // initialize fragment
        return SGFragment3a()
    }

}
