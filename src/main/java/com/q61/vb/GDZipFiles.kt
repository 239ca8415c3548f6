/*
 * Packs the app's local data into two zip archives in the databases directory and, once both are
 * written, starts GDUploadFiles to send them to Drive. One archive holds the SQLite database files
 * with their -shm and -wal companions; the other holds every regular file under the external
 * pictures "vb" folder. doInBackground schedules this on its own single-thread executor through
 * Tasks.call and returns right away, so the listeners decide what happens next. ZipManager holds
 * the two archive routines; each opens a FileOutputStream on its target, which overwrites the
 * archive left by an earlier backup.
 */
package com.q61.vb

import android.content.Context
import android.os.AsyncTask
import android.os.Environment
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.tasks.Tasks
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@Suppress("deprecation")
class GDZipFiles (
    val context: Context,
    val activity: GoogleDrive,
    val loader: ConstraintLayout,
    private val mDriveService: Drive,
    val counter: TextView
): AsyncTask<Void, Void, String>() {


    private val mExecutor: Executor = Executors.newSingleThreadExecutor()

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: Void?): String {

        // Zipping runs on this class's own single-thread executor, and the upload starts only from
        // the success listener, after both archives are written.
        Tasks.call(mExecutor, Callable<ZipEntry?> {

            // The work runs on the executor thread, so the label is changed through runOnUiThread.
            activity.runOnUiThread { counter.text = "Collecting your dreams..." }

                // Each SQLite database may have -shm and -wal files from write-ahead logging; the
                // -wal file can hold changes not yet copied into the main file, so it goes into
                // the archive too. zipFile skips any name that does not exist, so a database
                // without a -wal file adds no entry.
                val outputFiles = ArrayList<String>()
                outputFiles.add("userinfo")
                outputFiles.add("userinfo-shm")
                outputFiles.add("userinfo-wal")
                outputFiles.add("goalsdata")
                outputFiles.add("goalsdata-shm")
                outputFiles.add("goalsdata-wal")
                outputFiles.add("stepsdata")
                outputFiles.add("stepsdata-shm")
                outputFiles.add("stepsdata-wal")
                outputFiles.add("ritualsdata")
                outputFiles.add("ritualsdata-shm")
                outputFiles.add("ritualsdata-wal")
                outputFiles.add("motivationdata")
                outputFiles.add("motivationdata-shm")
                outputFiles.add("motivationdata-wal")
                outputFiles.add("gallerydata")
                outputFiles.add("gallerydata-shm")
                outputFiles.add("gallerydata-wal")
                outputFiles.add("userappdata")
                outputFiles.add("userappdata-shm")
                outputFiles.add("userappdata-wal")

                ZipManager.zipFile(outputFiles, "FilesZip.zip", activity)

                val inputFiles = ArrayList<String>()

                // The images live in <external pictures dir>/vb; the !! throws if
                // getExternalFilesDir returns null because shared storage is unavailable. A user
                // who has saved no picture yet has no vb folder: it is made, and the archive is
                // empty.
                val imagesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
                // The trailing "/" is part of the string later handed to Paths.get.
                val imagesPath = File(imagesDir, "vb").apply { mkdirs() }.path+"/"

                // Files.walk also descends into subfolders, and the filter keeps regular files
                // only.
                Files.walk(Paths.get(imagesPath))
                    .filter(Files::isRegularFile)
                    .forEach { inputFiles.add(it.fileName.toString()) }

                ZipManager.zipImages(inputFiles, "ImagesZip.zip", activity)

            })

            .addOnSuccessListener {
            // Tasks delivers the success listener on the main thread, which is where
            // AsyncTask.execute has to be called. The activity serves as both context and
            // activity.
            val upload = GDUploadFiles(activity, activity, loader, mDriveService, counter)
            upload.execute()
            }
            .addOnFailureListener {
                // Nothing is uploaded from archives that were not both written.
                loader.visibility = View.GONE
                Toast.makeText(activity, "Backup failed...", Toast.LENGTH_SHORT).show()
            }

        // The value is never used; the real outcome is reported by the listeners.
        return ""
    }

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(result: String) {
    }

    object ZipManager {

        /**
         * Bytes are copied through a buffer of this size, one chunk per read.
         */
        private const val BUFFER_SIZE = 6144

        /**
         * Looks up each name in the app's databases directory and stores every file that exists as
         * a flat entry named by its file name. The archive itself also lives in the databases
         * directory. use closes the stream even when a copy throws, which also writes the zip's
         * closing directory. The returned value is always null.
         */
        fun zipFile(files: ArrayList<String>, zipFile: String?, context: Context): ZipEntry? {
            val zipPath = context.getDatabasePath(zipFile)
            ZipOutputStream(BufferedOutputStream(FileOutputStream(zipPath))).use { zos ->
                val data = ByteArray(BUFFER_SIZE) // 6K buffer
                for (i in files) {
                    val outFilePath = context.getDatabasePath(i)
                    // FileContent here only hands back the same File; its MIME type plays no part
                    // in the archive.
                    val outFile = FileContent("text/csv", outFilePath).file
                    if (outFile.exists()) {
                        BufferedInputStream(FileInputStream(outFile), data.size).use { origin ->
                            val entry = ZipEntry(outFile.name)
                            // putNextEntry closes the entry before it, so no explicit closeEntry
                            // is needed between files.
                            zos.putNextEntry(entry)
                            var count: Int
                            // read returns up to 6144 bytes, or -1 at the end. A 10000-byte file
                            // copies as 6144, then 3856, then stops on -1.
                            while(origin.read(data, 0, data.size).also{ count = it} != -1) {
                                zos.write(data, 0, count)
                            }
                        }
                    }
                }
                return null
            }
        }

        fun zipImages(files: ArrayList<String>, zipFile: String?, context: Context): ZipEntry? {

            val imagesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
            // No mkdirs here: Files.walk throws NoSuchFileException if the folder is absent, and
            // the caller creates it first.
            val imagesPath = File(imagesDir, "vb").path+"/"

            val path = Paths.get(imagesPath)

            val zipPath = context.getDatabasePath(zipFile)
            // This stream is closed in the finally block rather than through use.
            val zos = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipPath)))
            val data = ByteArray(BUFFER_SIZE)
            try {
                val filesStream = Files.walk(path)

                filesStream.filter(Files::isRegularFile)

                    .forEach {

                        // The extension comes from the path and is lowercased before lookup;
                        // "photo.JPG" gives "jpg" and then "image/jpeg". The type only labels the
                        // FileContent and does not change the bytes written.
                        val extension = MimeTypeMap.getFileExtensionFromUrl(it.toAbsolutePath().toString())
                        val outFileType  = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))

                        val outFile = FileContent(outFileType, it.toFile()).file

                        if (outFile.exists()) {
                            BufferedInputStream(FileInputStream(it.toFile()), data.size).use { origin ->
                                val entry = ZipEntry(outFile.name)
                                zos.putNextEntry(entry)
                                var count: Int
                                while (origin.read(data, 0, data.size).also { count = it } != -1) {
                                    zos.write(data, 0, count)
                                }
                            }
                        }


                    }
            } finally {
                // Closing finishes the archive even when the walk throws, although an archive cut
                // short that way holds only the files copied so far.
                zos.close()
            }
            return null
        }
    }

}
