/*
 * Shows a three-column grid of theme entries split across six category tabs, backed by one
 * ThemeAdapter that is reused for every tab. onCreate must run first, because it builds the
 * adapter and loads six lists from Defaults().getThemes with indexes 0 to 5. onCreateView then
 * wires the tab cards and starts two LiveData observers: one passes the user type to the adapter,
 * and the other turns saved color resources into color ints and reloads the adapter. The field cat
 * links clicks to recoloring, since setTheme builds the tab view ids from it.
 */
package com.q61.vb

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.q61.vb.Customize.Customize
import com.q61.vb.Themes.Custom
import com.q61.vb.Themes.ThemeAdapter

/**
 * When activity is null, onCreate casts the host activity to Customize, and that cast throws
 * ClassCastException if the host is any other type.
 */
class ThemeFragment(private val activity: Customize? = null, val themeColor: Int = 0):Fragment() {

    /**
     * Index of the selected tab, from 0 to 5 for the wired tabs. It is used to build ids such as
     * "t2TabCard" and to reload the matching list in getCustom.
     */
    private var cat:Int = 0

    private lateinit var rvLM: GridLayoutManager
    private lateinit var adapterTheme: ThemeAdapter
    private lateinit var rv: RecyclerView
    private lateinit var cat1:CardView
    private lateinit var cat2:CardView
    private lateinit var cat3:CardView
    private lateinit var cat4:CardView
    private lateinit var cat5:CardView
    private lateinit var cat6:CardView

    /**
     * color and bgColor stay 0 until the end of the first getCustom emission, so any tab click
     * before then passes 0 to the adapter.
     */
    private var color:Int = 0
    private var bgColor:Int = 0
    /**
     * Resolved color ints, not resource ids. setTheme uses color1 for unselected tabs and color3
     * for the selected tab, and getCustom uses color5 for the goCustom card.
     */
    var color1:Int = 0
    var color2:Int = 0
    var color3:Int = 0
    var color4:Int = 0
    var color5:Int = 0
    /**
     * Holds the userType of the last user in the most recent emission.
     */
    private var premium:Int = 0

    var theme1: ArrayList<ModelTheme> = arrayListOf()
    var theme2: ArrayList<ModelTheme> = arrayListOf()
    var theme3: ArrayList<ModelTheme> = arrayListOf()
    var theme4: ArrayList<ModelTheme> = arrayListOf()
    var theme5: ArrayList<ModelTheme> = arrayListOf()
    var theme6: ArrayList<ModelTheme> = arrayListOf()

    private var mainViewModel: UserAppDataViewModel? = null

    /**
     * Stays 1 until getCustom receives data.
     */
    private var currentTheme:Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once so that every tab and observer updates the same instance, which rv is
        // pointed at again after each change.
        adapterTheme = ThemeAdapter(requireContext(),activity ?: requireActivity() as Customize)
        // The Defaults index maps to a field one higher: index 0 to theme1 through index 5 to
        // theme6.
        theme1 = Defaults().getThemes(requireContext(),0)
        theme2 = Defaults().getThemes(requireContext(),1)
        theme3 = Defaults().getThemes(requireContext(),2)
        theme4 = Defaults().getThemes(requireContext(),3)
        theme5 = Defaults().getThemes(requireContext(),4)
        theme6 = Defaults().getThemes(requireContext(),5)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView: View = inflater.inflate(R.layout.custom_frag_colors, container, false)

        rv = rootView.findViewById(R.id.ccRV)

