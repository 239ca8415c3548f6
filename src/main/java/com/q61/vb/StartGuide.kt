/*
 * Runs first-launch onboarding: guide pages in a ViewPager with dot tabs, then, from the start
 * button, a connectivity check, the storage permission, anonymous Firebase sign-in and seeding of
 * local data. Control passes from sgGo to imagePermVW, or through onRequestPermissionsResult after
 * the permission dialog, then to signInAnonymously, which calls addUser and go. go creates
 * notification channels, saves preferences and inserts the default user, app data, agreement and
 * sample achievement through view models, then opens Premium and finishes. The sample achievement
 * image is fetched by a background task that calls back into achImageDownloader, which saves the
 * file and records its name on the goal and its steps.
 */
package com.q61.vb

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.welvera.wishlaa.StartFragments.StartAdapter
import com.q61.vb.Utils.InternetCheck
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

class StartGuide : AppCompatActivity() {
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var loader: ConstraintLayout

    var type = 0

    /*DB*/
    private lateinit var userViewModel: UserViewModel

    /**
     * Lateinit. It is assigned inside go's callable and again in achImageDownloader before each
     * use there, so neither path depends on the other having run.
     */
    private lateinit var goalsViewModel: GoalsViewModel
    private lateinit var userAppDataViewModel: UserAppDataViewModel

    /*Vars*/
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted once when the activity is constructed, as day/month/year with no leading zero on
     * the month. Every seeded record uses this value as its date.
     */
    val currentDate = sdf.format(Date())
    var root = Environment.getExternalStorageDirectory()
    /**
     * Folder under the shared external storage root, created only once WRITE_EXTERNAL_STORAGE is
     * granted. Downloaded images go to a different, app-specific folder in achImageDownloader.
     */
    var folder = File(root.absolutePath + "/vb")
    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * Built at construction time from supportFragmentManager; the guide pages themselves come from
     * StartAdapter.
     */
    val adapter = StartAdapter(supportFragmentManager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_guide)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Fullscreen and translucent navigation are set on the window before hideSystemUI adjusts
        // the decor view flags.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        hideSystemUI()

        viewPager = findViewById(R.id.sgVPcontainer)
        tabLayout = findViewById(R.id.tabDots)
        loader = findViewById(R.id.loaderConMA)


