/*
 * Lets the user pick five custom colours, each from its own single-column list of swatches, and
 * previews the saved choice. onCreate wires five RecyclerViews to five adapter classes. Each
 * adapter is seeded by Defaults().getColors with its own key, "a" to "e", and paired with a
 * preview card. Two LiveData observers drive the rest: one shows or hides a premium panel from the
 * user rows, the other repaints the cards, backgrounds and navigation bar from the stored colour
 * rows.
 */
package com.q61.vb.Themes

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.q61.vb.Customize.Customize
import com.q61.vb.DataUser
import com.q61.vb.Defaults
import com.q61.vb.Premium
import com.q61.vb.R
import com.q61.vb.UserAppData
import com.q61.vb.UserAppDataViewModel
import com.q61.vb.UserViewModel

class Custom : AppCompatActivity() {
    /**
     * Preview cards, one per colour slot; they are fields because onCreate assigns them and the
     * getCustomColors observer repaints them later.
     */
    var card1: CardView? = null
    var card2: CardView? = null
    var card3: CardView? = null
    var card4: CardView? = null
    var card5: CardView? = null
    private var viewPager: ViewPager? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom)

        val rv1: RecyclerView = findViewById(R.id.rvCustom1)
        val rv2: RecyclerView = findViewById(R.id.rvCustom2)
        val rv3: RecyclerView = findViewById(R.id.rvCustom3)
        val rv4: RecyclerView = findViewById(R.id.rvCustom4)
        val rv5: RecyclerView = findViewById(R.id.rvCustom5)


        // LiveData notifies observers only once the activity is at least started, so the first
        // callback comes after onCreate has assigned the cards, even though this call comes first.
        getUserSettings()

        val adapter : CustomAdapter = CustomAdapter(this, this)
        val adapter1 : CustomAdapter1 = CustomAdapter1(this, this)
        val adapter2 : CustomAdapter2 = CustomAdapter2(this, this)
        val adapter3 : CustomAdapter3 = CustomAdapter3(this, this)
        val adapter4 : CustomAdapter4 = CustomAdapter4(this, this)

        card1 = findViewById(R.id.customColor1CardSub)
        card2 = findViewById(R.id.customColor2CardSub)
        card3 = findViewById(R.id.customColor3CardSub)
        card4 = findViewById(R.id.customColor4CardSub)
        card5 = findViewById(R.id.customColor5CardSub)

        // The !! assertions throw if a card id is not found in the inflated layout.
        initiateRV1(rv1, adapter, "a", card1!!)
        initiateRV2(rv2, adapter1, "b", card2!!)
        initiateRV3(rv3, adapter2, "c", card3!!)
        initiateRV4(rv4, adapter3, "d", card4!!)
        initiateRV5(rv5, adapter4, "e", card5!!)

        getCustomColors()

        val back : ImageButton = findViewById(R.id.backerCustom)
        // This calls the superclass back handling directly, so it bypasses the override below and
        // does not start Customize.
        back.setOnClickListener {
            super.onBackPressed()
        }

    }


    /**
     * System back opens Customize with "c" under the "activity" extra; super is not called, so
     * this path does not finish the activity.
     */
    override fun onBackPressed() {
        val intent = Intent(this, Customize::class.java)
        intent.putExtra("activity", "c")
        startActivity(intent)
    }


    fun initiateRV1(rv: RecyclerView, adapter: CustomAdapter, order: String, card: CardView) {
        // Span count 1 with vertical orientation lays the swatches out as a single column.
        rv.layoutManager = GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
        adapter.setTheme(Defaults().getColors(this, order), card, order)
        rv.adapter = adapter
        adapter.notifyDataSetChanged()
        rv.isNestedScrollingEnabled = false
        Log.i("CustomCheck1", Defaults().getColors(this, order).size.toString())
    }

    /**
     * Same steps as initiateRV1; the five initiate functions differ only in adapter type and log
     * tag.
     */
    fun initiateRV2(rv: RecyclerView, adapter: CustomAdapter1, order: String, card: CardView) {
        rv.layoutManager = GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
        adapter.setTheme(Defaults().getColors(this, order), card, order)
        rv.adapter = adapter
        adapter.notifyDataSetChanged()
        rv.isNestedScrollingEnabled = false
        Log.i("CustomCheck2", Defaults().getColors(this, order).size.toString())
    }

    fun initiateRV3(rv: RecyclerView, adapter: CustomAdapter2, order: String, card: CardView) {
        rv.layoutManager = GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
        adapter.setTheme(Defaults().getColors(this, order), card, order)
        rv.adapter = adapter
        adapter.notifyDataSetChanged()
        rv.isNestedScrollingEnabled = false
        Log.i("CustomCheck3", Defaults().getColors(this, order).size.toString())
    }

    fun initiateRV4(rv: RecyclerView, adapter: CustomAdapter3, order: String, card: CardView) {
        rv.layoutManager = GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
        adapter.setTheme(Defaults().getColors(this, order), card, order)
        rv.adapter = adapter
        adapter.notifyDataSetChanged()
        rv.isNestedScrollingEnabled = false
        Log.i("CustomCheck4", Defaults().getColors(this, order).size.toString())
    }

    fun initiateRV5(rv: RecyclerView, adapter: CustomAdapter4, order: String, card: CardView) {
        rv.layoutManager = GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
        adapter.setTheme(Defaults().getColors(this, order), card, order)
        rv.adapter = adapter
        adapter.notifyDataSetChanged()
        rv.isNestedScrollingEnabled = false
        Log.i("CustomCheck5", Defaults().getColors(this, order).size.toString())
    }

    private fun getUserSettings () {
        val vStartModel = ViewModelProvider(this)[UserViewModel::class.java]
        // The loop applies every user row in turn, so with several rows the last one decides the
        // result. userType 0 shows the premium panel and makes constraintLayout2 non-clickable;
        // any other value only hides the panel.
        vStartModel.allUserInfo.observe(this) { data ->
            data?.let {
                for (datum: DataUser in it) {
                    if (datum.userType == 0) {
                        val premiumCon: ConstraintLayout = findViewById(R.id.customPremiumCon)
                        premiumCon.visibility = View.VISIBLE
                        val standard: ConstraintLayout = findViewById(R.id.constraintLayout2)
                        standard.isClickable = false
                    } else {
                        val premiumCon: ConstraintLayout = findViewById(R.id.customPremiumCon)
                        premiumCon.visibility = View.GONE

                    }
                }

            }
        }

    }

    /**
     * The View parameter gives this the shape Android needs for an android:onClick handler in XML;
     * it opens Premium with the same "c" extra as onBackPressed.
     */
    fun goCustomPromium (view: View) {
        val intent = Intent(this, Premium::class.java)
        intent.putExtra("activity", "c")
        startActivity(intent)
    }

    private fun getCustomColors () {

        val appDataViewModel = ViewModelProvider(this)[UserAppDataViewModel::class.java]
        // Runs on each emission of allGetter, and the last row's colours remain. Each colorN is
        // passed to getColor, so it holds a colour resource id; a stored R.color.white, for
        // example, paints that card white.
        appDataViewModel.allGetter.observe(this) { data ->
            data?.let {
                for (datum: UserAppData in it) {


                    setTheme(getColor(datum.color1), getColor(datum.color2), getColor(datum.color3), getColor(datum.color4), getColor(datum.color5))

                    card1?.setCardBackgroundColor(getColor(datum.color1))
                    card2?.setCardBackgroundColor(getColor(datum.color2))
                    card3?.setCardBackgroundColor(getColor(datum.color3))
                    card4?.setCardBackgroundColor(getColor(datum.color4))
                    card5?.setCardBackgroundColor(getColor(datum.color5))

                }
            }
        }
    }

    /**
     * Only color3, color4 and color5 reach the screen here, while the scroll area is always white;
     * color1 and color2 reach only the preview cards.
     */
    private fun setTheme (color1: Int, color2: Int, color3: Int, color4: Int, color5: Int) {
        val view: View = findViewById(R.id.customView)
        view.setBackgroundColor(color4)
        val body: ConstraintLayout = findViewById(R.id.customCurrentCon)
        body.setBackgroundColor(color3)
        val scroll: ScrollView = findViewById(R.id.customScroll)
        scroll.setBackgroundColor(getColor(R.color.white))
        // navigationBarColor takes effect only when the window draws the system bar backgrounds,
        // which this flag enables.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = (color5)
    }


}
