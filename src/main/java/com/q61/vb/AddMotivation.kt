/*
 * An activity where the user types a motivation text, picks a category and can attach an image,
 * then stores the result and opens the Motivation screen. The image source is tracked in
 * imageType: "none" means the picture follows the spinner's category, "0" means a photo picked
 * from the device, and "1" means a URL returned by the StockGal dialog. On submit, submitFirst
 * branches on imageType. It names a WEBP file, then either writes the picked bitmap itself or
 * hands the URL to DownloadAndSaveImageTaskAM, and submitMotivation saves a DataMotivation holding
 * that name, the text and cat. Storage permission is checked at start-up, and the user's stored
 * colors tint the submit button once they load.
 */
package com.q61.vb

import android.Manifest
import android.app.Activity
import android.content.Intent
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
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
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
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/**
 * Implements StockGal.NewTaskDialogListener so the stock-image dialog can report its result back
 * through onDialogPositiveClick and onDialogNegativeClickGallery.
 */
class AddMotivation : AppCompatActivity(), StockGal.NewTaskDialogListener {
    val path: File = File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")

    var categories: Array<String>? = null
    /**
     * bitmap is the full photo decoded from the picker; newBit is what Defaults().checkImage
     * returns for it, and only newBit is shown and saved.
     */
    var bitmap: Bitmap? = null
    var newBit: Bitmap? = null

