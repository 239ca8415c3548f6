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

    private val mExecutor: Executor = Executors.newSingleThreadExecutor()

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg p0: Void?): String {
        // The Callable runs on this class's own single-thread executor, so doInBackground returns
        // "" at once without waiting for the four uploads, which run one after another in the
        // order written.
        Tasks.call(mExecutor, Callable<File> {
            // Create data object to upload

            activity.runOnUiThread { counter.text = "Almost there..." }

            // "appDataFolder" is the Drive app data space, which the user's file list does not
            // show and only this app can read.
            val parID: List<String> = Collections.singletonList("appDataFolder")
            val metadata = com.google.api.services.drive.model.File()
                .setParents(parID)
                .setMimeType("text/csv")
                .setName("database.xml")

            val path1 = context.applicationInfo.dataDir
            val prefsPath = java.io.File(java.io.File(path1, "shared_prefs"), "database.xml")
            val fileContent = FileContent("text/csv", prefsPath)
            // Each create call adds a new Drive file; a file already stored under the same name is
            // not replaced.
            mDriveService.files().create(metadata, fileContent).execute()


            val metadata1 = com.google.api.services.drive.model.File()
                .setParents(parID)
                .setMimeType("text/csv")
                .setName("nnq.xml")
            val path2 = context.applicationInfo.dataDir
            val prefsPath2 = java.io.File(java.io.File(path2, "shared_prefs"), "nnq.xml")
            val nnqContent = FileContent("text/csv", prefsPath2)
            mDriveService.files().create(metadata1, nnqContent).execute()

             val metadata3 = com.google.api.services.drive.model.File()
                .setParents(parID)
                .setMimeType("application/zip")
                .setName("FilesZip.zip")
            val fileName3 = "FilesZip.zip"
            // Both archives are read from the database directory, where GDZipFiles writes them
            // before starting this task.
            val file3 = context.getDatabasePath(fileName3)
            val fileContent3 = FileContent("application/zip", file3)
            mDriveService.files().create(metadata3, fileContent3).execute()

            val metadata4 = com.google.api.services.drive.model.File()
                .setParents(parID)
                .setMimeType("application/zip")
                .setName("ImagesZip.zip")
            val fileName4 = "ImagesZip.zip"
            val file4 = context.getDatabasePath(fileName4)
            val fileContent4 = FileContent("application/zip", file4)
            mDriveService.files().create(metadata4, fileContent4).execute()
        })
            .addOnSuccessListener {
                loader.visibility = View.GONE
                Toast.makeText(context, context.getString(R.string.backupC), Toast.LENGTH_SHORT)
                    .show()
                val intent = Intent(context, VisionBoard::class.java)
                context.startActivity(intent)
            }
            .addOnFailureListener {
                // A failed upload (no network, a missing file) says so, and the screen stays.
                loader.visibility = View.GONE
                Toast.makeText(context, "Backup failed...", Toast.LENGTH_SHORT).show()
            }

        return ""
    }

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(result: String) { }
}
