package com.q61.vb

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads one image off the main thread and passes the bitmap, uid and ritualImage to
 * StartGuide.achImageDownloader.
 */
class DownloadAndSaveImageTaskMA(
    private val context: StartGuide,
    private val uid: String,
    private val ritualImage: String
) :
    AsyncTask<String, String, Bitmap?>() {
    override fun doInBackground(vararg params: String): Bitmap? {
        // Only params[0] is used. Executing with no arguments throws IndexOutOfBounds.
        val url: String = params[0]
        // An empty or malformed URL, being offline or an HTTP error status throws IOException,
        // and the image is then skipped.
        val inputStream = try {
            val imageUrl = URL(url)
            val urlConnection = imageUrl.openConnection() as HttpURLConnection
            urlConnection.doInput = true
            urlConnection.connect()
            urlConnection.inputStream
        } catch (e: IOException) {
            return null
        }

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
        context.achImageDownloader(result, context, uid, ritualImage)
    }
}
