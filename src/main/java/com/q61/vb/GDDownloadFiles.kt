/*
 * Restores a backup from the app's Drive appDataFolder. database.xml and nnq.xml go into
 * shared_prefs, the two zip archives and other non-image files go into the databases directory,
 * and images go into a "vb" folder under external Pictures. The Drive work runs on a single-thread
 * executor while doInBackground returns at once. On success GDUnzipFiles is started to expand the
 * archives, and on failure the loader is hidden and a toast is shown. Progress text reaches
 * counter through runOnUiThread because the executor thread cannot touch views.
 */
package com.q61.vb

import android.content.Context
import android.os.AsyncTask
import android.os.Environment
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.tasks.Tasks
import com.google.api.services.drive.Drive
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class GDDownloadFiles(
    val loader: ConstraintLayout?,
    val context: Context,
    val activity: GoogleDrive,
    val filesList: MutableList<String>,
    private val mDriveService: Drive,
    val counter: TextView
) :
    AsyncTask<Void, Void, String>(){

    /**
     * Each instance has its own single-thread executor, so the listing and every download run in
     * order on one background thread.
     */
    private val mExecutor: Executor = Executors.newSingleThreadExecutor()
    override fun doInBackground(vararg params: Void?): String? {

        Tasks.call(mExecutor, Callable<Unit> {
            activity.runOnUiThread { counter.setText("Collecting all your dreams") }
            // The two preference files are overwritten in place in the app's shared_prefs
            // directory with the bytes downloaded from Drive.
            val root = context.applicationInfo.dataDir
            val sharedDir = File(root, "shared_prefs")
            val databaseXmlFile = File(sharedDir, "database.xml")
            val nnqXmlFile = File(sharedDir, "nnq.xml")
            // FileOutputStream cannot create missing parent directories, so the image folder must
            // exist first. If getExternalFilesDir returns null, the !! throws, the Task fails and
            // "Restore failed..." is shown.
            var imagesDir =
                File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
            if (!imagesDir.exists()) {
                // check storage directory existed or not
                // if not existed then create storage directory
                imagesDir.mkdirs()
            }
            var databaseOutputStream: OutputStream? = null
            var nnqOutputStream: OutputStream? = null
            var imagesOutputStream: OutputStream? = null
            var zipCompressedImages: OutputStream? = null
            var zipCompressedFiles: OutputStream? = null
            // This is a single request of up to 200 entries, and only these files are processed.
            // The id and name fields are all the routing and downloading below need.
            val result = mDriveService.files().list().setSpaces("appDataFolder")
                .setFields("nextPageToken, files(id, name)")
                .setPageSize(200).execute()
            val files = result.getFiles()
            // With no files only a toast is shown, and GDUnzipFiles still starts; the archives an
            // earlier backup or restore left in the databases directory are removed first, so
            // they are not extracted over the data on the phone.
            if (files.isEmpty()) {
                activity.runOnUiThread { Toast.makeText(context, "No backup found...", Toast.LENGTH_SHORT).show() }
                context.getDatabasePath("FilesZip.zip").delete()
                context.getDatabasePath("ImagesZip.zip").delete()
            } else {
                for (file in files) {
                    activity.runOnUiThread { counter.setText("Starting download") }
                    // Files are routed by exact name first, then by extension. For example,
                    // "photo1.webp" matches no exact name but contains ".webp", so it is written
                    // to vb/photo1.webp. "notes.db" matches nothing, so it is written to
                    // getDatabasePath("notes.db").
                    if (file.name == "database.xml") {
                        databaseOutputStream = FileOutputStream(databaseXmlFile)
                        mDriveService.files().get(file.id).executeMediaAndDownloadTo(databaseOutputStream)
                        databaseOutputStream.close()
                    } else if (file.name == "nnq.xml") {
                        nnqOutputStream = FileOutputStream(nnqXmlFile)
                        mDriveService.files().get(file.id).executeMediaAndDownloadTo(nnqOutputStream)
                        nnqOutputStream.close()
                    } else if (file.name == "ImagesZip.zip") {
                        // Both archives keep their Drive names in the databases directory, which
                        // are the exact paths GDUnzipFiles reads from.
                        zipCompressedImages = FileOutputStream(context.getDatabasePath(file.name))
                        mDriveService.files().get(file.id).executeMediaAndDownloadTo(zipCompressedImages)
                    } else if (file.name == "FilesZip.zip") {
                        zipCompressedFiles = FileOutputStream(context.getDatabasePath(file.name))
                        mDriveService.files().get(file.id).executeMediaAndDownloadTo(zipCompressedFiles)
                    } else {
                        // The extension test checks for a substring anywhere in the name, so a
                        // name like "a.png.bak" is also treated as an image.
                        if (!file.name.contains(".webp") && !file.name.contains(".jpg") && !file.name.contains(
                                ".png"
                            )
                        ) {
                            if (file.name.contains(".webp") && file.name.contains(".jpg") && file.name.contains(
                                    ".png"
                                ) && file.name.contains(".zip") && file.name == "database.xml" && file.name == "nnq.xml"
                            ) {
                                continue
                            }
                            // files without an image extension go to the databases directory
                            val otherOutputStream = FileOutputStream(context.getDatabasePath(file.name))
                            mDriveService.files().get(file.id).executeMediaAndDownloadTo(otherOutputStream)
                        } else {
                            imagesOutputStream = FileOutputStream(File(imagesDir, file.name))
                            mDriveService.files().get(file.id).executeMediaAndDownloadTo(imagesOutputStream)
                        }
                    }
                }
                imagesOutputStream?.close()
            }

            return@Callable Unit

        }).addOnSuccessListener {
            //Unzip Files
            GDUnzipFiles(context, activity, loader!!, mDriveService, counter).execute()

        }.addOnFailureListener {
            // A listing or download that failed (no network, a Drive error) is not unzipped.
            loader?.visibility = View.GONE
            Toast.makeText(context, "Restore failed...", Toast.LENGTH_SHORT).show()
        }

        // This empty string reaches onPostExecute before the Drive work has finished, so
        // completion is signalled only by the Task listeners.
        return ""
    }


    override fun onPostExecute(result: String) {

    }
}