        rvLM = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)

        rv.layoutManager = rvLM
        rv.isNestedScrollingEnabled = false

        val goCustom:CardView = rootView.findViewById(R.id.goCustom)
        cat1 = rootView.findViewById(R.id.t0TabCard)
        cat2 = rootView.findViewById(R.id.t1TabCard)
        cat3 = rootView.findViewById(R.id.t2TabCard)
        cat4 = rootView.findViewById(R.id.t3TabCard)
        cat5 = rootView.findViewById(R.id.t4TabCard)
        cat6 = rootView.findViewById(R.id.t5TabCard)


        val appDataViewModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)

        // Both observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // registered again on each onCreateView.
        getUserSettings()

        getCustom(appDataViewModel,rootView,goCustom)

        // Tab 0 is shown at once with whatever color fields hold at this point. The getCustom
        // observer repaints the tabs when its data arrives.
        themeCat0(rootView,theme1)
        cat1.setOnClickListener {
            themeCat0(rootView,theme1)
        }
        cat2.setOnClickListener{
            themeCat1(rootView,theme2)
        }
        cat3.setOnClickListener {
            themeCat2(rootView,theme3)
        }
        cat4.setOnClickListener {
            themeCat3(rootView,theme4)
        }
        cat5.setOnClickListener{
            themeCat4(rootView,theme5)
        }
        cat6.setOnClickListener {
            themeCat5(rootView,theme6)
        }
        goCustom.setOnClickListener {
            goCustom()
        }
        return rootView
    }

    /**
     * Starts Custom with the extra "activity" set to "c".
     */
    fun goCustom(){
        val customIntent = Intent(context,Custom::class.java)
        customIntent.putExtra("activity","c")
        startActivity(customIntent)
    }

    private fun getUserSettings(){
        val userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        userViewModel.allUserInfo.observe(viewLifecycleOwner,object: Observer<List<DataUser?>> {
            // A null list is ignored. An empty list leaves premium unchanged but still refreshes
            // the adapter. A null element throws through the !! operator.
            override fun onChanged(users: List<DataUser?>?) {

                if (users != null) {
                    for (user in users){
                        premium = user!!.userType
                    }
                    adapterTheme.premium = premium
                    adapterTheme.notifyDataSetChanged()
                }
            }
        })

    }

    /**
     * Each themeCatN method differs only in the value stored in cat. Setting cat first matters,
     * because setTheme reads it to decide which tab gets color3.
     */
    fun themeCat0(v:View,arrayList: ArrayList<ModelTheme>){
        cat = 0
        adapterTheme.setTheme(arrayList,currentTheme,premium,color,bgColor)
        rv.adapter = adapterTheme

        setTheme(color1,color2,color3,color4,color5,v)

    }

    fun themeCat1(v:View,arrayList: ArrayList<ModelTheme>){
        cat = 1
        adapterTheme.setTheme(arrayList,currentTheme,premium,color,bgColor)
        rv.adapter = adapterTheme
        setTheme(color1,color2,color3,color4,color5,v)


    }

    fun themeCat2(v:View,arrayList: ArrayList<ModelTheme>){

        cat = 2
        adapterTheme.setTheme(arrayList,currentTheme,premium,color,bgColor)
        rv.adapter = adapterTheme
        setTheme(color1,color2,color3,color4,color5,v)


    }

    fun themeCat3(v:View,arrayList: ArrayList<ModelTheme>){
        cat = 3
        adapterTheme.setTheme(arrayList,currentTheme,premium,color,bgColor)
        rv.adapter = adapterTheme
        setTheme(color1,color2,color3,color4,color5,v)

    }

    fun themeCat4(v:View,arrayList: ArrayList<ModelTheme>){
        cat=4
        adapterTheme.setTheme(arrayList,currentTheme,premium,color,bgColor)
        rv.adapter = adapterTheme
        setTheme(color1,color2,color3,color4,color5,v)

    }

    fun themeCat5(v:View,arrayList: ArrayList<ModelTheme>){
        cat=5
        adapterTheme.setTheme(arrayList,currentTheme,premium,color,bgColor)
        rv.adapter = adapterTheme
        setTheme(color1,color2,color3,color4,color5,v)
    }

    fun themeCat6(v:View,arrayList: ArrayList<ModelTheme>){

        cat=6
        adapterTheme.setTheme(arrayList,currentTheme,premium,color,bgColor)
        rv.adapter = adapterTheme
        setTheme(color1,color2,color3,color4,color5,v)

    }




                 /**
                  * The loop runs for every row, so when several rows arrive the last one decides
                  * currentTheme and all colors. Each data.colorN is a color resource id that
                  * getColor turns into an int.
                  */
                 private fun getCustom(customViewModel: UserAppDataViewModel,rootView:View,card:CardView) {
        customViewModel.allGetter.observe(viewLifecycleOwner, Observer {
            if (it!=null) {

                for (data in it){

                     currentTheme = data.theme
                      color1 = requireContext().getColor(data.color1)
                      color2= requireContext().getColor(data.color2)
                      color3= requireContext().getColor(data.color3)
                      color4= requireContext().getColor(data.color4)
                      color5= requireContext().getColor(data.color5)

                    card.setCardBackgroundColor(color5)

                    // Colors 3 and 2 are resolved fresh here because the color and bgColor fields
                    // are only updated below. On the first emission they would still be 0. The
                    // list is reloaded for the current cat, so with cat = 2 index 2 is fetched
                    // again.
                    adapterTheme.setTheme(
                        Defaults().getThemes(requireContext(), cat),
                        currentTheme, premium,
                        requireContext().getColor(data.color3),
                        requireContext().getColor(data.color2))

                    rv.adapter = adapterTheme
                    setTheme(
                        color1, color2, color3, color4, color5,rootView
                    )

                     // Stored so that later tab clicks pass the same colors the adapter just
                     // received.
                     color = requireContext().getColor(data.color3)
                     bgColor = requireContext().getColor(data.color2)
                }

            }
        })

    }

    /**
     * The parameters shadow the fields of the same names. For cat = 2, t2TabCard gets color3 and
     * white text, while t0, t1, t3, t4 and t5 get color1 and R.color.mText.
     */
    private fun setTheme(
        color1:Int,
        color2:Int,
        color3:Int,
        color4:Int,
        color5:Int,
        rootView:View){
        for (t in 0..5){

            //to which tab is selected
            val tSelected = "t" + cat + "TabCard"
            // Ids are looked up by name at runtime. If a name is missing, getIdentifier returns 0,
            // findViewById finds nothing, and assigning that to the non-null TextView type throws.
            val tabText = "t" + cat + "Tab"

            // The selected tab is recolored on every one of the six passes. The result is the same
            // as doing it once.
            val cardSelected = resources.getIdentifier(tSelected, "id", requireContext().packageName)
            val tabSelectedText:TextView = rootView.findViewById(resources.getIdentifier(tabText,"id",requireContext().packageName))

            rootView.findViewById<CardView>(cardSelected).setCardBackgroundColor(color3)
            tabSelectedText.setTextColor(requireContext().getColor(R.color.white))

            // Only tabs other than cat are reset, so the selected tab keeps color3 whatever order
            // the loop runs in.
            if (t != cat) {
                val tab = "t" + t + "TabCard"
                val text = "t"+ t + "Tab"
                val textId = resources.getIdentifier(text,"id",requireContext().packageName)
                val otherTab: CardView = rootView.findViewById(resources.getIdentifier(tab,"id",requireContext().packageName))
                val normText:TextView = rootView.findViewById(textId)

                otherTab.setCardBackgroundColor(color1)
                normText.setTextColor(requireContext().getColor(R.color.mText))

            }
        }

    }

    /**
     * Declares one no-argument callback. Outside code refers to it as
     * ThemeFragment.OnBackPressedListener, and nothing in this class implements or calls it.
     */
    interface OnBackPressedListener{
        fun onBackPressed()
    }







}