        /*********************
         * LOADER
         ***********************/
        val loaderIndex = (1..12).random()
        // loaderIndex is drawn from 1 to 12 inclusive and handed to Defaults().getLoader, which
        // returns the drawable resource shown in the loading overlay.
        val loaderImage = findViewById<ImageView>(R.id.loaderImageMain)
        loaderImage.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                Defaults().getLoader(this, loaderIndex)
            )
        )


        /*INF*/
        viewPager.offscreenPageLimit = 1
        tabLayout = findViewById(R.id.tabDots)
        // autoRefresh is true, so the tab layout listens for adapter changes, and the adapter
        // assigned on the next line still produces the dots.
        tabLayout.setupWithViewPager(viewPager, true)
        viewPager.adapter = adapter

    }

    /**
     * Plain immersive mode, not sticky, is cleared when the user touches the system bars. That is
     * why this is called again before the loader is shown in each sign-in path.
     */
    private fun hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    /**
     * The back press goes to every fragment implementing SGFragment1.OnBackPressedListener, and
     * super runs only inside that branch. With no such fragment, back does nothing.
     */
    override fun onBackPressed() {
        val manager: FragmentManager = supportFragmentManager

        val fragments: List<Fragment> = manager.fragments
        for (fragment in fragments) {
            if (fragment is SGFragment1.OnBackPressedListener) {
                fragment.onBackPressed()
                super.onBackPressed()
            }
        }
    }

    /**
     * Takes a View so it can be bound as a click handler. InternetCheck reports asynchronously
     * through the Consumer, and a null result counts as offline.
     */
    fun sgGo(view: View) {
        InternetCheck(object : InternetCheck.Consumer {
            override fun accept(internet: Boolean?) {
                if (internet == true) {

                    imagePermVW()
                }else{
                    Toast.makeText(
                        this@StartGuide,
                        "Oops please check your internet connection",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    private fun imagePermVW() {
        // The granted branch here matches the granted branch in onRequestPermissionsResult. Both
        // create the folder, show the loader and start sign-in.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (!folder.exists()) {
                folder.mkdirs()
            }
            hideSystemUI()
            loader.visibility = View.VISIBLE
            signInAnonymously()
        } else {
            // Permission is missing and must be requested.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
            )
        }

    }

    /**
     * requestCode is not checked, so any permission result whose first entry is granted continues
     * onboarding.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty grantResults array, as when the dialog is dismissed, goes to the explanatory
        // toast. The user then has to press the start button again.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!folder.exists()) {
                folder.mkdirs()
            }
            hideSystemUI()
            loader.visibility = View.VISIBLE
            signInAnonymously()
        } else {
            Toast.makeText(
                this,
                "Oops Storage Permission is required to store your data, like Goals & Images into your device's internal storage, " +
                        "please click 'Get started' and allow permission to use this app",
                Toast.LENGTH_LONG
            ).show()
        }

    }

    private fun signInAnonymously() {
        auth.signInAnonymously()
            .addOnSuccessListener(this) {

                hideSystemUI()
                loader.visibility = View.VISIBLE
                // pin and serial are fresh random UUIDs on each successful sign-in. The non-null
                // assertion relies on sign-in success having set currentUser.
                val pin = UUID.randomUUID().toString()
                val serial = UUID.randomUUID().toString()
                // addUser's Firestore write is not awaited, so go starts seeding local data at
                // once, whatever the outcome of that write.
                addUser(pin, auth.currentUser!!.uid, serial)
                go()
            }
            .addOnFailureListener(this) {

                // After a sign-in failure, connectivity is checked again only to choose which
                // message to show. Nothing is retried automatically.
                InternetCheck(object : InternetCheck.Consumer {
                    override fun accept(internet: Boolean?) {
                        if (internet == true) {
                            Toast.makeText(
                                this@StartGuide,
                                "Oops something went wrong, please click 'Get started' to login again",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@StartGuide,
                                "Oops please check your internet connection, and click 'Get started' to login again",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })
            }

    }

    fun go() {

        createNotificationChannels()
        saveToPrefsNew(this)

        // Order matters here. The user and app data rows are inserted before updateAgreement,
        // which changes the app data row, and addAchSA comes last.
        val callable1: Callable<Unit> = object : Callable<Unit> {
            @Throws(Exception::class)
            override fun call() {

                userViewModel = ViewModelProvider(this@StartGuide).get(
                    UserViewModel::class.java
                )
                userAppDataViewModel = ViewModelProvider(this@StartGuide).get(
                    UserAppDataViewModel::class.java
                )
                goalsViewModel = ViewModelProvider(this@StartGuide).get(
                    GoalsViewModel::class.java
                )
                /*Insert default user data*/

                userViewModel.insert(
                    DataUser(
                        currentDate,
                        "",
                        "",
                        0,
                        0,
                        0,
                        0,
                        "",
                        "",
                        4
                    )
                )

                userAppDataViewModel.insert(
                    UserAppData(
                        99,
                        R.color.t99a,
                        R.color.t99b,
                        R.color.t99c,
                        R.color.t99d,
                        R.color.t99e,
                        1,
                        1,
                        0,
                        0,
                        0,
                        "",
                        "",
                        "",
                        "",
                        "",
                        false,
                        false,
                        false
                    )
                )

                /*Agreement*/
                userAppDataViewModel =
                    ViewModelProvider(this@StartGuide).get(
                        UserAppDataViewModel::class.java
                    )

                // This uid is a new random value that appears only in the agreement text. It is
                // unrelated to the Firebase uid that addUser stores.
                val uid = UUID.randomUUID().toString()
                userAppDataViewModel.updateAgreement(
                    "This user with assigned uid:$uid, has read agreed and consented to the Terms and conditions, " +
                            "Privacy Policy and Data usage descriptions of Ryze &amp; Shine application on $currentDate"
                )

                addAchSA()


            }
        }

        // Runs on the main thread, where the view models are built and the image task is started;
        // nothing waits on another thread. An exception thrown in call() is rethrown by get() as
        // ExecutionException, and Premium is then not started.
        val future = FutureTask(callable1)
        future.run()
        future.get()

        // Once get has returned, isDone is true, so Premium is opened and this activity finished.
        // The empty "activity" extra is all Premium receives.
        if (future.isDone) {
            val i = Intent(this, Premium::class.java)
            i.putExtra("activity", "")
            startActivity(i)
            finish()
        }


    }

    /**
     * The document is keyed by the Firebase uid and holds the three string fields. set replaces
     * any existing document with that id, and no listener is attached, so failures go unreported
     * here.
     */
    fun addUser(pin: String, uid: String, serial: String) {

        val uip = mapOf(
            "pin" to pin,
            "serial" to serial,
            "uid" to uid
        )

        var newCollection = FirebaseServices().firestore.collection("189f9j4nifinr")
        newCollection.document(uid).set(uip)
    }

    fun createNotificationChannels() {
        // All three channels use high importance and the same boolean flag; they differ only in
        // name and description.
        NotificationHelper.createNotificationChannel(
            this, NotificationManager.IMPORTANCE_HIGH, true,
            "Rituals", "Notification channel for rituals."
        )

        NotificationHelper.createNotificationChannel(
            this, NotificationManager.IMPORTANCE_HIGH, true,
            "Routines", "Notification channel for routines."
        )

        NotificationHelper.createNotificationChannel(
            this, NotificationManager.IMPORTANCE_HIGH, true,
            "Motivation", "Notification channel for motivation."
        )

    }

    /*add default achievement*/
    private fun addAchSA() {

        // sgAUid "Ach1" is the key that ties the sample goal, its two steps and the later image
        // update together.
        val sp = getString(R.string.sample)
        val sgArName = getString(R.string.achnamesp)
        val sgArDescript = getString(R.string.achdescsp)
        val sgGName = getString(R.string.General)
        val sgAUid = "Ach1"

        val result = GoalsData(
            sgArName,
            "",
            sgArDescript,
            sp,
            "",
            sgGName,
            "",
            sgAUid,
            9,
            "achievement",
            currentDate,
            0,
            0,
            0,
            0,
            0
        )

        // This local instance shadows the field and is built directly from the application rather
        // than through ViewModelProvider.
        var goalsViewModel =
            application!!.let { GoalsViewModel(it) }

        goalsViewModel.insert(result)

        /*Image*/
        val imgLink =
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Achievement%20Images%2Fachpic.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"
        // The download runs in the background. Until achImageDownloader calls updateImage and
        // changeGoalImage with the saved file name for "Ach1", the steps below carry the URL
        // string in their image slot.
        achImageAdd(sgAUid, imgLink)


        /*DataSteps*/
        val stepDesc = getString(R.string.downloadsp) + " " + getString(R.string.app_name)
        // Each step gets its own random uid but shares sgAUid as its parent goal id and uses the
        // same category and number values.
        val stepUid2 = UUID.randomUUID().toString()

        val sg1 = DataSteps(
            sgArName,
            9,
            imgLink,
            stepDesc,
            "",
            "",
            sgGName,
            stepUid2,
            sgAUid,
            1,
            0,
            0,
            currentDate,
            0, 0, 0
        )
        StepsViewModel(application!!).insertSteps(sg1)


        /*DataSteps*/
        val stepDesc2 = getString(R.string.gsletsgo)
        val stepUid3 = UUID.randomUUID().toString()

        val sg3 = DataSteps(
            sgArName,
            9,
            imgLink,
            stepDesc2,
            "",
            "",
            sgGName,
            stepUid3,
            sgAUid,
            1,
            0,
            0,
            currentDate,
            0, 0, 0
        )
        StepsViewModel(application!!).insertSteps(sg3)

    }


    /*******************
     *
     * Add Achivement Images
     *
     * ****************
     */

    private fun achImageAdd(uid: String, ritualImage: String) {
        // The image URL is passed both to the task's constructor and as the execute argument.
        DownloadAndSaveImageTaskMA(this, uid, ritualImage).execute(ritualImage)
    }

    /**
     * Called back with the decoded bitmap. It writes the bitmap under the app-specific Pictures
     * directory and then points the goal row and its steps at the new file.
     */
    fun achImageDownloader(
        imageToSave: Bitmap,
        context: StartGuide,
        uid: String,
        ritualImage: String
    ) {
        val path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val folder = File(path, "vb")
        if (!folder.exists()) {
            folder.mkdirs()
        }

        goalsViewModel = ViewModelProvider(context).get(
            GoalsViewModel::class.java
        )

        // A random UUID name with a .webp extension avoids collisions. Compression uses WEBP at
        // quality 100.
        val fileName = UUID.randomUUID().toString() + ".webp"
        val outputFile = File(folder, fileName)
        // An IOException is only printed. The goal and steps updates below still run with the
        // generated file name.
        try {
            val fos: OutputStream = FileOutputStream(outputFile)
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, fos)
            fos.flush();
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace();
        }

        goalsViewModel.updateImage(fileName, uid);
        StepsViewModel(application!!).changeGoalImage(fileName, uid)


    }

    /*******************
     *
     * END Add Achivement Images
     *
     * ****************
     */

    override fun onStart() {
        super.onStart()
        // The loader is only made visible by the sign-in paths, so the activity starts, or returns
        // to the foreground, with it hidden.
        loader.visibility = View.GONE
    }

}
