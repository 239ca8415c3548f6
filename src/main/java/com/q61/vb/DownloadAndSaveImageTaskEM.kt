package com.q61.vb

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads one image off the main thread and passes the bitmap, uid and ritualImage to
 * EditMotivation.downloader.
 */
class DownloadAndSaveImageTaskEM(
    private val context: EditMotivation,
    private val uid: String,
    private val ritualImage: String
) :
    AsyncTask<String, String, Bitmap?>() {
    @SuppressLint("CheckResult")
    override fun doInBackground(vararg params: String): Bitmap? {
        // Only params[0] is used. Executing with no arguments throws IndexOutOfBounds.
        val url: String = params[0]
        val requestOptions = RequestOptions()
            .override(100)
            .downsample(DownsampleStrategy.CENTER_INSIDE)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
        // An empty URL (a stock gallery closed without a pick), being offline or an HTTP error
        // status throws IOException, and the image is then skipped.
        val inputStream = try {
            val imageUrl = URL(url)
            val urlConnection = imageUrl.openConnection() as HttpURLConnection
            urlConnection.doInput = true
            urlConnection.connect()
            urlConnection.inputStream
        } catch (e: IOException) {
            return null
        }

        // Decode bitmap
        val temp = inputStream
        // decodeStream yields null if the response is not a decodable image.
        val myBitmap = BitmapFactory.decodeStream(temp)
        inputStream.close()
        return myBitmap
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        // A failed download, or bytes that are no image, leave result null, and nothing is saved.
        if (result == null) return
        // This runs on the main thread, and the original EditMotivation instance goes in as
        // context.
        EditMotivation()
            .downloader(result, context, uid, ritualImage)
    }
}
