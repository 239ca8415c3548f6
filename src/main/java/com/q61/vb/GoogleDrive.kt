/*
 * Lets the user back up and restore app data in the Drive app-data folder of their Google account,
 * and also saves a picked image as the profile picture. onCreate asks for Google sign-in at once,
 * and handleSignInResult then builds the Drive client and sets googleDone. If a button was tapped
 * before sign-in, handleSignInResult runs the action recorded in code. Backup starts
 * GDDeleteFiles, and restore starts GDDownloadFiles over fileList; both get the loader overlay and
 * the counter text view. channel records whether a restore was started, and onBackPressed reads it
 * when it returns to Account.
 */
package com.q61.vb

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.UUID

class GoogleDrive : AppCompatActivity() {
    private lateinit var userViewModel: UserViewModel
    /**
     * Null until a Google sign-in succeeds. handleSignInResult assigns it just before it sets
     * googleDone, and the button handlers unwrap it with !! only when googleDone is true.
     */
    private var googleDriveService: Drive? = null
    val path = File(Environment.getExternalStorageDirectory().absolutePath, "/vb/")
    private val activeUser = FirebaseAuth.getInstance()
    val uid = activeUser.uid
    /**
     * Read from the incoming profBack extra in onCreate and passed back unchanged to Account on
     * back press. It is null if the extra is absent.
     */
    private var backer: String? = ""
    companion object {
        private const val PICK_IMAGE_REQUEST_CODE = 2
        private const val REQUEST_CODE_SIGN_IN = 101
        private const val REQUEST_CODE_OPEN_DOCUMENT = 201
    }
    var googleDone: Boolean = false
    /**
     * Needs a signed-in Firebase user when the activity is constructed, because the !! throws
     * otherwise; onCreate repeats the same lookup.
     */
    var currentUser: String = FirebaseAuth.getInstance().currentUser!!.uid
    /**
     * Set to 1 once a restore starts and never reset in this class.
     */
    var channel: Int = 0
    /**
     * Action to run after sign-in: 1 backs up, 2 restores, and 0, the default, does nothing. It is
     * not cleared after use, so a failed sign-in leaves the request pending for the next success.
     */
    var code : Int = 0

