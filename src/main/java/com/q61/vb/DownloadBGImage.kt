package com.q61.vb

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Environment
import android.widget.Toast
import com.q61.vb.Customize.Customize
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/**
 * Downloads the chosen background image off the main thread and stores it as the background, the
 * same way BackgroundFragment stores a picked image: earlier "BGRS" files in Pictures/vb are
 * removed, the new one is written as "BGRS" + UUID + ".webp" and its name becomes the profile
 * image.
 */
class DownloadBGImage(
    private val activity: Customize
) :
    AsyncTask<String, String, Bitmap?>() {
    override fun doInBackground(vararg params: String): Bitmap? {
        // Only params[0] is used. Executing with no arguments throws IndexOutOfBounds.
        val url: String = params[0]
        // Without a stream (see openImageStream) the image is skipped.
        val inputStream = openImageStream(url) ?: return null

        // decodeStream yields null if the response is not a decodable image.
        val myBitmap = BitmapFactory.decodeStream(inputStream)
        inputStream.close()
        return myBitmap
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        // A failed download, or bytes that are no image, leave result null, and the background
        // stays as it was.
        if (result == null) return
        val myDir = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        for (file in myDir.listFiles()!!) {
            if (file.name.contains("BGRS")) {
                file.delete()
            }
        }
        val fileName = "BGRS" + UUID.randomUUID().toString() + ".webp"
        try {
            val out = FileOutputStream(File(myDir, fileName))
            result.compress(Bitmap.CompressFormat.WEBP, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        UserViewModel(activity.application).updateProfileImage(fileName)
        Toast.makeText(activity, "Background image updated", Toast.LENGTH_SHORT).show()
    }
}
