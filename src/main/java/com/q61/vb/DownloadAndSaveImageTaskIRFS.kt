package com.q61.vb

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads one image off the main thread and passes the bitmap, uid and ritualImage to
 * IntroRitualFSAdapter.downloader.
 */
class DownloadAndSaveImageTaskIRFS(
    private val context: IntroRitualFSAdapter,
    private val uid: String,
    private val ritualImage: String
) :
    AsyncTask<String, String, Bitmap>() {
    override fun doInBackground(vararg params: String): Bitmap {
        // Only params[0] is used. Executing with no arguments throws IndexOutOfBounds.
        val url: String = params[0]
        val imageUrl = URL(url)
        val urlConnection = imageUrl.openConnection() as HttpURLConnection
        urlConnection.doInput = true
        // Connection or HTTP failures throw IOException on the background thread.
        urlConnection.connect()
        val inputStream = urlConnection.inputStream

        // decodeStream yields null if the response is not a decodable image.
        val myBitmap = BitmapFactory.decodeStream(inputStream)
        inputStream.close()
        return myBitmap
    }

    override fun onPostExecute(result: Bitmap) {
        super.onPostExecute(result)
        // This runs on the main thread. The caller given at construction both receives the call
        // and goes in as context.
        context.downloader(result, context, uid, ritualImage)
    }
}
