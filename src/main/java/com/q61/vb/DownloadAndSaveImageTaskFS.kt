package com.q61.vb

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads one image off the main thread and passes the bitmap, uid and ritualImage to
 * RitualFSAdapter.downloader.
 */
class DownloadAndSaveImageTaskFS(
    private val context: RitualFSAdapter,
    private val uid: String,
    private val ritualImage: String
) :
    AsyncTask<String, String, Bitmap>() {
    @SuppressLint("CheckResult")
    override fun doInBackground(vararg params: String): Bitmap {
        // Only params[0] is used. Executing with no arguments throws IndexOutOfBounds.
        val url: String = params[0]
        val requestOptions = RequestOptions()
            .override(100)
            .downsample(DownsampleStrategy.CENTER_INSIDE)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
        val imageUrl = URL(url)
        val urlConnection = imageUrl.openConnection()
        urlConnection.doInput = true
        // Connection or HTTP failures throw IOException on the background thread.
        urlConnection.connect()
        val inputStream = urlConnection.inputStream

        // Decode bitmap
        val temp = inputStream
        // decodeStream yields null if the response is not a decodable image.
        val myBitmap = BitmapFactory.decodeStream(temp)
        inputStream.close()
        return myBitmap
    }

    override fun onPostExecute(result: Bitmap) {
        super.onPostExecute(result)
        // This runs on the main thread. The adapter given at construction both receives the call
        // and goes in as context.
        context.downloader(result, context, uid, ritualImage)
    }
}
