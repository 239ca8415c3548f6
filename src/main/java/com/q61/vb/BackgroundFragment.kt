/*
 * Shows gallery images for one category in a two-column grid, mirrors the stored background and
 * profile settings, and lets the user pick a device image as the new background. Choosing a
 * spinner category sets catSG and queries Firestore. The callback builds a fresh BGAdapter from
 * the list plus the premium, image and themeColor fields, which the view-model observers fill, so
 * the adapter gets whatever values they have delivered by then. A pick runs through
 * profileImageChange, imageChooserVW and onActivityResult, which checks the bitmap, clears old
 * files, saves a webp under pictures/vb and records its name through updateProfileImage.
 */
package com.q61.vb

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.q61.vb.Customize.Customize
import com.q61.vb.Gallery.ModelGallery
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/**
 * When activity is null, each BGAdapter built here gets the host activity cast to Customize
 * instead, so the host must then be a Customize or the cast throws.
 */
class BackgroundFragment(val activity: Customize? = null) : Fragment() {
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    private lateinit var mainViewModel: UserAppDataViewModel
    lateinit var rv: RecyclerView
    lateinit var adapterGal: BGAdapter
    private lateinit var rvLM: StaggeredGridLayoutManager
    /**
     * themeColor, image and bg are overwritten by the observers in getCustom and getUser, and the
     * first two are read whenever a new adapter is built.
     */
    var themeColor = 0
    var imageURLs = ""
    var bg = 0
    /**
     * catSG names the only category whose query result fetchSGDataFast still accepts.
     */
    var catSG = "Life goals"
    var image = ""
    var premium = 0
    var gals = ArrayList<ModelGallery>()
    var chosen = ""
    private var currentBG = ""

