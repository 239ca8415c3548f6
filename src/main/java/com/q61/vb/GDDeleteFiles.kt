package com.q61.vb

import android.os.AsyncTask
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.tasks.Tasks
import com.google.api.services.drive.Drive
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Clears every file in the Drive appDataFolder space, then starts GDZipFiles.
 */
class GDDeleteFiles(
    val loader: ConstraintLayout,
    val activity: GoogleDrive,
    private val mDriveService: Drive,
    val counter: TextView
) :
    AsyncTask<Void, Void, String>(){

    private val mExecutor: Executor = Executors.newSingleThreadExecutor()

    override fun doInBackground(vararg params: Void?): String? {

        // The work runs on a single-thread executor, so doInBackground returns "" at once without
        // waiting for the deletes.
        Tasks.call(mExecutor, Callable<Unit> {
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
        }).addOnCompleteListener { task ->
            GDZipFiles(activity, activity, loader, mDriveService, counter).execute()
        }

        return ""
    }



    override fun onPostExecute(result: String) {

    }

}
