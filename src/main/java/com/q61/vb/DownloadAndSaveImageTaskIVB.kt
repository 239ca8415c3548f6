package com.q61.vb

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.q61.vb.Intro.IntroVisionBoard

/**
 * Downloads one image off the main thread and passes the bitmap, uid and ritualImage to
 * IntroVisionBoard.saveGoalImage.
 */
class DownloadAndSaveImageTaskIVB(
    private val context: IntroVisionBoard,
    private val uid: String,
    private val ritualImage: String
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
        context.saveGoalImage(result, context, uid, ritualImage)
    }
}
