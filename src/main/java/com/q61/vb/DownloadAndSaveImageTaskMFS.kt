package com.q61.vb

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import java.io.File
import java.net.URL

/**
 * Downloads one image off the main thread and passes the bitmap, uid and folder to
 * DialogueMotivationView.motDownloader. motivationImage is kept only as the URL it came from.
 */
class DownloadAndSaveImageTaskMFS(
    private val context: DialogueMotivationView,
    private val uid: String,
    private val motivationImage: String,
    private val folder: File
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
        // A failed download, or bytes that are no image, leave result null, and nothing is saved.
        if (result == null) return
        // This runs on the main thread. The caller given at construction both receives the call
        // and goes in as context.
        context.motDownloader(result, uid, context, folder)
    }
}
