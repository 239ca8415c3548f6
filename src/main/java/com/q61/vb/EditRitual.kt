/*
 * Loads one stored ritual by the UID in the "key" extra, fills the edit form with its name,
 * description, category, time, weekdays and image, and writes the edited values back through
 * RitualsViewModel.updateRitual before opening Rituals. fetchRitData's LiveData observer copies
 * the matching row into the activity's fields, and submitRit later sends those fields back, with
 * the form values replacing the editable ones. An image comes from one of two sources: the
 * StockGal dialog returns a URL and sets imageType to "1", or the system picker returns a bitmap
 * and sets it to "0". On submit, submitFirst gives either source a new .webp file name, or keeps
 * the stored name when neither source was used. getCustom separately observes the user's colour
 * settings and tints the submit button and the name field.
 */
package com.q61.vb

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import android.app.TimePickerDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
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
 * The activity is its own StockGal listener, so the gallery dialog reports a chosen image URL back
 * through onDialogPositiveClick.
 */
class EditRitual : AppCompatActivity(), StockGal.NewTaskDialogListener {

    var auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser
    private lateinit var ritualViewModel: RitualsViewModel
    /**
     * URL from the last gallery dialog pick; submitFirst reads it only when imageType is "1".
     */
    private var imageURL = ""
    private var selImage: Uri? = null
    private lateinit var imageEdit: ImageView
    /**
     * Raw bitmap decoded from a device pick; newBit holds the version returned by
     * Defaults().checkImage, and only that version is shown and saved.
     */
    var bitmap: Bitmap? = null

    var newBit : Bitmap? = null

    /**
     * Stays "" until a picker succeeds, then becomes "0" (bitmap in newBit) or "1" (URL in
     * imageURL); submitFirst branches on this value.
     */
    private var imageType = ""

    /**
     * Set only in fetchRitData when a stored row's UID matches the "key" extra, so it stays ""
     * until the observer has delivered that row.
     */
    var ritualUID = ""

    /**
     * These fields mirror the matched row and are passed back to updateRitual, unchanged unless
     * the form overrides them.
     */
    var days = ""
    var goalName = ""
    var goalTimeline = ""
    var goalUID = ""
    var ritualName = ""
    /**
     * File name under the app's external pictures "vb" folder, or "" when the ritual has no image;
     * replaced by a fresh UUID name when a new image is submitted.
     */
    var ritualImage = ""
    private var ritualDesc = ""
    var completed = ""
    var cat = ""
    var ritGoal = ""
    var time = ""
    val path = File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")
    var count = 0
    var type = 0

