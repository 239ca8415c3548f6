/*
 * Lets the user edit an existing motivation entry whose uid, image file name, category and title
 * arrive as intent extras and prefill the title field, the picture and the category spinner. A new
 * picture can come from the device picker through onActivityResult or from the stock gallery
 * dialog through onDialogPositiveClick; each stores the bitmap or URL in a field and records its
 * source in imageType. On submit, submitFirst stores the picture according to imageType, and
 * submitMotivation writes the title, category and image name through MotivationViewModel, then
 * opens Motivation. getCustom, started from onStart, recolours the submit button from the user's
 * stored colour settings.
 */
package com.q61.vb

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/**
 * Implements StockGal.NewTaskDialogListener so the stock gallery dialog opened by getWishlaaPhotoR
 * reports its choice back through onDialogPositiveClick.
 */
class EditMotivation : AppCompatActivity(), StockGal.NewTaskDialogListener {
    /**
     * Spinner entries, filled in onCreate before the adapter is built; entry 0 is the "choose a
     * category" prompt, followed by five category names.
     */
    var categories : Array<String>? = null
    var auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser
    val path = File(
        Environment.getExternalStorageDirectory()
            .absolutePath,"/vb/")

    /**
     * motivationUID, motivationImage and motivationTitle come from the intent. On every submit,
     * motivationImage is replaced by a new random file name. imageURL holds the last URL picked in
     * the stock gallery.
     */
    private var imageURL: String = ""; var motivationUID = ""; var motivationImage = ""; private var motivationTitle = ""
    private var imageType = ""
    var cat: String = ""
    companion object {
        /**
         * onActivityResult matches this code to recognise the result of the device image pick.
         */
        private const val PICK_IMAGE_REQUEST_CODE = 2
        /**
         * onRequestPermissionsResult treats only this code as a possible grant; any other code
         * there goes to the denial toast.
         */
        private const val READ_STORAGE_PERMISSION_CODE = 1
        private const val WRITE_STORAGE_PERMISSION_CODE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_motivation)
        // Fullscreen and translucent navigation are set here, and hideSystemUI then adds the
        // immersive flags.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        categories = arrayOf(
            getString(R.string.chooseacategory),
            getString(R.string.motIdeasLife),
            getString(R.string.motIdeasGV),
            getString(R.string.motIdeasSC),
            getString(R.string.motIdeasMoney),
            getString(R.string.motIdeasCareer)
        )
        // Runs before any image is loaded, so the vb folder exists when storage permission was
        // granted earlier.
        imagePermR()
        hideSystemUI()

        // Draws a number from 1 to 9 inclusive, and getLoader maps it to the drawable shown on the
        // loading overlay.
        val rand = (1..9).random()
        findViewById<ImageView>(R.id.loaderImage).setImageDrawable(
            ContextCompat.getDrawable(this, Defaults().getLoader(this, rand))
        )

        // All four extras are required: if the launching intent leaves any out, the !! throws
        // NullPointerException here.
        motivationUID = intent.getStringExtra("uid")!!
        motivationImage = intent.getStringExtra("image")!!
        cat = intent.getStringExtra("cat")!!
        motivationTitle = intent.getStringExtra("title")!!

        val affirmation = findViewById<EditText>(R.id.affirmAdd)
        affirmation.setText(motivationTitle)

        // "none" or an empty name means there is no stored picture, and the category's default
        // image is used. Otherwise the name is resolved inside the vb folder under the app's
        // external pictures directory, decoded with BitmapFactory (null if it cannot be decoded),
        // and handed to Glide.
        if (motivationImage != "none" && motivationImage != "" && motivationImage != null){
            val storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
            val file = File(storage, "vb")
            Glide.with(this)
                .load(BitmapFactory.decodeFile(File("${file.path}/$motivationImage").path))
                .fitCenter()
                .into(findViewById<ImageView>(R.id.motImage))
        } else{
            Defaults().setMotImageByCategory(this, cat, findViewById(R.id.motImage))
        }

        // spinner_item_blank draws the closed spinner, and spinner_item draws each dropdown row.
        val adapter = ArrayAdapter(this, R.layout.spinner_item_blank, categories!!)
        Log.i("MotivationCheck", cat)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        findViewById<Spinner>(R.id.spinnerCatAM).adapter = adapter
        findViewById<Spinner>(R.id.spinnerCatAM)?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            // Fires for user picks and for the setSelection call below, so cat always mirrors the
            // spinner. Only an entry opened with image "none" has its preview swapped for the
            // picked category's picture.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                cat = parent!!.getItemAtPosition(position).toString()
                if (motivationImage == "none")
                    setGoalCat(cat)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Preselects the stored category; the listener then reports it, which sets cat to the same
        // string.
        findViewById<Spinner>(R.id.spinnerCatAM).setSelection(adapter.getPosition(cat))

        // Builds a name such as "<random UUID>.png" on every tap, even when no new picture will be
        // saved.
        findViewById<FloatingActionButton>(R.id.submitMotivation).setOnClickListener {
            val name: String = UUID.randomUUID().toString() + ".png"
            motivationImage = name
            submitFirst(motivationUID, motivationImage)
        }

        val editDone = findViewById<ImageButton>(R.id.editDone2)
        editDone.setOnClickListener {
            // The popup is anchored to the edit button. "phone" opens the device picker and
            // "gallery" opens the stock dialog; returning true marks the click as handled.
            val popup = PopupMenu(this, findViewById<ImageButton>(R.id.editDone2))
            popup.menuInflater.inflate(R.menu.gallerymenu, popup.menu)
            popup.setOnMenuItemClickListener { item: MenuItem? ->
                when (item!!.itemId) {
                    R.id.phone -> {
                        imageUploadR()
                    }
                    R.id.gallery -> {
                        getWishlaaPhotoR()
                    }
                }
                true
            }
            popup.show()
        }
    }

    /**
     * Sets immersive full-screen flags that hide the status and navigation bars. It is called in
     * onCreate and again when the loader overlay appears on submit.
     */
    private fun hideSystemUI() {
        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Applies the stored button colours each time the activity becomes visible.
     */
    override fun onStart() { super.onStart();getCustom()}

    /**
     * Shows the StockGal dialog under the tag "newtask", passing motivationUID; the picked URL
     * comes back through onDialogPositiveClick.
     */
    fun getWishlaaPhotoR() {
        val newFragment = StockGal.newInstance(motivationUID)
        newFragment.show(this.supportFragmentManager, "newtask")
    }

    override fun onDialogPositiveClick(dialog: DialogFragment, imageURLs: String, uid: String) {
        // Picasso fetches the URL straight into the preview, while imageURL keeps it for the
        // download on submit.
        Picasso.get().load(imageURLs).into(findViewById<ImageView>(R.id.motImage))
        imageURL = imageURLs
        // imageType records where the picture came from: "1" means a stock gallery URL and "0"
        // means a device pick. It is set once a picture is chosen, so a cancelled dialog or pick
        // keeps the earlier one. submitFirst branches on this value.
        imageType = "1"
    }

    override fun onDialogNegativeClickGallery(dialog: DialogFragment) {}

    private fun setGoalCat(selCat: String) {
        Defaults().setMotImageByCategory(this, selCat, findViewById(R.id.motImage))
    }

    //Image Upload
    fun imageUploadR() {
        // Opens the system picker on external images; the result comes back to onActivityResult
        // under PICK_IMAGE_REQUEST_CODE.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE)
    }

    private var selImage: Uri? = null
    /**
     * If both storage permissions are held, creates the vb folder. Otherwise it requests a single
     * permission per call: read first, and write only once read is already granted. The request
     * for write uses READ_STORAGE_PERMISSION_CODE.
     */
    private fun imagePermR(){
        if (ContextCompat.checkSelfPermission(this@EditMotivation,
                Manifest.permission.READ_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this@EditMotivation,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED) {
            val storage = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
            val file = File(storage, "vb")
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        else if (ContextCompat.checkSelfPermission(this@EditMotivation,Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this@EditMotivation,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                READ_STORAGE_PERMISSION_CODE)
        }
        else if (ContextCompat.checkSelfPermission(this@EditMotivation,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this@EditMotivation,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                READ_STORAGE_PERMISSION_CODE)
        }
    }

    /**
     * grantResults[0] is the one permission that was requested. A grant creates the vb folder. A
     * denial, or a result under any other request code, shows the settings toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == READ_STORAGE_PERMISSION_CODE) {
            if (requestCode == READ_STORAGE_PERMISSION_CODE &&
                grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                val storage = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
                val file = File(storage, "vb")
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            else {
                Toast.makeText(this, "Oops you have denied permission from reading storage. You can change permissions in Settings", Toast.LENGTH_SHORT).show()
            }
        }
        else{
            Toast.makeText(this, "Oops you have denied permission from reading storage. You can change permissions in Settings", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request and result codes are checked before data!!, so a cancelled pick never
        // reaches the dereference.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data!!.data != null) {
            selImage = data.data
            try {
                // imageType is set to "0" only after decoding and checkImage both succeed; if
                // either throws, the trace is printed and the previous source is kept.
                bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selImage)
                newBit = Defaults().checkImage(bitmap!!, selImage!!, this)
                imageType = "0"
                findViewById<ImageView>(R.id.motImage).setImageBitmap(newBit)
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * submitFirst saves newBit, the checked bitmap, while bitmap keeps the raw decode.
     */
    var newBit: Bitmap? = null ; var bitmap: Bitmap? = null
    /**
     * Maps the URI's content type to an extension, for example "image/jpeg" gives "jpg". It
     * returns null when the type is unknown, and the !! throws on a null URI.
     */
    fun getFilExt(uri: Uri?): String? {
        val mimeTypeMap = MimeTypeMap.getSingleton()
        return mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(uri!!))
    }

    /**
     * Writes the bitmap as WEBP at quality 100 into the vb folder and overwrites any file with the
     * same name. An IOException is printed and does not stop the submit that follows.
     */
    private fun createDirectoryAndSaveFile(imageToSave: Bitmap, fileName: String) {
        val storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val file = File(storage, "vb")
        if (!file.exists()) {
            file.mkdirs();
        }
        val savedImg = File(file, fileName)

        try {
            val out = FileOutputStream(savedImg)
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Performs the same write as createDirectoryAndSaveFile, but takes the directory from the
     * context passed in and the file name from motivationImage.
     */
    fun downloader(imageToSave: Bitmap, context: EditMotivation, uid: String, motivationImage: String){
        val storage = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val file = File(storage, "vb")
        if (!file.exists()) {
            file.mkdirs();
        }
        val savedImg = File(file, motivationImage)

        try {
            val out = FileOutputStream(savedImg)
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun submitFirst(motivationUID: String, motivationImage: String) {
        // A device pick is written to disk synchronously before the record is updated with its
        // name.
        if (imageType == "0"){
            if (newBit != null){
                createDirectoryAndSaveFile(newBit!!, motivationImage)
                submitMotivation(motivationImage)
                return
            }
        }
        // When imageType is "0" but no bitmap was decoded, control reaches the else branch below
        // and the record keeps the image it was opened with.
        if (imageType == "1"){
            // The task gets this activity, the uid and the new name, and runs with the stored
            // stock URL. submitMotivation follows right after execute is called.
            val task = DownloadAndSaveImageTaskEM(this, motivationUID, motivationImage)
            task.execute(imageURL)
            submitMotivation(motivationImage)
        } else{
            // No new picture: keep the one passed in ("none" still shows the category picture).
            submitMotivation(intent.getStringExtra("image")!!)
        }
    }

    //Submit Motivation

    private fun submitMotivation(img: String) {
        // An empty title shows a toast and skips the update. A title made only of spaces passes,
        // because the text is not trimmed. In both cases the method ends by opening Motivation.
        val editTextTitle = findViewById<EditText>(R.id.affirmAdd)

        if (editTextTitle.text.toString() == "") {
            Toast.makeText(this, getString(R.string.toastRitual), Toast.LENGTH_LONG).show()
        }
        else {
            hideSystemUI()
            findViewById<ConstraintLayout>(R.id.loaderMotivation).visibility = View.VISIBLE
            val title = findViewById<EditText>(R.id.affirmAdd).text.toString()
            val motivation = DataMotivation(img, title,
                "", motivationUID, 0, 0, cat)
            // Updates the stored record by uid with the chosen image name, the title and the
            // current spinner category.
            MotivationViewModel(application).updateMotivation(img, title, cat, motivationUID)

        }

        startActivity(Intent(this, Motivation::class.java))
    }

    override fun onBackPressed() {
        // super finishes this activity first, and Motivation is then opened in its place.
        super.onBackPressed()
        startActivity(Intent(this, Motivation::class.java))
    }

    fun backer(view: View) {
        val intent = Intent(this, Motivation::class.java)
        // Tags the Motivation launch with "activity" = "Self", which the other return paths in
        // this file do not set.
        intent.putExtra("activity", "Self")
        startActivity(intent)
    }

    //OnTouch Focus, Keyboard Management

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any touch while a view has focus hides the soft keyboard, then the event is dispatched
        // as usual.
        if (currentFocus != null) {
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }
    
    //Get Custom
    private fun getCustom(){
        val customModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        // The observer runs for every emission and loops over every row, and each row overwrites
        // the button colours, so the last row decides. Stored values are colour resource ids that
        // getColor resolves.
        customModel.allGetter.observe(this, Observer { its ->
            if (its != null){
                for (i in its){
                    val color1 = getColor(i.color1)
                    val color2 = getColor(i.color2)
                    val color3 = getColor(i.color3)
                    val color4 = getColor(i.color4)
                    val color5 = getColor(i.color5)

                    // color1 tints the icon, and color4 sets the background and the ripple;
                    // setFABColor then swaps in the ticker drawable multiplied by color1.
                    findViewById<FloatingActionButton>(R.id.submitMotivation).setColorFilter(color1)
                    findViewById<FloatingActionButton>(R.id.submitMotivation).backgroundTintList = ColorStateList.valueOf(color4)
                    findViewById<FloatingActionButton>(R.id.submitMotivation).setRippleColor(ColorStateList.valueOf(color4))
                    setFABColor(findViewById<FloatingActionButton>(R.id.submitMotivation), color1, R.drawable.ticker)
                }
            }
        })
    }

    private fun setFABColor(fab: FloatingActionButton, color: Int, imageId: Int){
        var imageToUse = resources.getDrawable(imageId)
        // newDrawable plus mutate gives this button its own drawable state, so the colour filter
        // does not change other users of the same resource. constantState!! throws if the drawable
        // has none.
        imageToUse = imageToUse.constantState!!.newDrawable()
        imageToUse.mutate().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY)

        fab.setImageDrawable(imageToUse)
    }

}
