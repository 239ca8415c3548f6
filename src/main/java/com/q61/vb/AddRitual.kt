/*
 * Screen for creating a ritual: the user types a title and description, picks a category, a time
 * and weekdays, and chooses an image from a stock gallery dialog or from the phone's pictures. The
 * image source is tracked in imageType, which the spinner listener, the gallery callback,
 * onActivityResult and submitFirst all read or write. On submit, submitFirst writes the chosen
 * image as a WEBP file under a fresh random name in the app's external pictures folder. submitRit
 * then checks the title, builds a DataRituals record, inserts it through RitualsViewModel and
 * opens Rituals. Colour preferences observed from UserAppDataViewModel restyle the submit button
 * and the title field whenever they change.
 */
package com.q61.vb

import android.Manifest
import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/**
 * Implements StockGal.NewTaskDialogListener so the stock gallery dialog can hand back a picked
 * image URL or a cancel.
 */
class AddRitual : AppCompatActivity(), StockGal.NewTaskDialogListener {

    var auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser: FirebaseUser? = auth.currentUser
    private var imageURL = ""
    /**
     * Drawn once per activity instance. The same value goes to the gallery dialog and the download
     * task and is stored as the new ritual's id, so a repeated submit from this screen reuses it.
     */
    var ritualUID = UUID.randomUUID().toString()
    var ritualImage = ""
    private var selImage: Uri? = null
    private var imageEdit: ImageView? = null
    /**
     * Image source flag: "none" means the category default image is shown, "1" means a stock
     * gallery URL held in imageURL, and "0" means a phone photo decoded into newBit. Category
     * changes swap the image only while the flag is still "none".
     */
    var imageType = "none"
    var bitmap: Bitmap? = null
    var newBit: Bitmap? = null
    /**
     * cat and time stay empty until the spinner or the time picker sets them, and they are stored
     * as they are in the ritual.
     */
    var cat = ""
    var time = ""
    var categories: Array<out String>? = null
    val path = File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")

    companion object {
        private const val READ_STORAGE_PERMISSION_CODE = 1
        private const val WRITE_STORAGE_PERMISSION_CODE = 1
        private const val PICK_IMAGE_REQUEST_CODE = 2
    }

    /**
     * Asks for storage permission and starts observing colour preferences before the views are
     * wired. The listeners set below only fill fields that submitRit reads later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_ritual)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        imagePermR()
        getCustom()

        imageEdit = findViewById(R.id.ritImage)
        val spinner: Spinner
        // Position 0 is a prompt, not a category; the listener below maps it to General.
        val data = arrayOf(
            getString(R.string.chooseacategory),
            getString(R.string.Travel),
            getString(R.string.Shopping),
            getString(R.string.Selfcare),
            getString(R.string.Health),
            getString(R.string.Fitness),
            getString(R.string.LifeGoals),
            getString(R.string.Epic),
            getString(R.string.Business),
            getString(R.string.Career),
            getString(R.string.Money),
            getString(R.string.Hobbies),
            getString(R.string.Enrichment),
            getString(R.string.Relationships),
            getString(R.string.General)
        )

        findViewById<TextView>(R.id.selectTime).setOnClickListener(timeListener)

        spinner = findViewById(R.id.spinnerCatAR)
        val adapter: ArrayAdapter<String> =
            ArrayAdapter<String>(this, R.layout.spinner_item, data)

        adapter.setDropDownViewResource(R.layout.spinner_item)
        spinner.adapter = adapter

        findViewById<Spinner?>(R.id.spinnerCatAR)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    cat = parent.getItemAtPosition(position).toString()
                    // Example: leaving the spinner on its first entry stores the General string,
                    // so cat never holds the prompt text once a selection fires.
                    if (cat == getString(R.string.chooseacategory)) {
                        cat = getString(R.string.General)
                    }
                    // Once a gallery or phone image is chosen, later category changes leave it in
                    // place.
                    if (imageType == "none") {
                        setGoalCat(cat)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        findViewById<FloatingActionButton>(R.id.submitRitual).setOnClickListener {
            submitFirst(ritualUID)
        }

        val editDone = findViewById<ImageButton>(R.id.editDone2)

        editDone.setOnClickListener {
            val popup1 = PopupMenu(this, findViewById<ImageButton>(R.id.editDone2))
            popup1.menuInflater.inflate(R.menu.gallerymenu, popup1.menu)
            // Returns true for every menu item, which marks the click as handled whether or not it
            // matched gallery or phone.
            popup1.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.gallery -> {
                        getWishlaaPhotoR()
                    }
                    R.id.phone -> {
                        imageUploadR()
                    }
                }
                true
            }
            popup1.show()
        }

    }

    private val timeListener = View.OnClickListener { timeTapped() }

    /**
     * Opens the picker at the given hour and minute in 12-hour display mode. On confirm, the
     * chosen values are stored in time and shown on the selectTime label.
     */
    fun displayTimeDialog(hour: Int, minute: Int) {
        // time picker dialog
        val picker = TimePickerDialog(
            this,
            { _, hour, minute ->
                val cal = Calendar.getInstance()
                cal.set(Calendar.HOUR_OF_DAY, hour)
                cal.set(Calendar.MINUTE, minute)
                // The kk pattern gives hours 1 to 24, so picking five past midnight stores
                // "24:05", not "00:05". setTimeButtonText uses the same pattern, so the label and
                // the stored value match.
                val sdf = SimpleDateFormat("kk:mm", Locale.getDefault())
                time = sdf.format(cal.time)
                setTimeButtonText(
                    hour,
                    minute
                )
            }, hour, minute, false
        )
        picker.show()
    }

