/*
 * Uploads four backup files to the app's hidden Drive folder, then opens VisionBoard once all four
 * are stored. The uploads are two SharedPreferences XML files and the two archives that GDZipFiles
 * writes to the databases directory. doInBackground only hands the work to its own single-thread
 * executor through Tasks.call and returns at once, so the four blocking create calls run in order
 * on that thread. The success and failure listeners, registered without an executor, run on the
 * main thread and are the only place the loader is hidden.
 */
package com.q61.vb

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.tasks.Tasks
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File

import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class GDUploadFiles(
    val context: Context,
    val activity: GoogleDrive,
    val loader: ConstraintLayout,
    private val mDriveService: Drive,
    val counter: TextView
) : AsyncTask<Void, Void, String>() {

    /**
     * One worker thread per instance keeps the four uploads strictly sequential and off the main
     * thread.
     */
    private val mExecutor: Executor = Executors.newSingleThreadExecutor()

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg p0: Void?): String {
        // Tasks.call does not block, so doInBackground returns and onPostExecute runs before any
        // upload has finished.
        Tasks.call(mExecutor, Callable<File> {
            // Create data object to upload

            activity.runOnUiThread { counter.text = "Almost there..." }

            // Drive's "appDataFolder" parent stores the files in the app-specific area, which the
            // user does not see in their Drive file list.
            val parID: List<String> = Collections.singletonList("appDataFolder")
            val metadata = com.google.api.services.drive.model.File()
                .setParents(parID)
                .setMimeType("text/csv")
                .setName("database.xml")

            // SharedPreferences keeps each named preference set as <name>.xml under shared_prefs
            // in the app's data directory.
            val dataDir = context.applicationInfo.dataDir
            val prefsPath = java.io.File(java.io.File(dataDir, "shared_prefs"), "database.xml")
            val fileContent = FileContent("text/csv", prefsPath)
            // execute() blocks until the upload ends and throws on an HTTP or I/O error; that
            // fails the Task, skips the remaining uploads and runs the failure listener. Each call
            // creates a new Drive file, so repeated backups add more files with the same name.
            mDriveService.files().create(metadata, fileContent).execute()


            val nnqMetadata = com.google.api.services.drive.model.File()
                .setParents(parID)
                .setMimeType("text/csv")
                .setName("nnq.xml")
            val nnqPrefsPath = java.io.File(java.io.File(dataDir, "shared_prefs"), "nnq.xml")
            val nnqContent = FileContent("text/csv", nnqPrefsPath)
            mDriveService.files().create(nnqMetadata, nnqContent).execute()

             val filesZipMetadata = com.google.api.services.drive.model.File()
                .setParents(parID)
                .setMimeType("application/zip")
                .setName("FilesZip.zip")
            // The archive is read from the databases directory, where GDZipFiles.ZipManager writes
            // it just before this task starts.
            val filesZip = context.getDatabasePath("FilesZip.zip")
            val filesZipContent = FileContent("application/zip", filesZip)
            mDriveService.files().create(filesZipMetadata, filesZipContent).execute()

            val imagesZipMetadata = com.google.api.services.drive.model.File()
                .setParents(parID)
                .setMimeType("application/zip")
                .setName("ImagesZip.zip")
            val imagesZip = context.getDatabasePath("ImagesZip.zip")
            val imagesZipContent = FileContent("application/zip", imagesZip)
            mDriveService.files().create(imagesZipMetadata, imagesZipContent).execute()
        })
            .addOnSuccessListener {
                loader.visibility = View.GONE
                Toast.makeText(context, context.getString(R.string.backupC), Toast.LENGTH_SHORT)
                    .show()
                // Only the success path leaves for VisionBoard; the failure path keeps the current
                // screen.
                val intent = Intent(context, VisionBoard::class.java)
                context.startActivity(intent)
            }
            .addOnFailureListener {
                // A failed upload (no network, a missing file) says so, and the screen stays.
                loader.visibility = View.GONE
                Toast.makeText(context, "Backup failed...", Toast.LENGTH_SHORT).show()
            }

        // The result string is not read; onPostExecute ignores it.
        return ""
    }

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(result: String) { }
}