    /**
     * Holds 26 names: eight base names, each also with the -shm and -wal suffixes SQLite uses for
     * its companion files, plus two xml files. Every entry is handed to GDDownloadFiles on
     * restore.
     */
    val fileList = mutableListOf(
        "Data32gz89", "userinfo", "goalsdata",
        "stepsdata", "motivationdata", "gallerydata", "ritualsdata", "userappdata",
        "Data32gz89-shm", "userinfo-shm", "goalsdata-shm",
        "stepsdata-shm", "motivationdata-shm", "gallerydata-shm", "ritualsdata-shm", "userappdata-shm",
        "Data32gz89-wal", "userinfo-wal", "goalsdata-wal",
        "stepsdata-wal", "motivationdata-wal", "gallerydata-wal", "ritualsdata-wal", "userappdata-wal",
        "database.xml",
        "nnq.xml"
    )
    /**
     * Both channel values start Account with the profBack extra and finish this activity; any
     * other value only finishes it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if(channel == 0){
            val accountIntent = Intent(this,Account::class.java)
            accountIntent.putExtra("profBack",backer)
            startActivity(accountIntent)
        }
        else if(channel == 1){
            val accountIntent = Intent(this,Account::class.java)
            accountIntent.putExtra("profBack",backer)
            startActivity(accountIntent)
            finish()
        }
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_googledrive)
        val mainLayout = findViewById<LinearLayout>(R.id.mainConAcct)
        val color = getColor(R.color.white)
        // assign white color to the background of the layout
        mainLayout.background = ColorDrawable(color)

        currentUser = FirebaseAuth.getInstance().currentUser!!.uid

        // Must run before an image result can arrive, because onActivityResult uses the lateinit
        // userViewModel that UserDetail sets.
        UserDetail()
        // Sign-in starts on every creation while code is still 0, so a successful result here only
        // prepares the Drive client.
        requestSignIn()
        backer = intent.getStringExtra("profBack")

        val backUpButton = findViewById<TextView>(R.id.backUp)
        backUpButton.setOnClickListener{
            if(googleDone == true){
                // already signed in to Drive
                val counter = findViewById<TextView>(R.id.counterGD)
                counter.setText("Removing old backup...")
                val textChange = findViewById<TextView>(R.id.loaderBUText)
                textChange.setText(getString(R.string.exportText))
                val warn = findViewById<TextView>(R.id.loaderBUWarn)
                warn.setText(getString(R.string.backupWarning))
                val loadBU = findViewById<ConstraintLayout>(R.id.loaderBU)
                loadBU.visibility = View.VISIBLE
                // before backing up delete old data
                GDDeleteFiles(loadBU,this@GoogleDrive,googleDriveService!!, counter).execute()
            }else{
                // Remembers the tap so that handleSignInResult starts the backup once sign-in
                // succeeds.
                code = 1
                requestSignIn()
            }
        }
        val restoreButton = findViewById<TextView>(R.id.addUp)
        restoreButton.setOnClickListener{
            if(googleDone == true){
                // already signed in to Drive
                val textChange = findViewById<TextView>(R.id.loaderBUText)
                textChange.setText(getString(R.string.restoreText))
                val warn = findViewById<TextView>(R.id.loaderBUWarn)
                warn.setText(getString(R.string.restoreWarning))
                val loadBU = findViewById<ConstraintLayout>(R.id.loaderBU)
                loadBU.visibility = View.VISIBLE
                // retrieveBU looks up the same loader and counter views and hands them to
                // GDDownloadFiles.
                retrieveBU()
                channel = 1
            }else{
                // Remembers the tap so that the restore runs after sign-in succeeds.
                code = 2
                requestSignIn()
            }
        }
    }
    /**
     * Creates userViewModel and observes allUserInfo for the life of this activity; each change
     * walks the list and reads userType.
     */
    private fun UserDetail() {
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        userViewModel.allUserInfo.observe(this, object : Observer<List<DataUser>> {
            override fun onChanged(dataUser: List<DataUser>?) {
                dataUser?.forEach {
                    it.userType
                }
            }
        })
    }
    /**
     * Checks only the first grant result and ignores requestCode. On a grant it creates the
     * app-specific Pictures/vb folder, the same one createDirectoryAndSaveFile writes to.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            val directory = File(applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
            if (!directory.exists()) {
                directory.mkdirs()
            }
        }
    }
    /**
     * Routes results by request code. A picked image becomes the profile picture, and both the
     * sign-in and open-document codes go to handleSignInResult. A cancelled result or null data
     * leaves the Drive client unset.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data!!.data != null) {
                val imageUri = data.data
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
                    // update our personal details
                    val randomString = UUID.randomUUID().toString()
                    val ext = ".webp"
                    val fileName = "$randomString$ext"
                    createDirectoryAndSaveFile(bitmap, fileName)
                    userViewModel.updateProfileImage(fileName)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // For this code the method only makes sure the app-specific Documents/data folder exists;
        // it does not check the result code.
        if(requestCode == 111){
            val directory = File(applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!, "data")
            if (!directory.exists()) {
                directory.mkdirs()
            }
        }else if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == RESULT_OK && data != null) {
            handleSignInResult(data)
        } else if (requestCode == REQUEST_CODE_OPEN_DOCUMENT && resultCode == RESULT_OK && data != null) {
            handleSignInResult(data)
        }
    }
    /**
     * Writes the bitmap as WEBP at quality 100 into the app-specific Pictures/vb folder and
     * creates the folder first. mkdirs also creates any missing parent folders.
     */
    private fun createDirectoryAndSaveFile(imageToSave: Bitmap, fileName: String) {
        val direct = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb") // this is the folder name that you assign
        if (!direct.exists()) {
            direct.mkdirs()
        } // if the folder is not there create one
        val file = File(direct, fileName)
        try {
            val fileOutStream = FileOutputStream(file)
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, fileOutStream)
            fileOutStream.flush()
            fileOutStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    /**
     * Needs googleDriveService to be set, since it is unwrapped with !!. It is reached only after
     * googleDone is true or from the sign-in success listener.
     */
    fun retrieveBU() {
        val loaderBU = findViewById<ConstraintLayout>(R.id.loaderBU)
        val counter = findViewById<TextView>(R.id.counterGD)
        // next we download files from google drive
        GDDownloadFiles(loaderBU,this@GoogleDrive,this@GoogleDrive, fileList, googleDriveService!!,counter).execute()
    }
    /**
     * Asks for the default sign-in plus email and the drive.appdata scope. The result comes back
     * to onActivityResult under REQUEST_CODE_SIGN_IN.
     */
    private fun requestSignIn() {
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
            .build()
        val client = GoogleSignIn.getClient(this, signInOptions)
        startActivityForResult(client.signInIntent, REQUEST_CODE_SIGN_IN)
    }
    /**
     * Works asynchronously: the listeners fire only after getSignedInAccountFromIntent completes.
     * googleDone stays false until then, so a tap in that gap starts another sign-in.
     */
    private fun handleSignInResult(result: Intent) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
            .addOnSuccessListener { googleAccount ->
                val credential = GoogleAccountCredential.usingOAuth2(
                    this, Collections.singleton("https://www.googleapis.com/auth/drive.appdata")
                )
                credential.selectedAccount = googleAccount.account
                // The credential's scope must be the same drive.appdata scope that requestSignIn
                // asks for: the backup lives in the appDataFolder space, which only that scope opens.
                // The "drive.rootUrl" system property points the client at another server (tests).
                googleDriveService = Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory(), credential)
                    .setApplicationName("Ryze & Shine")
                    .setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                    .build()
                // Set only after googleDriveService is built, so whenever googleDone is true the
                // client is non-null.
                googleDone = true
                // Code 1 runs the backup with a toast, without showing the loader or changing its
                // texts. Code 2 runs the restore like the restore button but leaves the warning
                // text as it was.
                if (code == 1){
                    Toast.makeText(this@GoogleDrive,"Backing up your data in the background...",Toast.LENGTH_LONG).show()
                    val loaderBU = findViewById<ConstraintLayout>(R.id.loaderBU)
                    val counter = findViewById<TextView>(R.id.counterGD)
                    // now we call the class to delete old files in our backup
                    GDDeleteFiles(loaderBU,this@GoogleDrive,googleDriveService!!,counter).execute()
                }else if(code == 2){
                    val textChange = findViewById<TextView>(R.id.loaderBUText)
                    textChange.setText(getString(R.string.restoreText))
                    val loadBU = findViewById<ConstraintLayout>(R.id.loaderBU)
                    loadBU.visibility = View.VISIBLE
                    retrieveBU()
                    channel = 1
                }
            }
            .addOnFailureListener {
                // sign-in failures are ignored
            }
    }
}