    private fun setTimeButtonText(hourOfDay: Int, minute: Int) {
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = hourOfDay
        cal[Calendar.MINUTE] = minute
        val sdf = SimpleDateFormat("kk:mm", Locale.getDefault())
        findViewById<TextView>(R.id.selectTime).text = sdf.format(cal.time)
    }

    /**
     * Starts the picker at the current clock time.
     */
    fun timeTapped() {
        val calendar = Calendar.getInstance()
        displayTimeDialog(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
    }

    /**
     * Hides the status and navigation bars in immersive mode, so a swipe from the edge brings them
     * back for a while. It is called only while the loader is shown during submit.
     */
    @Suppress("DEPRECATION")
    private fun hideSystemUI() {
        val decorView: View = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    private fun setGoalCat(cats: String) {
        // Defaults decides which image goes with the category; this method only passes it the
        // current ritImage view.
        Defaults().setImageByCategory(this, cats, findViewById<ImageView>(R.id.ritImage))
    }

    internal fun getWishlaaPhotoR() {
        // Gallery becomes the source only once the dialog hands back a URL, so a cancel leaves
        // the earlier choice in place.
        val dialog = StockGal.newInstance(ritualUID)
        dialog.show(supportFragmentManager, "newtask")
    }

    override fun onDialogPositiveClick(
        dialog: DialogFragment,
        imageURLs: String,
        uid: String,
    ) {
        // Picasso loads the URL into the view asynchronously, and imageURL keeps the address so
        // submitFirst can download it later. The uid argument is not used here.
        Picasso.get().load(imageURLs).into(findViewById<ImageView>(R.id.ritImage))
        imageURL = imageURLs
        imageType = "1"
    }

    // Choose a photo from local phone directory
    internal fun imageUploadR() {
        // The result comes back in onActivityResult under PICK_IMAGE_REQUEST_CODE, which marks
        // the phone as the source once a photo is decoded.
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE)
    }

    private fun imagePermR() {
        // Requests at most one permission per call: READ_EXTERNAL_STORAGE if it is missing,
        // otherwise WRITE_EXTERNAL_STORAGE if that is missing. The other permission is asked for
        // only on a later onCreate.
        if ((ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            )
                    != PackageManager.PERMISSION_GRANTED)
            || (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                    != PackageManager.PERMISSION_GRANTED)
        ) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READ_STORAGE_PERMISSION_CODE)
            } else if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), READ_STORAGE_PERMISSION_CODE)
            }
        }
    }

    /**
     * A grant needs no follow-up. A denial or an empty result array, as on a cancelled request,
     * shows the toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checking the request code of our request
        if (requestCode == READ_STORAGE_PERMISSION_CODE) {
            if (requestCode == READ_STORAGE_PERMISSION_CODE) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
            Toast.makeText(this,
                "Oops you have denied permission from reading storage. You can change permissions in Settings",
                Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns a result code other than RESULT_OK and leaves the earlier image
        // choice untouched.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data!!.data != null) {
                selImage = data.data
                try{
                    // Any failure here is only printed, so newBit and imageType keep their
                    // earlier values.
                    bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selImage)
                    // The image that is shown and later saved is the bitmap returned by
                    // Defaults().checkImage, not the raw decoded one.
                    newBit = Defaults().checkImage(bitmap!!, selImage!!, this)
                    imageType = "0"
                    (findViewById<ImageView>(R.id.ritImage)).setImageBitmap(newBit)
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    // Save a picked image into the app's pictures folder
    private fun createDirectoryAndSaveFile(imageToSave: Bitmap, fileName: String) {

        // getExternalFilesDir points to the app-specific external folder, and mkdirs creates the
        // vb subfolder the first time it is needed.
        val direct: File =
            File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")

        if (!direct.exists()) {
            direct.mkdirs()
        }

        val file = File(direct, fileName)
        try {
            val out = FileOutputStream(file)

            // set format
            @Suppress("DEPRECATION")
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, out)
            // 100 means no compression, the lower you go, the stronger the compression
            out.flush()
            out.close()

        } catch (e: Exception) {
            // Errors are only printed; submitFirst carries on and stores the file name regardless.
            e.printStackTrace()
        }

    }
    // Save a downloaded image into the app's pictures folder
    fun downloader(
        imageToSave: Bitmap,
        context: AddRitual,
        uid: String, ritualImage: String
    ) {
        // Uses the same save location as createDirectoryAndSaveFile, but resolved through the
        // passed context and named by ritualImage; uid is not used. Only IOException is caught
        // here, so other exceptions reach the caller.
        val direct: File =
            File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")

        if (!direct.exists()) {
            direct.mkdirs()
        }

        val file = File(direct, ritualImage)
        try {
            val fos: OutputStream = FileOutputStream(file)
            @Suppress("DEPRECATION")
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Decides how to persist the image before saving the ritual. A phone photo is written out now.
     * A gallery image starts the download task and is saved under the name chosen beforehand.
     * Otherwise the current ritualImage is used, which is empty unless an earlier submit set it.
     */
    private fun submitFirst(ritualUID: String) {
        if (imageType == "0" && newBit != null) {
            // A fresh name is drawn on every tap, and the file is written before submitRit checks
            // the title.
            ritualImage = (UUID.randomUUID().toString()+".webp")
            createDirectoryAndSaveFile(newBit!!, ritualImage)
            submitRit(ritualImage)
        }else{
            if (imageType == "1") {
                ritualImage = (UUID.randomUUID().toString() + ".webp")
                // Passes this activity, the ritual id and the target file name to the task.
                // submitRit runs as soon as execute returns and does not wait for the download.
                DownloadAndSaveImageTaskAR(this, ritualUID, ritualImage)
                    .execute(imageURL)
                submitRit(ritualImage)
            }else{
                submitRit(ritualImage)
            }
        }
    }

    private fun submitRit(ritualImage: String) {
        // An empty title only shows a toast and changes nothing else, so the user can fill it in
        // and tap again.
        if (findViewById<EditText>(R.id.affirmAdd).text == null ||
            findViewById<EditText>(R.id.affirmAdd).text.toString() == ""
        ) {
            Toast.makeText(this, getString(R.string.toastRitual), Toast.LENGTH_LONG).show()
        } else {
            if (findViewById<EditText>(R.id.affirmAdd).text != null &&
                findViewById<EditText>(R.id.affirmAdd).text.toString() != ""
            ) {
                // The window goes fullscreen and the loader overlay appears before the insert.
                // Neither is undone here, because the screen moves on to Rituals.
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                @Suppress("DEPRECATION")
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                )
                hideSystemUI()
                findViewById<ConstraintLayout>(R.id.loaderRit).visibility = View.VISIBLE
                val ritual = findViewById<EditText>(R.id.affirmAdd).text.toString()
                val ritualDesc = findViewById<EditText>(R.id.ritDesc).text.toString()

                // Weekdays are numbered from Monday 1 to Sunday 7, in checkbox order.
                val dayList: ArrayList<String> = ArrayList<String>()
                if (findViewById<CheckBox>(R.id.monday).isChecked) {
                    if (!dayList.contains("1")) {
                        dayList.add("1")
                    }
                }
                if (findViewById<CheckBox>(R.id.tuesday).isChecked) {
                    if (!dayList.contains("2")) {
                        dayList.add("2")
                    }
                }
                if (findViewById<CheckBox>(R.id.wednesday).isChecked) {
                    if (!dayList.contains("3")) {
                        dayList.add("3")
                    }
                }
                if (findViewById<CheckBox>(R.id.thursday).isChecked) {
                    if (!dayList.contains("4")) {
                        dayList.add("4")
                    }
                }
                if (findViewById<CheckBox>(R.id.friday).isChecked) {
                    if (!dayList.contains("5")) {
                        dayList.add("5")
                    }
                }
                if (findViewById<CheckBox>(R.id.saturday).isChecked) {
                    if (!dayList.contains("6")) {
                        dayList.add("6")
                    }
                }
                if (findViewById<CheckBox>(R.id.sunday).isChecked) {
                    if (!dayList.contains("7")) {
                        dayList.add("7")
                    }
                }

                // ArrayList.toString gives a bracketed, comma-separated list: Monday, Wednesday
                // and Friday give "[1, 3, 5]", and no days give "[]".
                val days: String = dayList.toString()
                // The image name, title, description, days, ritualUID, cat and time go in at the
                // positions shown; the other arguments are passed as empty strings or 0.
                val ritAdd = DataRituals(
                    "",
                    "",
                    ritualImage,
                    ritual,
                    ritualDesc,
                    days,
                    ritualUID,
                    "",
                    0,
                    0,
                    "",
                    "",
                    cat,
                    time
                )
                // RitualsViewModel is constructed directly on the application, not through
                // ViewModelProvider, and Rituals starts as soon as insertRituals returns.
                RitualsViewModel(application).insertRituals(ritAdd)
                startActivity(Intent(this, Rituals::class.java))
            }
        }
    }

    /**
     * super handles the back press as usual, and Rituals is then started explicitly instead of
     * relying on the back stack.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, Rituals::class.java))
    }

    /**
     * Unlike onBackPressed, this does not call super and adds the extra activity=Self to the
     * Rituals intent; view is not used.
     */
    fun backer(view: View) {
        val goBack = Intent(this, Rituals::class.java)
        goBack.putExtra("activity", "Self")
        startActivity(goBack)
    }

    // Apply the user's custom colors
    private fun getCustom() {
        // allGetter is observed for this activity's lifecycle, so the styling below runs again
        // whenever the preference data changes.
        val mUserAppDataViewModel = ViewModelProvider(this)[UserAppDataViewModel::class.java]
        mUserAppDataViewModel.allGetter.observe(this
        ) { data ->
            if (data != null) {
                // Every row is applied in turn, so with several rows the last one wins. color1 to
                // color5 are colour resource ids resolved through getColor; color2 and color5 are
                // resolved but not used.
                for (dataPref in data) {

                    val c1: Int = this.getColor(dataPref.color1)
                    this.getColor(dataPref.color2)
                    val c3: Int = this.getColor(dataPref.color3)
                    val c4: Int = this.getColor(dataPref.color4)
                    this.getColor(dataPref.color5)
                    // c1 tints the tick icon, c4 fills the button and its ripple, and c3 colours
                    // the title text and hint.
                    findViewById<FloatingActionButton>(R.id.submitRitual).setColorFilter(c1)
                    findViewById<FloatingActionButton>(R.id.submitRitual).backgroundTintList = ColorStateList.valueOf(c4)
                    findViewById<FloatingActionButton>(R.id.submitRitual).setRippleColor(ColorStateList.valueOf(c4))
                    setFABColor(findViewById<FloatingActionButton>(R.id.submitRitual), c1, R.drawable.ticker)
                    findViewById<EditText>(R.id.affirmAdd).setHintTextColor(c3)
                    findViewById<EditText>(R.id.affirmAdd).setTextColor(c3)

                }
            }
        }
    }

    // For adjusting the color of the FAB in dark mode
    fun setFABColor(button: FloatingActionButton, color: Int, drawable: Int){
        @Suppress("DEPRECATION")
        val myFabSrc = resources.getDrawable(drawable)
        // newDrawable followed by mutate gives this button its own drawable state, so the MULTIPLY
        // filter does not tint other users of the same resource.
        val wrapped = myFabSrc.constantState!!.newDrawable()
        wrapped.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        button.setImageDrawable(wrapped)
    }

    /**
     * Hides the soft keyboard on every touch while any view has focus, including touches on the
     * text fields themselves. The event is still dispatched normally afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (currentFocus != null) {
            val inputMethodManager =
                getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Cancelling the gallery dialog needs no action; imageType and imageURL keep their values.
     */
    override fun onDialogNegativeClickGallery(dialog: DialogFragment) {
    }
}
