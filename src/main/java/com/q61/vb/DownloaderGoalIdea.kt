package com.q61.vb

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Downloads one goal-idea image off the main thread and passes the bitmap with the other
 * arguments to ViewGoalIdea.saveGoalIdeaImage. type says whether the image belongs to the goal
 * (0), the gallery (1) or a step (2); add and all count gallery images so the last one hides the
 * loader.
 */
@SuppressLint("StaticFieldLeak")
class DownloaderGoalIdea(
    private val context: Context,
    private val uid: String,
    private val imageUrl: String,
    private val type: Int,
    private val loader: ConstraintLayout,
    private val add: Int,
    private val all: Int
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
        // A failed download, or bytes that are no image, leave result null: nothing is saved, and
        // the last gallery image still hides the loader, as saveGoalIdeaImage does.
        if (result == null) {
            if (type == 1 && add == all) ViewGoalIdea().uploadComplete(loader, context)
            return
        }
        // This runs on the main thread. saveGoalIdeaImage uses only the context given here.
        ViewGoalIdea()
            .saveGoalIdeaImage(result, context, uid, imageUrl, type, loader, add, all)
    }
}
