/*
 * Shows the layout choices in a four-column grid whose look depends on the user's stored app data
 * and premium status. onCreate builds the adapter and loads the default layout list. onCreateView
 * then sets up the grid and observes two view models. App data feeds setLayout with a type and
 * three resolved colors and attaches the adapter. User info pushes the premium value into the
 * adapter and redraws it. Both observers use adapterLayout, so it must exist before the view is
 * created.
 */
package com.q61.vb

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.q61.vb.Customize.Customize
import com.q61.vb.Layouts.LayoutAdapter
import com.q61.vb.Layouts.ModelLayout
import java.util.ArrayList

/**
 * The hosting Customize activity is passed straight to LayoutAdapter so its items can reach that
 * activity; a fragment the system recreates gets none and uses the activity it is attached to.
 */
class LayoutFragment (val activity: Customize? = null): Fragment() {

    private var cat: Int  = 0
    private var color: Int = 0
    private var bgColor: Int = 0
    private var cat1 : CardView? = null
    private var cat2 : CardView? = null
    private var cat3 : CardView? = null
    private var cat4 : CardView? = null
    private var cat5 : CardView? = null
    private var cat6 : CardView? = null
    private var mainViewModel: UserAppDataViewModel? = null
    private var currentTheme = 1

    private lateinit var rv: RecyclerView
    private lateinit var adapterLayout: LayoutAdapter
    private lateinit var rvLM: GridLayoutManager

    private var premium = 0

    var layouts = ArrayList<ModelLayout>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate, ahead of onCreateView's observers: adapterLayout is lateinit, and
        // touching it before this line would throw.
        adapterLayout = LayoutAdapter(requireContext(), activity ?: requireActivity() as Customize)
        // The layout list is loaded once per fragment instance and handed to the adapter on every
        // app-data emission.
        layouts = Defaults().getLayouts(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.custom_frag_layouts, container, false)

        rv = view.findViewById(R.id.ccRV)
        // Four columns, vertical scrolling, not reversed.
        rvLM = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        rv.layoutManager = rvLM
        rv.isNestedScrollingEnabled = false

        // ViewModelProvider(this) scopes the model to this fragment; this local shadows the
        // mainViewModel field, which stays null.
        val mainViewModel: UserAppDataViewModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        // setLayout receives premium as it stands when app data arrives; it starts at 0, and the
        // user observer hands the adapter the user's type whenever that arrives.
        getCustom(mainViewModel,view)
        getUserSettings()
        return view
    }

    private fun getUserSettings() {
        val userViewModel: UserViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        // Tied to viewLifecycleOwner, so updates stop when the fragment's view is destroyed and
        // resume with a new view.
        userViewModel.allUserInfo.observe(viewLifecycleOwner, { users ->
            if (users != null) {
                // When several users are listed, the last one's type wins. An empty list leaves
                // premium unchanged but still refreshes the adapter.
                for (user in users) {
                    premium = user.userType
                }
                adapterLayout.premium = premium
                adapterLayout.notifyDataSetChanged()
            }
        })
    }

    private fun getCustom(customViewModel: UserAppDataViewModel, view: View) {
        // Rows are applied in order, so the adapter ends up with the last row's type and colors.
        // color1 to color3 are resource ids resolved here to color ints.
        customViewModel.allGetter.observe(viewLifecycleOwner, { appdata ->
            if (appdata != null) {
                for (data in appdata) {
                    adapterLayout.setLayout(layouts, data.vbType, premium, requireContext().getColor(data.color1),requireContext().getColor(data.color2) ,requireContext().getColor(data.color3))
                    // The adapter is attached only inside this loop, so the grid stays empty until
                    // a non-empty app-data list arrives.
                    rv.adapter = adapterLayout
                }
            }
        })
    }

}