    companion object {
        private const val REQUEST_CODE_SIGN_IN = 101
        private const val REQUEST_CODE_OPEN_DOCUMENT = 201

        private const val PICK_IMAGE_REQUEST_CODE = 2
        private const val READ_STORAGE_PERMISSION_CODE = 1
        private const val WRITE_STORAGE_PERMISSION_CODE = 1
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v: View = inflater.inflate(R.layout.custom_frag_backgrounds, container, false)
        rv = v.findViewById(R.id.ccRV)
        // Two columns laid out vertically; items of different heights are staggered rather than
        // aligned in rows.
        rvLM = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv.layoutManager = rvLM
        rv.isNestedScrollingEnabled = false
        val accProfile: ImageView = v.findViewById<ImageView>(R.id.accProfile)
        val choosePic: ImageButton = v.findViewById<ImageButton>(R.id.choosePic)
        val choosePic2: ImageButton = v.findViewById<ImageButton>(R.id.choosePic2)
        val choosePicText: TextView = v.findViewById<TextView>(R.id.choosePicText)
        // Inside onCreateView this CheckBox shadows the Int field bg, so bg here always means the
        // view.
        val bg: CheckBox = v.findViewById<CheckBox>(R.id.bgText)
        // ViewModelProvider(this) scopes both view models to this fragment, so they are recreated
        // along with it.
        val customViewModel = ViewModelProvider(this)[UserAppDataViewModel::class.java]
        val userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
        getCustom(customViewModel, bg, choosePic)
        getUser(userViewModel, accProfile)
        val categories = arrayOf(
            getString(R.string.Travel),
            getString(R.string.Health),
            getString(R.string.Selfcare),
            getString(R.string.Fitness),
            getString(R.string.LifeGoals),
            getString(R.string.Epic),
            getString(R.string.Business),
            getString(R.string.Career),
            getString(R.string.Money),
            getString(R.string.Hobbies),
            getString(R.string.Relationships)
        )
            // This adapter is not attached to rv; the grid first receives an adapter in the query
            // callback below.
            adapterGal =  BGAdapter(requireContext(), activity ?: requireActivity() as Customize)
        val spinner: Spinner = v.findViewById(R.id.spinnerGallery)
        val adapter = ArrayAdapter(requireContext(), R.layout.spinner_gallery, categories)
        adapter.setDropDownViewResource(R.layout.spinner_gallery)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The displayed, localized category text becomes catSG and is used unchanged as
                // the Firestore document and subcollection name, so picking position 4 queries the
                // getString(R.string.LifeGoals) text rather than the default literal.
                val selectedItem = parent!!.getItemAtPosition(position).toString()
                catSG = selectedItem
                fetchSGDataFast(object : CallList {
                    override fun onCallList(value: ArrayList<ModelGallery>) {
                        // If the fragment has been detached by the time results arrive, context is
                        // null and the callback returns without touching rv.
                        adapterGal = BGAdapter(context ?: return, activity ?: requireActivity() as Customize)
                        gals = value
                        // Example: if getCustom last set themeColor to item.color2 and getUser set
                        // image to a BGRS name, both values go into setBG together with the
                        // delivered list.
                        adapterGal.setBG(gals, this@BackgroundFragment.premium, this@BackgroundFragment.image, this@BackgroundFragment.themeColor)
                        rv.adapter = adapterGal
                    }
                }, catSG)

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing here
            }
        }

        bg.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Each toggle writes through a newly built UserAppDataViewModel rather than the
                // observed instance; 1 means checked and 0 unchecked, and the observer in
                // getCustom then reflects the stored value back.
                UserAppDataViewModel(requireActivity().application).updateShowBG(1)
            } else {
                UserAppDataViewModel(requireActivity().application).updateShowBG(0)

            }
        }
        choosePic.setOnClickListener {
            profileImageChange()
        }
        choosePic2.setOnClickListener {
            profileImageChange()
        }
        choosePicText.setOnClickListener {
            profileImageChange()
        }
        return v
    }

    fun fetchSGDataFast(callList: BackgroundFragment.CallList, catSG: String) {

        val list = ArrayList<ModelGallery>()
        // Reads every document in Gallery/{category}/{category}, mapping each one to a
        // ModelGallery.
        FirebaseServices().firestore.collection("Gallery").document(catSG).collection(catSG)
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful && catSG == this.catSG) {
                    val q = task.result!!
                    for (document in q) {
                        val actual = document.toObject(ModelGallery::class.java)
                        list.add(actual)
                    }
                    // The callback runs only on success for the category still chosen. A failed
                    // query, or one for a category left meanwhile, leaves the current adapter in
                    // place, and an empty category delivers an empty list.
                    callList.onCallList(list)
                }
            }
    }

    interface CallList {
        fun onCallList(value: java.util.ArrayList<ModelGallery>)
    }

    private fun getCustom(
        customViewModel: UserAppDataViewModel,
        bg: CheckBox,
        choosePic: ImageButton
    ) {
        // Each emitted row overwrites the same fields, so with several rows the last one wins; a
        // bg value other than 0 or 1 leaves the checkbox as it was.
        customViewModel.allGetter.observe(viewLifecycleOwner) { list ->
            list?.let {
                for (item in it) {
                    this.bg = item.bg
                    if (item.bg == 1) {
                        bg.isChecked = true
                    } else {
                        if (item.bg == 0) {
                            bg.isChecked = false
                        }
                    }
                    // color5 is passed to getColor, so it must hold a color resource id, not a
                    // color value.
                    bg.buttonTintList = ColorStateList.valueOf(
                        requireContext().getColor(item.color5)
                    )
                    choosePic.setColorFilter(requireContext().getColor(item.color5))
                    themeColor = item.color2
                }
            }
        }
    }

    private fun getUser(userViewModel: UserViewModel, accProfile: ImageView) {
        // As in getCustom, the last row wins; a non-empty profileImage is decoded from
        // pictures/vb/<name> and handed to Glide, while an empty name falls back to
        // Defaults().setProfilePic.
        userViewModel.allUserInfo.observe(viewLifecycleOwner) { list ->
            list?.let {
                for (item in it) {
                    image = item.profileImage
                    if (image != null && image != ""){
                        val myDir: File = File(requireContext().applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
                        Glide.with(this).load(BitmapFactory.decodeFile(File("${myDir.path}/$image").path)).fitCenter()
                            .into(accProfile)
                    } else {
                        Defaults().setProfilePic(accProfile)
                    }

                }}}}

    /**
     * Opens the chooser only when both storage permissions are held; otherwise it asks for read
     * first and for write only once read is granted, so each tap requests at most one permission
     * and another tap is needed afterwards.
     */
    fun profileImageChange() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            imageChooserVW()
        } else if (ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                READ_STORAGE_PERMISSION_CODE
            )

        } else if (ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                WRITE_STORAGE_PERMISSION_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // A granted result only makes sure pictures/vb exists; it does not open the chooser.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults is empty when the permission request was interrupted
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val myDir: File = File(requireContext().applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
            if (!myDir.exists()) {
                myDir.mkdirs()}}}

    private fun imageChooserVW() {
        // create an instance of the
        // intent of the type image
        val i = Intent()
        // ACTION_PICK on the external images collection returns the chosen item's content URI in
        // data.data, delivered to onActivityResult under PICK_IMAGE_REQUEST_CODE.
        i.action = Intent.ACTION_PICK
        i.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        startActivityForResult(i, PICK_IMAGE_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // check if the request code is same as what is passed here it is 2
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data!!.let {
                // Get the url of the image from data
                val selectedImageUri = data.data
                if (null != selectedImageUri) {
                    try {
                        // The bitmap is fully decoded from the content resolver before any stored
                        // file is changed.
                        val bitmap = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, selectedImageUri)
                        // The BGRS prefix is what deleteOldBGImage matches, and the random UUID
                        // gives each saved background a new file name.
                        val randomid: String = "BGRS" + UUID.randomUUID().toString() + ".webp"
                        // If decoding fails or checkImage returns null, the !! throws into the
                        // catch before anything is deleted, and the stored image stays as it was.
                        val checkedBitmap = Defaults().checkImage(bitmap,selectedImageUri,requireContext())!!
                        // Deleting before saving means the new file, which also carries the BGRS
                        // prefix, survives the sweep.
                        deleteOldBGImage()
                        createDirectoryAndSaveFile(checkedBitmap, randomid)
                        // Recording the new name makes the getUser observer reload accProfile from
                        // the file just written.
                        UserViewModel(requireActivity().application).updateProfileImage(randomid)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        if(requestCode==111){
            // Request code 111 only makes sure a data folder exists under the app's documents
            // directory.
            val myDir: File = File(requireContext().applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!, "data")
            if (!myDir.exists()) {
                myDir.mkdirs()}
        }

    }

    /**
     * Deletes every file in pictures/vb whose name contains BGRS, anywhere in the name; files
     * without it are kept.
     */
    private fun deleteOldBGImage() {
        val myDir = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        // The toast appears once old files are cleared, after the new image is decoded and before
        // it is saved.
        Toast.makeText(context, "Background image updated", Toast.LENGTH_SHORT).show()
        // listFiles returns null on an I/O error; the !! then throws into the try in
        // onActivityResult, so the later save and update are skipped.
        val files = myDir.listFiles()!!
        for (file in files) {
            val name: String = file.name
            if (name.contains("BGRS")) {
                file.delete()
            }
        }
    }

    /**
     * Writes the bitmap as WEBP at quality 100 into pictures/vb, creating the folder first.
     */
    private fun createDirectoryAndSaveFile(imageToSave: Bitmap, fileName: String) {
        val myDir: File =  File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        val file = File(myDir, fileName)
        try {
            val out = FileOutputStream(file)
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            // The IOException is only printed, so the caller carries on and still records the file
            // name through updateProfileImage.
            e.printStackTrace()
        }

    }
}