    private var selImage: Uri? = null
    var auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser
    private var imageURL = ""
    /**
     * Stays "" until the first submit tap, so a StockGal dialog opened before any submit receives
     * an empty uid.
     */
    var motivationUID = ""
    private var motivationImage = ""
    /**
     * Drives both submitFirst's branch and whether spinner changes still replace the preview
     * image.
     */
    var imageType = "none"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_motivation)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        hideSystemUI()

        // Index 0 is a prompt entry; onItemSelected swaps it for motIdeas, so a motivation saved
        // without a real choice gets that general category.
        categories = arrayOf(
            this.getString(R.string.chooseacategory),
            this.getString(R.string.motIdeasLife),
                this.getString(R.string.motIdeasGV),
                this.getString(R.string.motIdeasSC),
                this.getString(R.string.motIdeasMoney),
                this.getString(R.string.motIdeasCareer)
        )

        // A random value from 1 to 9 inclusive is passed to Defaults().getLoader to choose the
        // loader drawable.
        val randomNumberLoader = (1..9).random()
        findViewById<ImageView>(R.id.loaderImage).setImageDrawable(ContextCompat.getDrawable(this, Defaults().getLoader(this, randomNumberLoader)))

        imagePermR()
        getCustom()
        hideSystemUI()
        val spinnerArrayAdapter = ArrayAdapter(
                this, R.layout.spinner_item_blank,
                categories!!
        )
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item)
        val spinner = findViewById<Spinner>(R.id.spinnerCatAM)
        spinner.adapter = spinnerArrayAdapter
        findViewById<Spinner>(R.id.spinnerCatAM)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
            ) {
                // A Spinner normally reports its initial position 0 once it is laid out, so cat
                // and the default category image are usually set before the user touches anything.
                cat = parent!!.getItemAtPosition(position).toString()
                if (cat == getString(R.string.chooseacategory)) {
                    cat = getString(R.string.motIdeas)
                }
                // Only while no image has been chosen from either source; after a photo or stock
                // pick, changing category leaves the preview alone.
                if (imageType == "none") {
                    setGoalCat(cat)
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        findViewById<FloatingActionButton>(R.id.submitMotivation).setOnClickListener(
                View.OnClickListener {
                    // A fresh UUID on every tap, so two taps create two records with different
                    // ids.
                    motivationUID = UUID.randomUUID().toString()
                    submitFirst(motivationUID)
                })
        findViewById<ImageButton>(R.id.editDone2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View?) {

                var myPopMenu = PopupMenu(this@AddMotivation, findViewById<ImageButton>(R.id.editDone2))
                myPopMenu.menuInflater.inflate(R.menu.gallerymenu, myPopMenu.menu)

                myPopMenu.setOnMenuItemClickListener { menuItem -> // You can use the returned boolean to determine if you handled the touch or not.
                    when (menuItem.itemId) {
                        R.id.gallery -> {
                            getWishlaaPhotoR()
                        }
                        R.id.phone -> {
                            imageUploadR()
                        }
                    }
                    // Returning true marks every menu click as handled, including ids that match
                    // neither branch.
                    true
                }
                myPopMenu.show()
            }
        })
    }

    /**
     * The LAYOUT_* flags let content draw behind the bars, so the layout does not shift when they
     * are hidden. IMMERSIVE keeps them hidden until the user swipes in from an edge.
     */
    private fun hideSystemUI() {
        val decorView = window.decorView

        // Hide the status bar and the navigation bar.
        decorView.systemUiVisibility =
                (SYSTEM_UI_FLAG_LAYOUT_STABLE

                        or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or SYSTEM_UI_FLAG_FULLSCREEN
                        or SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or SYSTEM_UI_FLAG_IMMERSIVE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
    }


    /**
     * imageType becomes "1" only once a stock image is chosen (onDialogPositiveClick), so a
     * cancelled dialog keeps the earlier choice.
     */
    internal fun getWishlaaPhotoR() {
        val newTaskDialog = StockGal.newInstance(motivationUID)
        newTaskDialog.show(supportFragmentManager, "newtask")
    }

    override fun onDialogNegativeClickGallery(dialog: DialogFragment) {

    }

    /**
     * The URL is kept so submitFirst can pass it to the download task for imageType "1"; from here
     * on category changes stop replacing the image. Picasso loads the preview asynchronously.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment, imageURLs: String, uid: String) {
        val mot = this.findViewById<ImageView>(R.id.motImage)
        Picasso.get().load(imageURLs).into(mot)
        imageURL = imageURLs
        imageType = "1"
    }

    private fun setGoalCat(cats: String) {
        Defaults().setMotImageByCategory(this, cats, findViewById<ImageView>(R.id.motImage))
    }

    /**
     * imageType becomes "0" only once a picked photo is decoded (onActivityResult), so a cancelled
     * pick keeps the earlier choice.
     */
    internal fun imageUploadR() {
        val intent = Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE)

    }

    /**
     * The permissions are handled one at a time. With both granted, the vb folder is created. If
     * READ is missing, only READ is requested. WRITE is requested only when READ is already
     * granted. On a fresh install with neither granted, this call asks for READ alone, and WRITE
     * is asked for on a later onCreate.
     */
    private fun imagePermR() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val pictureDirectory: File? = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val vbFolder = File(pictureDirectory!!, "vb")
            if (!vbFolder.exists()) {
                vbFolder.mkdirs()
            }
        } else if (ContextCompat.checkSelfPermission(
                        this,
                Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    READ_STORAGE_PERMISSION_CODE
            )
        } else if (ContextCompat.checkSelfPermission(
                        this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    READ_STORAGE_PERMISSION_CODE
            )
        }
    }

    /**
     * Every request from imagePermR carries a single permission under
     * READ_STORAGE_PERMISSION_CODE, so the result for either permission ends up here and only
     * grantResults[0] is checked.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == READ_STORAGE_PERMISSION_CODE) {
            if (requestCode == READ_STORAGE_PERMISSION_CODE) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val filesDirectory: File? = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    val vbFolder = File(filesDirectory!!, "vb")
                    if (!vbFolder.exists()) {
                        vbFolder.mkdirs()
                    }
                } else {
                    Toast.makeText(
                            this,
                            "Oops you have denied permission from reading storage. You can change permissions in Settings",
                            Toast.LENGTH_SHORT
                    )
                            .show()
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns a result code other than RESULT_OK, so the current image and
        // imageType stay as they were.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data!!.data != null) {
                selImage = data.data
                try {
                    // If decoding throws, imageType is left unchanged. If checkImage throws,
                    // imageType is already "0" but newBit keeps its old value. When that old value
                    // is null, submitFirst falls through to "none".
                    bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, selImage)
                    imageType = "0"
                    newBit = Defaults().checkImage(bitmap!!, selImage!!, this)
                    findViewById<ImageView>(R.id.motImage).setImageBitmap(newBit)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Writes the bitmap as WEBP at quality 100 to Pictures/vb/fileName in the app's external files
     * directory. An IOException is printed and swallowed, so the caller carries on and records the
     * file name either way.
     */
    private fun createDirectoryAndSaveFile(imageToSave: Bitmap, fileName: String) {


        val filesDirectory: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val vbFolder = File(filesDirectory!!, "vb")
        if (!vbFolder.exists()) {
            vbFolder.mkdirs()
        }

        val direct = File(vbFolder, fileName)
        try {
            val out = FileOutputStream(direct)
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Writes to the same vb folder and in the same WEBP quality-100 form as
     * createDirectoryAndSaveFile, but resolves the directory through the passed context and names
     * the file motivationImage.
     */
    fun downloaderAM(imageToSave: Bitmap, context: AddMotivation, uid: String, motivationImage: String) {


        val filesDirectory: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val vbFolder = File(filesDirectory!!, "vb")
        if (!vbFolder.exists()) {
            vbFolder.mkdirs()
        }

        val direct = File(vbFolder, motivationImage)
        try {
            val out = FileOutputStream(direct)
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
    /**
     * Example: with imageType "0" and a decoded photo, a name such as "<uuid>.webp" is generated,
     * the file is written, and that name is passed on. With "1", the same kind of name goes both
     * to the download task, together with imageURL, and to the record. Any other state, including
     * "0" with a null newBit, stores "none".
     */
    private fun submitFirst(motivationUID: String) {
        if (imageType == "0" && newBit != null) {
            motivationImage = "${UUID.randomUUID()}.webp"
            createDirectoryAndSaveFile(newBit!!, motivationImage)
            submitMotivation(motivationImage)
        } else if (imageType == "1") {
            motivationImage = "${UUID.randomUUID()}.webp"
            val task = DownloadAndSaveImageTaskAM(this, motivationUID, motivationImage)
            task.execute(imageURL)
            submitMotivation(motivationImage)
        } else {
            submitMotivation("none")
        }
    }

    /**
     * Blank text only shows toastMot and stays on the screen. Otherwise the loader overlay is
     * shown, the record is inserted with an empty third field and zero counters, and Motivation is
     * started.
     */
    fun submitMotivation(image: String) {
        val affirm = findViewById<EditText>(R.id.affirmAdd).text.toString()
        if (affirm != ""){
            hideSystemUI()
            findViewById<ConstraintLayout>(R.id.loaderMotivation).isVisible = true
            // The id stored here is the field set by the submit click, not the parameter of
            // submitFirst, although both hold the same value at this point.
            val data = DataMotivation(image, affirm, "", motivationUID, 0, 0, cat)
            MotivationViewModel(application).insertMotivation(data)
            startActivity(Intent(this@AddMotivation, Motivation::class.java))
        } else {
            Toast.makeText(this, this.getString(R.string.toastMot), Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        /**
         * Both storage codes equal 1; only READ_STORAGE_PERMISSION_CODE is used for requests and
         * checked in onRequestPermissionsResult.
         */
        private const val READ_STORAGE_PERMISSION_CODE = 1
        private const val WRITE_STORAGE_PERMISSION_CODE = 1
        private const val PICK_IMAGE_REQUEST_CODE = 2
    }

    override fun onBackPressed() {
        // super.onBackPressed finishes this activity; Motivation is then started as a new
        // activity.
        super.onBackPressed()
        startActivity(Intent(this, Motivation::class.java))
    }

    /**
     * Empty until the spinner first reports a selection; submitMotivation stores whatever it holds
     * at that moment.
     */
    var cat = ""

    /**
     * Takes a View so a layout onClick attribute can call it; unlike onBackPressed, it tags the
     * intent with "activity" = "Self".
     */
    fun backer(view: View) {
        val intent = Intent(this, Motivation::class.java)
        intent.putExtra("activity", "Self")
        startActivity(intent)
    }
    /**
     * Hides the soft keyboard on every touch while any view has focus, then dispatches normally,
     * so the touch still reaches its target.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.getWindowToken(), 0)
        }
        return super.dispatchTouchEvent(event)
    }
    /**
     * Observing with this activity as the lifecycle owner reapplies the colors whenever the stored
     * data changes. If there are several entries, the last one's colors win; a null or empty list
     * leaves the button's default look.
     */
    private fun getCustom() {
        val viewModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)

        viewModel.allGetter.observe(this, Observer { notes ->
            notes?.let {

                notes.forEach {
                    // The colorN fields are treated as color resource ids and resolved through
                    // getColor.
                    val color1 = this.getColor(it.color1)
                    val color2 = this.getColor(it.color2)
                    val color3 = this.getColor(it.color3)
                    val color4 = this.getColor(it.color4)
                    val color5 = this.getColor(it.color5)
                    findViewById<FloatingActionButton>(R.id.submitMotivation).setColorFilter(color1)
                    findViewById<FloatingActionButton>(R.id.submitMotivation).backgroundTintList = ColorStateList.valueOf(color4)
                    findViewById<FloatingActionButton>(R.id.submitMotivation)
                            .setRippleColor(ColorStateList.valueOf(color4))
                    // Replaces the button's icon with the ticker drawable, tinted with color1.
                    setFABColor(findViewById<FloatingActionButton>(R.id.submitMotivation), color1, R.drawable.ticker)

                }
            }
        })
    }
    fun setFABColor(button: FloatingActionButton, color: Int, drawable: Int) {
        val mDrawable = resources.getDrawable(drawable)
        // newDrawable from the constant state followed by mutate gives this button its own copy,
        // so the MULTIPLY filter does not tint other uses of the same drawable resource.
        val mutableDrawable = mDrawable.constantState!!.newDrawable()
        mutableDrawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        button.setImageDrawable(mutableDrawable)
    }
}
