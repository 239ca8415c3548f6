/*
 * Expands the archives that the restore download left in the databases directory, then opens
 * VisionBoard. FilesZip.zip is unpacked back into the databases directory, and ImagesZip.zip is
 * unpacked into the "vb" folder under external Pictures. Both steps run one after the other on a
 * single-thread executor, and doInBackground returns at once. Each entry's target path must pass
 * isInsideDir before extractFile writes it. An IOException in either archive is printed and ends
 * only that archive's loop.
 */
package com.q61.vb

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Environment
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.tasks.Tasks
import com.google.api.services.drive.Drive
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Paths
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class GDUnzipFiles(
    val context: Context,
    val activity: GoogleDrive,
    val loader: ConstraintLayout,
    private val mDriveService: Drive,
    val counter: TextView
) :
    AsyncTask<Void, Void, String>(){
    private val mExecutor: Executor = Executors.newSingleThreadExecutor()

    override fun doInBackground(vararg params: Void?): String? {
        Tasks.call(mExecutor, Callable<Unit> {
            activity.runOnUiThread { counter.setText("A few more mins..") }
            // Files database
            val filesZip = context.getDatabasePath("FilesZip.zip").path
            val imagesZip = context.getDatabasePath("ImagesZip.zip").path
            // When no backup was found, the download step deletes both archives. FileInputStream
            // then throws FileNotFoundException, which is caught and printed, nothing is
            // extracted, and the Task still succeeds.
            unzip(filesZip)
            // Paths.get drops the trailing slash, which leaves a plain directory path that
            // unZipImages joins to each entry name with File.separator.
            val outputDir = Paths.get(
                File(
                    activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!,
                    "vb"
                ).path +"/"
            ).toAbsolutePath().toString()
            unZipImages(imagesZip, outputDir)
            return@Callable Unit

        }).addOnCompleteListener { task ->
            val vb = Intent(context, VisionBoard::class.java)
            // A complete listener runs after success and failure alike, so VisionBoard opens even
            // when the callable threw something other than a caught IOException.
            context.startActivity(vb)

        }.addOnFailureListener {
        }

        return ""
    }




    private fun unZipImages(zipFilePath: String, resourcesPath: String) {
        activity.runOnUiThread { counter.setText("Almost there!") }
        try {
            val zipInputStream = ZipInputStream(
                FileInputStream(zipFilePath)
            )
            var zipEntry: ZipEntry? = zipInputStream.nextEntry
            while (zipEntry != null) {
                val imageName = zipEntry.name
                val imageFile = File(resourcesPath)
                if (!imageFile.exists()) {
                    imageFile.mkdir()
                }
                val imagePath = resourcesPath + File.separator + zipEntry.name
                if (isInsideDir(resourcesPath, imagePath)) {
                    extractFile(zipInputStream, imagePath)
                }
                zipInputStream.closeEntry()
                zipEntry = zipInputStream.nextEntry
            }
            zipInputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }



    @Throws(IOException::class)
    fun unzip(zipFilePath: String) {
        try {
            val zipInputStream = ZipInputStream(
                FileInputStream(zipFilePath)
            )
            var zipEntry: ZipEntry? = zipInputStream.nextEntry
            while (zipEntry != null) {
                val entryName = zipEntry.name
                // The parent of getDatabasePath(name) is the databases directory, which is created
                // if absent. Each entry is written there under its own name.
                val parentPath =
                    context.getDatabasePath(entryName).parent!!
                val databaseDir = File(parentPath)
                if (!databaseDir.exists()) {
                    databaseDir.mkdir()
                }
                val entryPath = parentPath + File.separator + zipEntry.name
                if (isInsideDir(parentPath, entryPath)) {
                    extractFile(zipInputStream, entryPath)
                }
                zipInputStream.closeEntry()
                zipEntry = zipInputStream.nextEntry
            }
            zipInputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    private fun isInsideDir(baseDir: String, filePath: String): Boolean {
        val base = File(baseDir).canonicalPath
        val target = File(filePath).canonicalPath
        // Both paths are canonicalised before comparing, so ".." segments are resolved. For
        // example, with base /d/databases, the entry "../shared_prefs/x.xml" resolves to
        // /d/shared_prefs/x.xml and is skipped, while "a.db" passes. Appending the separator stops
        // /d/databases2 from matching.
        return target.startsWith(base + File.separator)
    }

    @Throws(IOException::class)
    private fun extractFile(zipIn: ZipInputStream, filePath: String) {
        val bos = BufferedOutputStream(
            FileOutputStream(filePath)
        )
        // Copies the current entry in 8 KB chunks. read returns -1 at the end of that entry, not
        // the end of the whole archive.
        val bytesIn = ByteArray(8192)
        var read = 0
        while (zipIn.read(bytesIn).also { read = it } != -1) {
            bos.write(bytesIn, 0, read)
        }
        bos.close()
    }


    override fun onPostExecute(result: String) {
    }
}