    /**
     * Localized spinner labels; index 0 is the prompt entry, which the selection listener maps to
     * General.
     */
    var categories: Array<String>? = null
    private val timeListener = View.OnClickListener { timeTapped() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_ritual)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // Only registers an observer; the colours are applied later, whenever the user data emits.
        getCustom()
        val key = intent.getStringExtra("key")
        categories = arrayOf(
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
        // The index 1..12 is inclusive at both ends and goes to getLoader, whose result is used as
        // a drawable resource id for the loading overlay.
        val random = (1..12).random()
        val loaderImage = findViewById<ImageView>(R.id.loaderImage)
        loaderImage.setImageDrawable(ContextCompat.getDrawable(this, Defaults().getLoader(this, random)))
        val selectTime = findViewById<TextView>(R.id.selectTime)
        selectTime!!.setOnClickListener(timeListener)
        findViewById<ConstraintLayout>(R.id.addRitMainCon).setBackground(ColorDrawable(getColor(R.color.white)))
        imagePermR()
        hideSystemUI()
        // This local shadows the field of the same name; only fetchRitData fills the field, and
        // the submit button reads the field.
        val ritualUID = key!!
        val catArray = ArrayAdapter(this, R.layout.spinner_item, categories!!)
        catArray.setDropDownViewResource(R.layout.spinner_item)
        // Registers a LiveData observer, so the form is filled only once allRituals emits, which
        // can happen after onCreate returns.
        fetchRitData(
            ritualUID,
            catArray
        )
        imageEdit = findViewById(R.id.ritImage)

        val cats = findViewById<Spinner>(R.id.spinnerCatAR)
        cats!!.adapter = catArray
        findViewById<Spinner>(R.id.spinnerCatAR)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) { cat = parent!!.getItemAtPosition(position).toString()
                // Picking the prompt entry is stored as General, so cat never holds the prompt
                // label.
                if (cat == getString(R.string.chooseacategory)) {
                    cat = getString(R.string.General)
                }
                // A stored image takes priority over the category picture: the preview follows the
                // category only while the ritual has no image name.
                if (ritualImage == "") {
                    setGoalCat(cat)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }
        val editDone = findViewById<ImageButton>(R.id.editDone2)
        editDone!!.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The gallery item opens the StockGal dialog, and the phone item opens the
                    // system image picker.
                    val popup = PopupMenu(this@EditRitual, findViewById(R.id.editDone2))
                    popup.menuInflater.inflate(R.menu.gallerymenu, popup.menu)
                    popup.setOnMenuItemClickListener { item ->
                        when (item!!.itemId) {
                            R.id.gallery -> getWishlaaPhotoR()
                            R.id.phone -> imageUploadR()
                        }
                        true
                    }
                    popup.show()
                }
            }
        )

        findViewById<FloatingActionButton>(R.id.submitRitual).setOnClickListener(
            object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reads the field rather than the onCreate local, so a tap before fetchRitData has
                // matched a row submits with an empty UID.
                submitFirst(this@EditRitual.ritualUID)

            }
        })
    }

    // Immersive fullscreen with hidden navigation and a stable, fullscreen layout
    private fun hideSystemUI() {
        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        decorView.systemUiVisibility = uiOptions
    }
    /**
     * The dialog uses a 12-hour view, but the listener receives hours from 0 to 23 and stores them
     * in the time field.
     */
    fun displayTimeDialog(hour: Int, minute: Int) {
        val timeSetListener = object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(timePicker: TimePicker?, hours: Int, mins: Int) {
                val cal = Calendar.getInstance()
                cal.set(Calendar.HOUR_OF_DAY, hours)
                cal.set(Calendar.MINUTE, mins)
                // "kk" is the 1–24 hour pattern, so 00:15 becomes "24:15" and 14:05 stays "14:05".
                val timeFormat = SimpleDateFormat("kk:mm", Locale.getDefault())
                time = timeFormat.format(cal.time)
                setTimeButtonText(hours, mins)
            }
        }
        TimePickerDialog(this, timeSetListener, hour, minute, false).show()

    }

    /**
     * Uses the same pattern as the stored time, so the label and the saved value always read the
     * same.
     */
    private fun setTimeButtonText(hours: Int, mins: Int) {
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, hours)
        cal.set(Calendar.MINUTE, mins)
        val timeFormat = SimpleDateFormat("kk:mm", Locale.getDefault())
        findViewById<TextView>(R.id.selectTime)!!.text = timeFormat.format(cal.time)

    }

    /**
     * The picker opens at the current clock time, not at the ritual's stored time.
     */
    fun timeTapped() {
        val cal = Calendar.getInstance()
        val hours = cal.get(Calendar.HOUR_OF_DAY)
        val mins = cal.get(Calendar.MINUTE)
        displayTimeDialog(hours, mins)
    }



    private fun setGoalCat(cats: String) {
        Defaults().setImageByCategory(this, cats, imageEdit)
    }

    internal fun getWishlaaPhotoR() {
        // imageType turns "1" only when the dialog hands back a URL, so a cancel keeps the
        // earlier image.
        // Passes the field, which is empty until fetchRitData has matched a row.
        val dialog = StockGal.newInstance(ritualUID)
        dialog.show(this.getSupportFragmentManager(), "newtask");
    }

    /**
     * The uid argument is ignored; Picasso loads the URL asynchronously into the preview, while
     * the URL and type are recorded right away for submitFirst.
     */
    override fun onDialogPositiveClick(
        dialog: DialogFragment,
        imageURLs: String,
        uid: String
    ) {
        Picasso.get().load(imageURLs).into(findViewById<ImageView>(R.id.ritImage))
        imageURL = imageURLs
        imageType = "1"
    }


    internal fun imageUploadR() {
        // imageType turns "0" in onActivityResult, once a picked photo is decoded.
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST_CODE)
    }

    /**
     * Read permission is requested first, and write is asked for only when read is already
     * granted, so each call shows at most one request; both use code 1.
     */
    private fun imagePermR() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), READ_STORAGE_PERMISSION_CODE)
            } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), READ_STORAGE_PERMISSION_CODE)
            }
        }
    }

    /**
     * Both storage codes equal 1, so the inner check holds whenever the outer one does; the toast
     * shows when the result array is empty or its first entry is not granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == READ_STORAGE_PERMISSION_CODE) {
            if (requestCode == WRITE_STORAGE_PERMISSION_CODE) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "Oops you have denied permission from reading storage. You can change permissions in Settings", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Cancelling the gallery dialog changes nothing, so the previous preview and imageType stay.
     */
    override fun onDialogNegativeClickGallery(dialog: DialogFragment) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled pick, leaves the current image state untouched.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data!!.data != null) {
                selImage = data.data
                try {

                    bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selImage)
                    // The bitmap returned by checkImage is both shown and later saved. On any
                    // exception the previous newBit and imageType stay.
                    newBit = Defaults().checkImage(bitmap!!, selImage!!, this)
                    imageType = "0"
                    val loadedImageViewSelect = findViewById<ImageView>(R.id.ritImage)
                    loadedImageViewSelect.setImageBitmap(newBit)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Maps the content resolver's MIME type to an extension, for example "image/jpeg" to "jpg";
     * returns null when no mapping exists.
     */
    fun getFilExt(uri: Uri?): String? {
        val contentResolver = contentResolver
        val mime = MimeTypeMap.getSingleton()
        return mime.getExtensionFromMimeType(contentResolver.getType(uri!!))
    }

    /**
     * Writes into the app-specific external pictures subfolder "vb", the same folder fetchRitData
     * reads from; a file with the same name is overwritten. Exceptions are only printed, so the
     * caller carries on either way.
     */
    private fun createDirectoryAndSaveFile(imageToSave: Bitmap, fileName: String) {
        val direct = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
        if (!direct.exists()) direct.mkdirs()
        val file = File(direct, fileName)
        try {
            val out = FileOutputStream(file)
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, out)
            out.flush()
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same folder and WEBP format as createDirectoryAndSaveFile, naming the file by
     * ritualImage; only IOException is caught, and uid is not used.
     */
    fun downloader(imageToSave: Bitmap, context: EditRitual, uid: String, ritualImage: String) {
        val direct = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
        if (!direct.exists()) direct.mkdirs() //if the folder does not exist, it creates the directory
        val file = File(direct, ritualImage) //names the image
        var out: OutputStream? = null //defines the output stream
        try {
            out = FileOutputStream(file)
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun submitFirst(ritualUID: String) {
        // imageType is set by whichever picker last handed back an image: "0" for a device image,
        // "1" for a gallery URL. A cancelled pick or a failed decode leaves it as it was.
        if (imageType == "0" && newBit != null) {
            // A new UUID name per save means the stored row points to a new file instead of
            // reusing the old name.
            ritualImage = UUID.randomUUID().toString() + ".webp"
            createDirectoryAndSaveFile(newBit!!, ritualImage)
            submitRit(ritualImage)
        } else if (imageType == "1") {
            ritualImage = UUID.randomUUID().toString() + ".webp"
            // submitRit runs right after execute returns, with the same new name handed to the
            // task.
            DownloadAndSaveImageTaskER(this, ritualUID, ritualImage).execute(imageURL)
            submitRit(ritualImage)
        } else {
            // With no new image, the stored name from fetchRitData, or "" if no row matched, is
            // written back.
            submitRit(ritualImage)
        }
    }

        private fun submitRit(imageName: String) {
        if (findViewById<EditText>(R.id.affirmAdd).text == null) {
                Toast.makeText(this, getString(R.string.toastRitual), Toast.LENGTH_LONG).show()
            } else {
                hideSystemUI()
                findViewById<ConstraintLayout>(R.id.loaderRit).visibility = View.VISIBLE
                ritualName = findViewById<EditText>(R.id.affirmAdd)!!.text.toString()
                ritualDesc = findViewById<EditText>(R.id.ritDesc)!!.text.toString()
                // Digits 1 (Monday) to 7 (Sunday) are added in weekday order, so ticking Monday
                // and Friday gives "[1, 5]" after toString, a form that tickDays reads back.
                val daysList = mutableListOf<String>()
                if (findViewById<CheckBox>(R.id.monday).isChecked && !daysList.contains("1"))
                    daysList.add("1")
                if (findViewById<CheckBox>(R.id.tuesday).isChecked && !daysList.contains("2"))
                    daysList.add("2")
                if (findViewById<CheckBox>(R.id.wednesday).isChecked && !daysList.contains("3"))
                    daysList.add("3")
                if (findViewById<CheckBox>(R.id.thursday).isChecked && !daysList.contains("4"))
                    daysList.add("4")
                if (findViewById<CheckBox>(R.id.friday).isChecked && !daysList.contains("5"))
                    daysList.add("5")
                if (findViewById<CheckBox>(R.id.saturday).isChecked && !daysList.contains("6"))
                    daysList.add("6")
                if (findViewById<CheckBox>(R.id.sunday).isChecked && !daysList.contains("7"))
                    daysList.add("7")
                DataRituals("", "",
                    imageName,
                    ritualName,
                    ritualDesc,
                    daysList.toString(),
                    ritualUID,
                    "",
                    type,
                    count,
                    completed,
                    ritGoal,
                    cat,
                    time,
                )
                val mRituals = RitualsViewModel(this.application)
                // The stored row's alarms go first; Rituals schedules the edited days and time.
                AlarmReceiver().getById(ritualUID, this)?.let { AlarmScheduler.removeAlarmsForReminder(this, it) }
                // ritualUID selects the row; the name, description, days, image name, category and
                // time come from the form, and the other values come from fetchRitData.
                mRituals.updateRitual(
                    goalName, goalTimeline,
                    imageName,
                    ritualName,
                    ritualDesc,
                    daysList.toString(),
                    goalUID,
                    completed,
                    ritGoal,
                    cat,
                    time,
                    type,
                    count,
                    ritualUID,
                )
            }
            // Runs after either branch, so Rituals opens even when the toast was shown.
            val ritIntent = Intent(this, Rituals::class.java)
            startActivity(ritIntent)

    }



    /**
     * super finishes this activity, and Rituals is then started in its place.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, Rituals::class.java)
        startActivity(intent)
    }



    /**
     * Opens Rituals with the extra "activity" set to "Self" and does not finish this activity.
     */
    fun backer(view: View) {
        val i = Intent(this, Rituals::class.java)
        i.putExtra("activity", "Self")
        startActivity(i)
    }

    /**
     * While any view has focus, every touch hides the soft keyboard and is then dispatched as
     * usual; the return value is unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        /**
         * The request code matched in onActivityResult for the system image picker.
         */
        private const val PICK_IMAGE_REQUEST_CODE = 2
        private const val READ_STORAGE_PERMISSION_CODE = 1
        private const val WRITE_STORAGE_PERMISSION_CODE = 1
    }
    /**
     * Each emission of allRituals scans all rows and reloads the one whose UID matches, so a later
     * emission overwrites unsaved form edits with the stored values.
     */
    private fun fetchRitData(uid: String, catAdapter: ArrayAdapter<String>) {
        ritualViewModel = ViewModelProvider(this).get(RitualsViewModel::class.java)
        ritualViewModel.allRituals.observe(this, androidx.lifecycle.Observer {
            it?.forEach {
                    data: DataRituals -> if (data.ritualUID == uid) {
                        findViewById<EditText>(R.id.affirmAdd).setText(data.ritualName)
                        findViewById<EditText>(R.id.ritDesc).setText(data.ritualDescription)
                        ritualName = data.ritualName
                        ritualDesc = data.ritualDescription
                        goalName = data.goalName
                        goalTimeline = data.goalTimeline
                        goalUID = data.goalUID
                        completed = data.completed
                        cat = data.cat
                        // getPosition looks the stored category up among the localized labels in
                        // the adapter.
                        findViewById<Spinner>(R.id.spinnerCatAR).setSelection(catAdapter.getPosition(cat))
                        ritGoal = data.ritGoal
                        time = data.time
                        if (time != "") {
                            findViewById<TextView>(R.id.selectTime).text = time
                        }
                        type = data.type
                        ritualUID = data.ritualUID
                        days = data.days
                        ritualImage = data.imagePath
                        count = data.count
                        tickDays(data.days)
                        // The stored name is resolved in the same "vb" folder that the save
                        // methods write to.
                        if (data.imagePath != null && data.imagePath != "" ) {
                            val f = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
                            val savedBitmap = BitmapFactory.decodeFile(File(f.path + '/' + data.imagePath).path)
                            Glide.with(this).load(savedBitmap).fitCenter().into(findViewById<ImageView>(R.id.ritImage)!!)
                        } else {
                            // Without a stored image, the Epic category picture is shown, whatever
                            // the ritual's category.
                            Defaults().setImageByCategory(
                                this,
                                "Epic",
                                findViewById<ImageView>(R.id.ritImage)
                            )
                        }
                    }

            }
        })
    }

    // Ticks the checkbox of every weekday number (1 = Monday ... 7 = Sunday) found in the string
    fun tickDays(days : String){
        // Each box is ticked if its digit appears anywhere in the string, so "[2, 6]" ticks
        // Tuesday and Saturday; boxes are only ever set, never cleared.
        for (day in days) {
            if (days.contains("1")) {
                findViewById<CheckBox>(R.id.monday).isChecked = true
            }
            if (days.contains("2")) {
                findViewById<CheckBox>(R.id.tuesday).isChecked = true
            }
            if (days.contains("3")) {
                findViewById<CheckBox>(R.id.wednesday).isChecked = true
            }
            if (days.contains("4")) {
                findViewById<CheckBox>(R.id.thursday).isChecked = true
            }
            if (days.contains("5")) {
                findViewById<CheckBox>(R.id.friday).isChecked = true
            }
            if (days.contains("6")) {
                findViewById<CheckBox>(R.id.saturday).isChecked = true
            }
            if (days.contains("7")) {
                findViewById<CheckBox>(R.id.sunday).isChecked = true
            }
        }
    }

    /**
     * Colours are applied once per UserAppData row, so when there are several rows the last one
     * wins; each colour field is a resource id passed to getColor.
     */
    private fun getCustom(){
        val customViewModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        customViewModel.allGetter.observe(this, androidx.lifecycle.Observer {
            it?.forEach {
                    data: UserAppData ->
                val c1 = getColor(data.color1)
                val c2 = getColor(data.color2)
                val c3 = getColor(data.color3)
                val c4 = getColor(data.color4)
                val c5 = getColor(data.color5)
                findViewById<FloatingActionButton>(R.id.submitRitual).setColorFilter(c1)
                findViewById<FloatingActionButton>(R.id.submitRitual).setBackgroundTintList(ColorStateList.valueOf(c4))
                findViewById<FloatingActionButton>(R.id.submitRitual).setRippleColor(ColorStateList.valueOf(c4))
                // Replaces the button's icon with the ticker drawable tinted by c1, so this icon
                // is what shows.
                setFABColor(findViewById<FloatingActionButton>(R.id.submitRitual),c1, R.drawable.ticker)
                findViewById<EditText>(R.id.affirmAdd).setHintTextColor(c3)
                findViewById<EditText>(R.id.affirmAdd).setTextColor(c3)
            }
        })
    }

    /**
     * newDrawable plus mutate gives a copy, so the MULTIPLY filter does not tint other drawables
     * loaded from the same resource.
     */
    fun setFABColor(button: FloatingActionButton, color: Int, drawable: Int) {
        val icon = resources.getDrawable(drawable)
        val tinted = icon!!.constantState!!.newDrawable()
        tinted.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        button.setImageDrawable(tinted)
    }
}
