/*
 * Shows ritual ideas from the Firestore "Rituals" collection in a two-column grid, and lets the
 * user go on to IntroDaily only once the locally stored ritual list is non-empty. On each start,
 * ideas() observes the view model's rituals, which fills favList and sets taskCompleted, then
 * fetches the collection and rebuilds the adapter as each document arrives. When taskCompleted is
 * set, the next button observes the rituals again to schedule their alarms, then opens IntroDaily.
 */
package com.q61.vb

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.QuerySnapshot
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class IntroRituals : AppCompatActivity() {

    private lateinit var rvIdeas: RecyclerView
    private lateinit var adapterFSRit: IntroRitualFSAdapter
    private lateinit var rvLM2: StaggeredGridLayoutManager
    private lateinit var db: UserRoomDB
    private lateinit var ritualsViewModel: RitualsViewModel
    private lateinit var userViewModel: UserViewModel
    /**
     * Holds the userType of the last user row each time UserDetail's observer fires; it stays 0
     * until then.
     */
    private var premium = 0

    val path = File(
        Environment.getExternalStorageDirectory().absolutePath,
        "/vb/"
    )
    /**
     * Written only by checkRit's observer: true while the observed ritual list has at least one
     * entry.
     */
    var taskCompleted = false
    /**
     * Holds the UIDs of stored rituals without duplicates; the same list object is passed to every
     * adapter built after a fetch.
     */
    val favList: ArrayList<String> = ArrayList()
    var mapper = mapOf<ModelRituals, String>()
    /**
     * Gains one single-entry map, from ritual to UID, per arrived document and is never cleared,
     * so 3 documents fetched in onCreate and again in onStart leave 6 entries.
     */
    var mapperlist = ArrayList<Map<ModelRituals, String>>()
    private val activeUser = FirebaseAuth.getInstance()
    /**
     * Read once when the activity is built; FirebaseAuth gives null here if nobody is signed in.
     */
    val uid = activeUser.uid

    private lateinit var fab_main: FloatingActionButton

    private val dayFormat = SimpleDateFormat("dd")
    /**
     * Holds the day of the month as two digits, fixed at construction: on the 5th it is "05".
     */
    private val currentDateT = dayFormat.format(Date())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.intro_rituals)

        val layout = findViewById<ConstraintLayout>(R.id.ritMainCon)
        layout.background = ColorDrawable(getColor(R.color.white))

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        hideSystemUI()


        db = UserRoomDB.getInstance(applicationContext)

        UserDetail()

        rvIdeas = findViewById(R.id.rvIdeasRit)

        rvLM2 = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rvIdeas.layoutManager = rvLM2
        rvIdeas.setHasFixedSize(true)
        rvIdeas.isNestedScrollingEnabled = false
        // Builds an adapter on each arrival; only the callback in ideas() attaches one to rvIdeas.
        fetchRitualsData(object : CallList {
            override fun onCallList(value: ArrayList<ModelRituals>) {
                adapterFSRit = IntroRitualFSAdapter(
                    this@IntroRituals, value,
                    favList,
                    ritualsViewModel,
                    this@IntroRituals,
                    getColor(R.color.colorAccent5),
                    getColor(R.color.colorAccent6)
                )
            }
        })

        fab_main = findViewById(R.id.introNextIR)

        fab_main.setOnClickListener {
            // Before the rituals observer first fires, taskCompleted is false, so the button only
            // shows the toast.
            if (taskCompleted) {
                getRitforNotifications()

                val intent = Intent(this, IntroDaily::class.java)
                startActivity(intent)

            } else {
                Toast.makeText(this, "Add a ritual to move forward", Toast.LENGTH_SHORT).show()
            }
        }



    }

    /**
     * Runs once from onCreate; with the non-sticky IMMERSIVE flag, a swipe brings the bars back
     * and they stay until these flags are set again.
     */
    private fun hideSystemUI() { // Set the IMMERSIVE flag.
// Set the content to appear under the system bars so that the content
// doesn't resize when the system bars hide and show.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    private fun checkRit() {
        ritualsViewModel = ViewModelProvider(this).get(RitualsViewModel::class.java)
        // The observer stays bound to this activity's lifecycle, so every change to the stored
        // rituals re-runs it; favList only grows, so removed rituals keep their UIDs here.
        ritualsViewModel.allRituals.observe(this, Observer { it ->
            taskCompleted = it.isNotEmpty()
            for (items in it) {
                if (!favList.contains(items.ritualUID)) {
                    favList.add(items.ritualUID!!)
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to this screen registers the observer again and
        // fetches the collection anew.
        ideas()
    }

    /**
     * Takes a View so it can serve as a click handler; it opens VisionBoard without checking
     * taskCompleted.
     */
    fun skip(view: View) {
        startActivity(Intent(this, VisionBoard::class.java))

    }

    private fun ideas() {
        checkRit()
        // ViewModelProvider returns the same instance that checkRit just stored, because it is
        // scoped to this activity.
        ritualsViewModel = ViewModelProvider(this).get(RitualsViewModel::class.java)

        fetchRitualsData(object : CallList {
            override fun onCallList(value: ArrayList<ModelRituals>) {
                adapterFSRit = IntroRitualFSAdapter(
                    this@IntroRituals, value, favList,
                    ritualsViewModel,
                    this@IntroRituals,
                    getColor(R.color.colorAccent5),
                    getColor(R.color.colorAccent6)
                )

                // Replaces the adapter on every arrival, so the grid rebinds to the list as grown
                // so far.
                rvIdeas.adapter = adapterFSRit
                adapterFSRit.notifyDataSetChanged()
                val layout = findViewById<ConstraintLayout>(R.id.loaderBG_Rit)
                // The loader is hidden once a document loads or a fetch fails.
                layout.visibility = View.GONE
            }

        })


    }

    private fun getRitforNotifications() {
        ritualsViewModel = ViewModelProvider(this).get(RitualsViewModel::class.java)
        // Only delivers while the activity is started, so alarms are updated again when the stored
        // rituals change while it is in the foreground.
        ritualsViewModel.allRituals.observe(
            this,
            Observer { it ->
                it?.forEach { ritual ->
                    AlarmScheduler.updateAlarmsForRitual(this, ritual)
                }
            })
    }

    private fun UserDetail() {
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        // With user rows of type 0 then 1, premium ends at 1, since the loop keeps the last value.
        userViewModel.allUserInfo.observe(
            this,
            Observer { user ->
                user?.forEach {
                    premium = it.userType
                }
            }

        )
    }

    /**
     * Receives the list that fetchRitualsData grows; each call passes the same list object.
     */
    interface CallList {
        fun onCallList(value: ArrayList<ModelRituals>)
    }

    /**
     * Each document is fetched again by id after the collection query. The callback then fires
     * once per arrived document, with the same growing list, so the adapter is rebuilt each time.
     * List order follows arrival, not query order. With an empty collection the callback never
     * fires; a failed fetch hands on the list as it stands and says that the connection failed.
     */
    private fun fetchRitualsData(callList: CallList) {

            val ritdata = ArrayList<ModelRituals>()
            ritdata.clear()

            // The query result supplies only the ids; each document is then read again on its own.
            FirebaseServices().firestore.collection("Rituals")
                .get().addOnCompleteListener(OnCompleteListener<QuerySnapshot?> { task ->
                    if (task.isSuccessful) {
                        for (i in task.result!!) {
                            val id = i.id

                            FirebaseServices().firestore.collection("Rituals").document(id).get()
                                .addOnSuccessListener { documentSnapshot ->
                                    val ritual: ModelRituals =
                                        documentSnapshot.toObject(ModelRituals::class.java)!!
                                    ritdata.add(ritual)
                                    mapper = mapOf(ritual to ritual.ritualUID!!)
                                    mapperlist.add(mapper)
                                    callList.onCallList(ritdata)

                                }.addOnFailureListener {
                                    callList.onCallList(ritdata)
                                    Toast.makeText(this@IntroRituals, "Oops please check your internet connection", Toast.LENGTH_SHORT).show()
                                }

                        }

                    } else {
                        // When the query itself fails, the callback gets the still empty list, so
                        // the loader is hidden with no items shown.
                        callList.onCallList(ritdata)
                        Toast.makeText(this@IntroRituals, "Oops please check your internet connection", Toast.LENGTH_SHORT).show()
                    }
                })

        }
    }
