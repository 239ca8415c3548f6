package com.q61.vb

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * Downloads one image off the main thread and passes the bitmap, uid and ritualImage to
 * AddMotivation.downloaderAM.
 */
class DownloadAndSaveImageTaskAM(
    private val context: AddMotivation,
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
        // Without a stream (see openImageStream) the image is skipped.
        val inputStream = openImageStream(url) ?: return null

        // Decode bitmap
        // decodeStream yields null if the response is not a decodable image.
        val myBitmap = BitmapFactory.decodeStream(inputStream)
        inputStream.close()
        return myBitmap
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        // A failed download, or bytes that are no image, leave result null, and nothing is saved.
        if (result == null) return
        // This runs on the main thread, and the original AddMotivation instance goes in as
        // context.
        AddMotivation()
            .downloaderAM(result, context, uid, ritualImage)
    }
}
