/*
 * Clears the app's appDataFolder space on Google Drive and, once that succeeds, starts GDZipFiles
 * with the same loader, Drive service and counter. doInBackground only hands the Drive work to a
 * private single-thread executor and returns at once. Success and failure are reported through the
 * Task listeners, and onPostExecute does nothing.
 */
package com.q61.vb

import android.os.AsyncTask
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.tasks.Tasks
import com.google.api.services.drive.Drive
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class GDDeleteFiles(
    val loader: ConstraintLayout,
    val activity: GoogleDrive,
    private val mDriveService: Drive,
    val counter: TextView
) :
    AsyncTask<Void, Void, String>(){

    private val mExecutor: Executor = Executors.newSingleThreadExecutor()

    override fun doInBackground(vararg params: Void?): String? {

        Tasks.call(mExecutor, Callable<Unit> {
            // One list request is made, then each returned file is deleted by id in turn. An
            // exception from any of these calls fails the Task, so GDZipFiles is not started.
            val result = mDriveService.files().list().setSpaces("appDataFolder")
                .setFields("nextPageToken, files(id, name)")
                .execute()
            val files = result.getFiles()

            if (!result.files.isEmpty()) {
                for (file in files) {
                    mDriveService.files().delete(file.id).execute()
                }
            }
            return@Callable Unit
        }).addOnSuccessListener {
            GDZipFiles(activity, activity, loader, mDriveService, counter).execute()
        }.addOnFailureListener {
            // Drive could not be listed or cleared: no new backup is added beside the old one.
            loader.visibility = View.GONE
            Toast.makeText(activity, "Backup failed...", Toast.LENGTH_SHORT).show()
        }

        return ""
    }



    override fun onPostExecute(result: String) {

    }

}
