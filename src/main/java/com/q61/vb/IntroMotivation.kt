/*
 * Lists motivation entries from the Firestore "Motivation" collection in a two-column grid,
 * filtered by whichever category tab is tapped, and lets the user go on to the next screen once at
 * least one entry is saved locally. onCreate sets up a portrait, full-screen window and subscribes
 * twice to the view model's saved list: once to refill favList and once to set taskCompleted. It
 * then opens the "All" tab. Each tab tap shows the loader, calls ideas() with that tab's category
 * string and recolours every tab, so only the tapped tab is highlighted. ideas() stamps each fetch
 * with fetchCount and rebuilds the grid on every callback that fetchMotivationData makes for the
 * latest fetch.
 */
package com.q61.vb

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class IntroMotivation : AppCompatActivity() {

    private var db: UserRoomDB? = null
    private lateinit var motivationViewModel: MotivationViewModel
    private lateinit var userViewModel: UserViewModel
    private var premium = 0
    /**
     * Built once when the activity object is made. File(parent, child) resolves the child against
     * the parent even with its leading slash, so this names a vb folder under the external storage
     * root rather than a folder at the filesystem root.
     */
    val path = File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")
    private lateinit var rvIdeas: RecyclerView
    private lateinit var rvLM2: GridLayoutManager
    private lateinit var adapterFSMot: IntroMotivationFSAdapter
    /**
     * Holds the motivationUIDs that are currently saved. The observer in onCreate refills this
     * same object in place rather than replacing it, so every adapter built in ideas() is handed
     * the one shared list.
     */
    val favList = ArrayList<String>()
    /**
     * Overwritten with a one-entry map, from the model to its motivationUID, for each document
     * that matches the category.
     */
    var mapper = emptyMap<ModelMotivation, String>()
    /**
     * Nothing in the code clears this list between fetches, so it keeps growing as tabs are
     * loaded. Opening "All" and then a category adds that category's documents a second time.
     */
    var mapperlist = ArrayList<Map<ModelMotivation, String>>()
    private val activeUser: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Read once, when the activity is constructed. FirebaseAuth gives null here if no user is
     * signed in at that moment, and the value does not change if a user signs in later.
     */
    val uid = activeUser.uid
    private lateinit var fab_main: FloatingActionButton
    /**
     * The "dd" pattern gives the day of the month as two digits, so the 7th becomes "07".
     */
    private val sdfT = SimpleDateFormat("dd")
    /**
     * Formatted once at construction, so the value stays the same even if the screen is left open
     * past midnight.
     */
    private val currentDateT = sdfT.format(Date())
    /**
     * Stays false until checkMot's observer first receives the saved list. The fab's click handler
     * reads it to decide whether the user may move on.
     */
    var taskCompleted = false
    /**
     * Counts the fetches ideas() has started; only the latest one may fill the list, so a tab's
     * results that arrive after another tab was tapped are dropped.
     */
    private var fetchCount = 0

    /**
     * A single-method callback that fetchMotivationData uses to hand its list back. Being a fun
     * interface, it could also be given as a lambda.
     */
    fun interface CallList {
        fun onCallList(value: ArrayList<ModelMotivation>)
    }

    /**
     * Loads every document in the "Motivation" collection and keeps those whose cat equals the
     * given category, or all of them when the category is "All". The callback runs once for each
     * per-document fetch that succeeds, matching or not, and always receives the same growing
     * list, so the caller redraws once per document. A failed fetch also hands on the list as it
     * stands and says that the connection failed.
     */
    private fun fetchMotivationData(callList: CallList, cat: String) {
        // Each call gets its own list, so two fetches that overlap never add to the same list. The
        // fetchCount check in ideas() then decides which list reaches the grid.
        val list = ArrayList<ModelMotivation>()
        list.clear()
        val collection = FirebaseServices().firestore.collection("Motivation")
        // If this collection query fails, the callback gets the empty list, so the loader hidden in
        // ideas() comes down, and a toast says why nothing is listed.
        collection.get()
            .addOnCompleteListener(object : OnCompleteListener<QuerySnapshot> {
                override fun onComplete(task: Task<QuerySnapshot>) {
                    if (task.isSuccessful) {
                        // With no documents no fetch below calls back, so the empty list does.
                        if (task.result!!.isEmpty) callList.onCallList(list)
                        for (document in task.result!!) {
                            val motivationUID = document.id
                            // Each document is fetched again on its own. The callbacks therefore
                            // arrive in the order the reads finish, not in query order, so the
                            // list order can change from one load to the next.
                            val documentRef = FirebaseServices().firestore.collection("Motivation").document(motivationUID)
                            documentRef.get().addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot?> {
                                override fun onSuccess(snapshot: DocumentSnapshot?) {
                                    // Maps the document's fields onto ModelMotivation. The result
                                    // is nullable, which is why the two branches below handle it
                                    // differently.
                                    val model = snapshot!!.toObject(ModelMotivation::class.java)

                                    // The "All" branch is checked first, so it takes every
                                    // document. Otherwise, with cat "Life", only a document whose
                                    // cat is exactly "Life" matches. If the model is null,
                                    // model?.cat is null and cannot equal a non-null cat, so the
                                    // document is skipped.
                                    when (cat){
                                        "All"-> {
                                            list.add(model!!)
                                            mapper = mapOf(model to model.motivationUID!!)
                                            mapperlist.add(mapper)
                                        }
                                        model?.cat -> {
                                            list.add(model!!)
                                            mapper = mapOf(model to model.motivationUID!!)
                                            mapperlist.add(mapper)
                                        }
                                    }
                                    // Runs whether or not this document matched. With 10 documents
                                    // and 3 matches, the caller is called 10 times, and the list
                                    // it receives grows from 0 to 3.
                                    callList.onCallList(list)
                                }
                            }).addOnFailureListener(object : OnFailureListener {
                                override fun onFailure(exception: Exception) {
                                    // Runs once for each document that fails, so 4 failed reads
                                    // pass the list on 4 times and show 4 toasts.
                                    callList.onCallList(list)
                                    Toast.makeText(this@IntroMotivation, "Oops please check your internet connection", Toast.LENGTH_SHORT).show()
                                }
                            })
                        }
                    } else {
                        callList.onCallList(list)
                        Toast.makeText(this@IntroMotivation, "Oops please check your internet connection", Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    @SuppressLint("ResourceType", "UseCompatLoadingForColorStateLists")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the fetch.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        setContentView(R.layout.intro_motivation)

        val mainCon = findViewById<ConstraintLayout>(R.id.motMainCon)
        // Paints the root layout white in code, replacing whatever background the layout file
        // gives it.
        mainCon.background = ColorDrawable(getColor(R.color.white))

        // Hides the status bar for the whole window. hideSystemUI() then also hides the navigation
        // bar.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Lets content draw behind the navigation bar, which the LAYOUT_HIDE_NAVIGATION flag in
        // hideSystemUI() also expects.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )

        hideSystemUI()

        // The loader starts on a white background. ideasTabGo() makes it visible, and it covers
        // the grid until ideas() receives its first callback for the current fetch.
        val loader = findViewById<ConstraintLayout>(R.id.loaderBG_Mot)
        loader.background = ColorDrawable(getColor(R.color.white))


        //--ROOM INITIALISE--//
        db = UserRoomDB.getInstance(applicationContext)

        //---INIT---//
        rvIdeas = findViewById(R.id.rvIdeasMot)

        //---VIEWMODEL IMPLEMENTATION---//
        motivationViewModel = ViewModelProvider(this).get(MotivationViewModel::class.java)

        // Every emission replaces favList with the motivationUIDs now saved. The same favList is
        // handed to each adapter built in ideas().
        motivationViewModel.allMotivation.observe(this, Observer { data ->
            data?.let {
                favList.clear()
                for (i in data) {
                    favList.add(i.motivationUID)
                }
            }
        })

        // The button that moves on to IntroRituals. The click handler below only allows this once
        // a quote has been saved.
        fab_main = findViewById(R.id.introNextIM)

        //---CHECK IF TASK COMPLETED---//
        checkMot()

        fab_main.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // True only while at least one entry is saved. Deleting the last saved entry sets
                // it back to false.
                if (taskCompleted){
                    val intent = Intent(this@IntroMotivation, IntroRituals::class.java)
                    startActivity(intent)
                } else {
                    Toast.makeText(this@IntroMotivation, "Add a quote to move forward", Toast.LENGTH_SHORT).show()
                }

            }
        })

        //---CALL THE ADAPTER---//
        ideasTabGo()

        // Every tab handler below follows the same pattern: show the loader and the grid, load its
        // category, then give the tapped tab an accent card with white text. Every other tab gets
        // a white card with its own text colour.
        val lifeTab_go = findViewById<TextView>(R.id.lifeMotTab)

        lifeTab_go.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val loader = findViewById<ConstraintLayout>(R.id.loaderBG_Mot)
                loader.visibility = View.VISIBLE

                val ideasCon = findViewById<RelativeLayout>(R.id.rvMotIdeasCon)
                ideasCon.visibility = View.VISIBLE

                // The string resource must equal the cat field stored in Firestore exactly,
                // including case. fetchMotivationData matches by plain equality, and any mismatch
                // leaves the grid empty.
                ideas(this@IntroMotivation, getString(R.string.motIdeasLife))

                findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(getColor(R.color.colorAccent5))
                findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
                findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.white))
                findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
                findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
                findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
                findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
                findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))

            }
        })

        val careerTab_go = findViewById<TextView>(R.id.careerMotTab)

        careerTab_go.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val loader = findViewById<ConstraintLayout>(R.id.loaderBG_Mot)
                loader.visibility = View.VISIBLE

                val ideasCon = findViewById<RelativeLayout>(R.id.rvMotIdeasCon)
                ideasCon.visibility = View.VISIBLE

                ideas(this@IntroMotivation, getString(R.string.motIdeasCareer))

                findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(getColor(R.color.colorAccent5))
                findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
                findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
                findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.white))
                findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
                findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
                findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
                findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))

            }
        })

        val moneyTab_go = findViewById<TextView>(R.id.moneyMotTab)

        moneyTab_go.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val loader = findViewById<ConstraintLayout>(R.id.loaderBG_Mot)
                loader.visibility = View.VISIBLE

                val ideasCon = findViewById<RelativeLayout>(R.id.rvMotIdeasCon)
                ideasCon.visibility = View.VISIBLE

                ideas(this@IntroMotivation, getString(R.string.motIdeasMoney))

                // Set again to pText a few lines below, so pText is the colour that ends up
                // showing.
                findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.colorAccent))
                findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(getColor(R.color.colorAccent5))
                findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
                findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
                findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
                findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.white))
                findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
                findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
                findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))

            }
        })

        val scTab_go = findViewById<TextView>(R.id.scMotTab)

        scTab_go.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val loader = findViewById<ConstraintLayout>(R.id.loaderBG_Mot)
                loader.visibility = View.VISIBLE

                val ideasCon = findViewById<RelativeLayout>(R.id.rvMotIdeasCon)
                ideasCon.visibility = View.VISIBLE

                ideas(this@IntroMotivation, getString(R.string.motIdeasSC))

                // Set again to pText a few lines below, so pText is the colour that ends up
                // showing.
                findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.colorAccent))
                findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.colorAccent5))
                findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
                findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
                findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
                findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
                findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.white))
                findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
                findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))

            }
        })

        val famTab_go = findViewById<TextView>(R.id.famMotTab)

        famTab_go.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val loader = findViewById<ConstraintLayout>(R.id.loaderBG_Mot)
                loader.visibility = View.VISIBLE

                val ideasCon = findViewById<RelativeLayout>(R.id.rvMotIdeasCon)
                ideasCon.visibility = View.VISIBLE

                // Like each tab before it, this calls ideas() before recolouring the tabs. The
                // fetch finishes asynchronously, so the tab is highlighted before the results
                // appear.
                ideas(this@IntroMotivation, getString(R.string.motIdeasFamily))

                findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.colorAccent5))
                findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
                findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
                findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
                findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
                findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
                findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.white))
                findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))

            }
        })

        findViewById<TextView>(R.id.gvMotTab).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val loader = findViewById<ConstraintLayout>(R.id.loaderBG_Mot)
                loader.visibility = View.VISIBLE

                val ideasCon = findViewById<RelativeLayout>(R.id.rvMotIdeasCon)
                ideasCon.visibility = View.VISIBLE

                // Starts a new fetch, which raises fetchCount. Any results from a tab tapped
                // earlier that are still arriving are dropped by the check in ideas().
                ideas(this@IntroMotivation, getString(R.string.motIdeasGV))

                findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))
                findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.pText))
                findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
                findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
                findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
                findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
                findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
                findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.colorAccent5))
                findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.white))

            }
        })

    }

    /**
     * Uses plain IMMERSIVE, not the sticky variant, so a swipe from the edge brings the bars back
     * and the flags are cleared. This method is only called from onCreate, so once the bars return
     * they stay visible.
     */
    private fun hideSystemUI() {
        // Enables regular immersive mode.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                                               // Set the content to appear under the system bars so that the
                                               // content doesn't resize when the system bars hide and show.
                                               or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                               or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                               or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                               // Hide the nav bar and status bar
                                               or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                               or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }



    /**
     * Public and taking a View, which is the signature an android:onClick handler needs. Unlike
     * the fab, it opens VisionBoard without checking taskCompleted.
     */
    fun skip(view: View) {
        val intent = Intent(this, VisionBoard::class.java)
        startActivity(intent)
    }

    private fun ideas(
        context: Context,
        cat: String,
    ) {
        //---VIEWMODEL IMPLEMENTATION---//
        motivationViewModel = ViewModelProvider(this@IntroMotivation).get(MotivationViewModel::class.java)
        // Records which fetch this is. On open, "All" is fetch 1. Tapping Life makes fetch 2, so
        // any callback from fetch 1 that arrives later sees fetchCount equal to 2 and returns.
        val fetch = ++fetchCount
        fetchMotivationData(object : CallList {
            override fun onCallList(value: ArrayList<ModelMotivation>) {
                // A tab tapped since this fetch began has started its own; this one's late
                // results are dropped.
                if (fetch != fetchCount) return
                // A new adapter is built on every callback, so "All" with 20 documents builds 20
                // adapters, one after another. Each is given the list as it stands at that moment
                // and the shared favList.
                adapterFSMot = IntroMotivationFSAdapter(this@IntroMotivation, value, favList, motivationViewModel, this@IntroMotivation)

                // Two columns, scrolling vertically. The layout manager is replaced each time
                // together with the adapter.
                rvLM2 = GridLayoutManager(this@IntroMotivation, 2, GridLayoutManager.VERTICAL, false)

                rvIdeas.layoutManager = rvLM2
                // setHasFixedSize tells the RecyclerView that changes to its items do not change
                // its own size, so it can skip a layout pass when items change.
                rvIdeas.setHasFixedSize(true)
                // Turns off nested scrolling, so the RecyclerView does not pass its scroll events
                // to an enclosing scrolling parent.
                rvIdeas.isNestedScrollingEnabled = false

                rvIdeas.adapter = adapterFSMot

                val loader = findViewById<ConstraintLayout>(R.id.loaderBG_Mot)
                // The first callback of the current fetch hides the loader. Later callbacks set
                // GONE again, which changes nothing.
                loader.visibility = View.GONE
            }
        }, cat)
    }

    /**
     * Adds a second observer to allMotivation, alongside the one in onCreate. It sets
     * taskCompleted to true when the saved list has at least one entry, and to false when it is
     * empty.
     */
    private fun checkMot(){
        //---VIEWMODEL IMPLEMENTATION---//
        motivationViewModel = ViewModelProvider(this@IntroMotivation).get(MotivationViewModel::class.java)
        motivationViewModel.allMotivation.observe(this@IntroMotivation, Observer { dataListMot ->
            taskCompleted = !dataListMot.isEmpty()
        })
    }

    /**
     * The default tab, used once from onCreate. It passes the literal "All" rather than a string
     * resource, because that literal is what fetchMotivationData checks to skip filtering.
     */
    private fun ideasTabGo(){
        val loader = findViewById<ConstraintLayout>(R.id.loaderBG_Mot)
        loader.visibility = View.VISIBLE

        val ideasCon = findViewById<RelativeLayout>(R.id.rvMotIdeasCon)
        ideasCon.visibility = View.VISIBLE

        ideas(this@IntroMotivation, "All")

        // The "All" tab gets the accent card and white text, and every category tab gets a white
        // card with its own text colour. This matches what the category tab handlers do for the
        // tab they highlight.
        findViewById<CardView>(R.id.ideasMotTabCard).setCardBackgroundColor(getColor(R.color.colorAccent5))
        findViewById<CardView>(R.id.lifeMotTabCard).setCardBackgroundColor(getColor(R.color.white))
        findViewById<CardView>(R.id.careerMotTabCard).setCardBackgroundColor(getColor(R.color.white))
        findViewById<CardView>(R.id.moneyMotTabCard).setCardBackgroundColor(getColor(R.color.white))
        findViewById<CardView>(R.id.scMotTabCard).setCardBackgroundColor(getColor(R.color.white))
        findViewById<CardView>(R.id.famMotTabCard).setCardBackgroundColor(getColor(R.color.white))
        findViewById<TextView>(R.id.ideasMotTab).setTextColor(getColor(R.color.white))
        findViewById<TextView>(R.id.lifeMotTab).setTextColor(getColor(R.color.color7))
        findViewById<TextView>(R.id.careerMotTab).setTextColor(getColor(R.color.color10))
        findViewById<TextView>(R.id.moneyMotTab).setTextColor(getColor(R.color.color8))
        findViewById<TextView>(R.id.scMotTab).setTextColor(getColor(R.color.color13))
        findViewById<TextView>(R.id.famMotTab).setTextColor(getColor(R.color.color16))
        findViewById<CardView>(R.id.gvMotTabCard).setCardBackgroundColor(getColor(R.color.white))
        findViewById<TextView>(R.id.gvMotTab).setTextColor(getColor(R.color.color17))



    }
}
