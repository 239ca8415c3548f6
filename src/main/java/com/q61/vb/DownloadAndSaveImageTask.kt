package com.q61.vb

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.IOException
import java.io.InputStream
import java.net.URL

/**
 * Downloads one image on a background thread and passes the decoded bitmap to ViewGoal.downloader
 * for the given uid.
 */
class DownloadAndSaveImageTask(
    private val context: ViewGoal,
    private val uid: String
) :
    AsyncTask<String, String, Bitmap?>() {
    @SuppressLint("CheckResult")
    override fun doInBackground(vararg params: String): Bitmap? {
        // Only the first parameter is read. Calling execute with no URL throws IndexOutOfBounds.
        val url: String = params[0]
        val requestOptions = RequestOptions()
            .override(100)
            .downsample(DownsampleStrategy.CENTER_INSIDE)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
        // Without a stream (see openImageStream) the image is skipped.
        val inputStream = openImageStream(url) ?: return null

        // Decode bitmap
        // decodeStream returns null when the bytes are not a decodable image.
        val myBitmap = BitmapFactory.decodeStream(inputStream)
        inputStream.close()
        return myBitmap
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        // A failed download, or bytes that are no image, leave result null, and nothing is saved.
        if (result == null) return
        // This runs on the main thread, and the original ViewGoal goes in as context.
        ViewGoal()
            .downloader(result, context, uid)
    }
}

/**
 * Opens [url] for the image download tasks. An empty or malformed URL, being offline or an HTTP
 * error status throws IOException, and then there is no stream.
 */
fun openImageStream(url: String): InputStream? = try {
    val urlConnection = URL(url).openConnection()
    urlConnection.doInput = true
    urlConnection.connect()
    urlConnection.inputStream
} catch (e: IOException) {
    null
}
