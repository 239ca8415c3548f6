/*
 * Plays a fullscreen slideshow of goals, motivations and achievements, with optional gallery
 * images and background music. onCreate reads the intent extras for music, categories, speed and
 * autoplay, then calls getAll. getAll loads pages from the Room databases and hands them to a
 * VisualizePager on the ViewPager. startPlay and stopPlay drive automatic paging through a
 * Handler, and the play button switches between them by way of playMode. onStart starts or creates
 * the MediaPlayer, and onDestroy cancels pending ticks and releases that player.
 */
package com.q61.vb

import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Fullscreen activity whose pages come from the intent's category list and whose autoplay timing
 * comes from its speed extra.
 */
class Visualize : AppCompatActivity() {
    val path = File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")
    /**
     * Only onStart sets this, to true, when a track other than the "none" choice is selected.
     */
    var musicOn: Boolean = false
    private var goalType: String = "goal"
    private lateinit var playButton: ImageButton
    private lateinit var viewPager: ViewPager
    private lateinit var goalsViewModel: GoalsViewModel
    private lateinit var adapter: VisualizePager
    var handler: Handler = Handler()
    var runnable: Runnable? = null
    /**
     * Milliseconds between autoplay ticks; onCreate picks the value from the speed extra.
     */
    var delay: Int = 2500
    /**
     * 0 means paused and 1 means autoplaying; the play button reads it to decide whether to call
     * startPlay or stopPlay.
     */
    var playMode: Int = 0
    /**
     * If this initial player is non-null, onStart starts it and never builds a new one.
     */
    private var mediaPlayer: MediaPlayer? = Defaults().mediaPlayer
    /**
     * A one-element array starting at -1, so the first tick moves to page 0. Only autoplay ticks
     * advance it, so after a manual swipe the next tick continues from the counter, not from the
     * page on screen.
     */
    private val pagerIndex = intArrayOf(-1)
    /**
     * onCreate fills this from the intent, and onStart reads it afterwards, because onCreate runs
     * before onStart.
     */
    var music: String = ""

