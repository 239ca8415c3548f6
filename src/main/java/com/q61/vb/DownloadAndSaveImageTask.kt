package com.q61.vb

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import java.net.URL

/**
 * Downloads one image on a background thread and passes the decoded bitmap to ViewGoal.downloader
 * for the given uid.
 */
class DownloadAndSaveImageTask(
    private val context: ViewGoal,
    private val uid: String
) :
    AsyncTask<String, String, Bitmap>() {
    @SuppressLint("CheckResult")
    override fun doInBackground(vararg params: String): Bitmap {
        // Only the first parameter is read. Calling execute with no URL throws IndexOutOfBounds.
        val url: String = params[0]
        val requestOptions = RequestOptions()
            .override(100)
            .downsample(DownsampleStrategy.CENTER_INSIDE)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
        val imageUrl = URL(url)
        val urlConnection = imageUrl.openConnection()
        urlConnection.doInput = true
        // A network failure throws IOException here, on the background thread.
        urlConnection.connect()
        val inputStream = urlConnection.inputStream

        // Decode bitmap
        val temp = inputStream
        // decodeStream returns null when the bytes are not a decodable image.
        val myBitmap = BitmapFactory.decodeStream(temp)
        inputStream.close()
        return myBitmap
    }

    override fun onPostExecute(result: Bitmap) {
        super.onPostExecute(result)
        // This runs on the main thread, and the original ViewGoal goes in as context.
        ViewGoal()
            .downloader(result, context, uid)
    }
}