    override fun onBackPressed() {
        // super.onBackPressed finishes this activity; VisionBoard is then started explicitly so
        // the user lands there.
        super.onBackPressed()
        val intent = Intent(this, VisionBoard::class.java)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending ticks are removed first, so no scheduled runnable touches the pager after the
        // activity is gone.
        stopPlay()
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        }
    }

    override fun onStart() {
        super.onStart()
        // A player made at an earlier start plays on; onDestroy releases it.
        if (mediaPlayer != null) {
            mediaPlayer?.start()
        } else {
            // A new player is built only when the user chose a track; the audio attributes are
            // applied before the track is handed to Defaults().startMusic.
            if (music != getString(R.string.musicNone)) {
                musicOn = true

                mediaPlayer = MediaPlayer()
                mediaPlayer!!.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
                // A freshly constructed player is not playing, so this check passes and startMusic
                // gets the new player.
                if (mediaPlayer?.isPlaying == false) {
                    Defaults().startMusic(music, mediaPlayer!!, this)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.visualize)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )

        // Runs after the window flags are set, so the immersive system UI flags apply to the
        // fullscreen window.
        hideSystemUI()
        UserDetail()
        Toast.makeText(this, getString(R.string.visualizeinstruct), Toast.LENGTH_LONG).show()

        viewPager = findViewById(R.id.vizPager)
        playButton = findViewById(R.id.play)

            // The !! throws if the launching intent has no "music" extra.
            music = intent.getStringExtra("music")!!

        val list = intent.getIntegerArrayListExtra("list")
        // Speed 2 maps to 1500 ms, 1 to 2500 ms and 0 (or a missing extra) to 3500 ms. Any other
        // value keeps the initial 2500. It is set before autoplay posts its first tick.
        if (intent.getIntExtra("speed",0) == 2) {
            delay = 1500
        } else if (intent.getIntExtra("speed",0) == 1) {
            delay = 2500
        } else if (intent.getIntExtra("speed",0) == 0) {
            delay = 3500
        }

        // Autoplay defaults to true when the extra is absent. startPlay runs before getAll here,
        // but getAll finishes synchronously within onCreate, so the adapter exists before the
        // first tick fires after delay milliseconds.
        if (intent.getBooleanExtra("autoplay",true)) {
            playMode = 1
            playButton.setImageResource(R.drawable.pause)
            startPlay()
        } else {
            playMode = 0
        }

        // The !! throws if the "list" extra is missing; an empty list yields a pager with no
        // pages.
        getAll(list!!)

        playButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Each tap flips playMode and the icon together, so consecutive taps alternate
                // startPlay and stopPlay.
                if (playMode == 0) {
                    playMode = 1
                    playButton.setImageResource(R.drawable.pause)
                    startPlay()

                } else {
                    playMode = 0
                    playButton.setImageResource(R.drawable.play)
                    stopPlay()
                }
            }
        })
    }

    /**
     * Leaves the slideshow the same way as the back button, by starting VisionBoard and finishing.
     */
    fun complete(view: View) {
        val intent = Intent(this, VisionBoard::class.java)
        startActivity(intent)
        finish()
    }

    private fun hideSystemUI() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * Category codes in categories: 1 adds goals, 2 adds achievements and 3 adds motivations.
     * Code 4 also adds each goal's or achievement's gallery images right after it. Pages are
     * appended in the order goals, motivations, achievements. For example, categories = [1, 4]
     * with one goal that has two gallery images gives 3 pages.
     */
    fun getAll(categories: ArrayList<Int>) {
        var list = ArrayList<VisualizeModel>()
        // Reads the selected categories on a worker thread and waits for it to finish; the pager
        // and its adapter are set up afterwards on this thread, even when no page matched.
        Executors.newSingleThreadExecutor().submit(Callable<Int?> {
            // All three queries run whatever the categories, and the branches below pick which
            // results become pages.
            val goals = GoalsRoomDB.getDatabase(applicationContext).goalDao().getGoals("goal")
            val achievements =
                GoalsRoomDB.getDatabase(applicationContext).goalDao().getGoals("achievement")
            val motivations =
                MotivationRoomDB.getDatabase(applicationContext).motivationDao().getMotAll()
            // Without code 4, each goal becomes a single page; with it, the goal's gallery images
            // follow each goal page.
            if (categories.contains(1) && !categories.contains(4)) {

                for (data in goals) {
                    val goalName: String = data.goalName
                    val imagePath: String = data.imagePath
                    val goalDescription: String = data.goalDescription
                    val goalCat: String = data.goalCat
                    val model =
                        VisualizeModel(
                            goalName = goalName,
                            imagePath = imagePath,
                            goalDescription = goalDescription,
                            goalCat = goalCat
                        )
                    list.add(model)
                }
            } else if (categories.contains(1) && categories.contains(4)) {
                for (data in goals) {
                    val goalName: String = data.goalName
                    val imagePath: String = data.imagePath
                    val goalDescription: String = data.goalDescription
                    val goalCat: String = data.goalCat
                    val model =
                        VisualizeModel(
                            goalName = goalName,
                            imagePath = imagePath,
                            goalDescription = goalDescription,
                            goalCat = goalCat
                        )
                    list.add(model)
                    // Gallery rows are fetched per goal by goalUID, one query per goal.
                    val gallery = GalleryRoomDB.getDatabase(applicationContext).galleryDao()
                        .getGalByGoal(data.goalUID)
                    Log.i("VisualizeCheck0", gallery.toString())
                    for (data in gallery) {
                        val imagePath2: String = data.imagePath

                        // Gallery pages carry only an image path; name, description and category
                        // are empty strings.
                        val model = VisualizeModel(
                            "", imagePath2, goalDescription = "",
                            goalCat = ""
                        )
                        list.add(model)
                        Log.i("VisualizeCheck3", "" + list.size)
                    }
                    Log.i("VisualizeCheck4", "" + list.size)
                }


            }
            // Motivations have no description field, so their pages get an empty description and
            // use the motivation's own category as goalCat.
            if (categories.contains(3)) {

                for (data in motivations) {
                    val motivationName: String = data.motivationName
                    val imagePath: String = data.imagePath
                    val cat: String = data.cat

                    val model =
                        VisualizeModel(
                            goalName = motivationName,
                            imagePath = imagePath,
                            goalDescription = "",
                            goalCat = cat
                        )
                    list.add(model)

                }


            }
            // The same split as for goals: code 4 inserts each achievement's gallery images right
            // after its page.
            if (categories.contains(2) && !categories.contains(4)) {
                for (data in achievements) {
                    val goalName: String = data.goalName
                    val imagePath: String = data.imagePath
                    val goalDescription: String = data.goalDescription
                    val goalCat: String = data.goalCat
                    val model = VisualizeModel(
                        goalName = goalName, imagePath = imagePath,
                        goalDescription = goalDescription, goalCat = goalCat
                    )
                    list.add(model)
                }
            } else if (categories.contains(2) && categories.contains(4)) {

                for (data in achievements) {
                    val goalName: String = data.goalName
                    val imagePath: String = data.imagePath
                    val goalDescription: String = data.goalDescription
                    val goalCat: String = data.goalCat
                    val model =
                        VisualizeModel(
                            goalName = goalName,
                            imagePath = imagePath,
                            goalDescription = goalDescription,
                            goalCat = goalCat
                        )
                    list.add(model)

                    val gallery = GalleryRoomDB.getDatabase(applicationContext).galleryDao()
                        .getGalByGoal(data.goalUID)
                    for (data in gallery) {
                        val imagePath2: String = data.imagePath

                        val model = VisualizeModel(
                            "", imagePath2, goalDescription = "",
                            goalCat = ""
                        )
                        list.add(model)
                    }

                }
                Log.i("VisualizeCheck3", "" + list.size)
            }
            Log.i("VisualizeCheck8", "" + list.size)
        }).get()
        // Built after get() returns, so the list is complete when the adapter receives it.
        adapter = VisualizePager(supportFragmentManager)
        // Keeps one page on each side of the current one alive, which the fade transformer
        // animates between.
        viewPager.offscreenPageLimit = 1
        viewPager.setPageTransformer(false, FadePageTransformer())
        // The data is given to the adapter before the adapter is attached, so the pager's first
        // layout sees every page.
        adapter.setFragmentData(list)
        viewPager.adapter = adapter
    }

    private fun UserDetail() {
        val userViewModel: UserViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        // The observer fires on each change to the user data, and every user row triggers fetchAds
        // with that row's userType and the dashboard ad views.
        userViewModel.allUserInfo.observe(this, Observer { dataUsers ->
            if (dataUsers != null) {
                for (dataUser in dataUsers) {
                    val adView: AdView = findViewById(R.id.adView_Dash)
                    FirebaseServices().fetchAds(
                        dataUser.userType,
                        findViewById(R.id.adPlaceholderDash),
                        findViewById(R.id.borderDash), adView, this
                    )

                }
            }
        })
    }

    fun premiumOn(view: View){
    }

    /**
     * Each call starts a separate self-reposting chain. The play button alternates with stopPlay
     * so only one chain runs at a time. The runnable is stored before its first post, so stopPlay
     * can remove it even before the first tick.
     */
    fun startPlay() {
        runnable = object : Runnable {
            override fun run() {
                // Wraps to 0 when the index reaches adapter.count; with 3 pages the ticks show 0,
                // 1, 2, 0. With no pages the index stays at 0.
                pagerIndex[0] += 1
                if (pagerIndex[0] >= adapter.count) {
                    pagerIndex[0] = 0
                }
                viewPager.setCurrentItem(pagerIndex[0])
                // Points the field at the chain that is ticking before it reposts, so stopPlay
                // removes that chain's pending post.
                runnable = this
                handler.postDelayed(runnable!!, delay.toLong())
            }
        }
        handler.postDelayed(runnable!!, delay.toLong())


        viewPager.setPageTransformer(false, FadePageTransformer())
    }

    fun stopPlay() {
        // The handler is never null, so in effect only runnable is checked; before any startPlay
        // runnable is null and this call does nothing, as in onDestroy when autoplay was never
        // started.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable!!)
        }
    }
}
