/*
 * Downloads an image from mUrl off the main thread and then shares it. On the main thread, name is
 * drawn onto the picture with Share and the result is stored in the shared image store. A chooser
 * then opens with a text message and the stored image's URI. The URL comes from the constructor,
 * not from the arguments passed to execute.
 */
package com.q61.vb

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.provider.MediaStore
import com.q61.vb.Utils.Share
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class LoadBitmap(private val mUrl: String, val context: Context, val name: String) : AsyncTask<String?, Void?, Bitmap?>() {

    /**
     * Returns null when connecting or reading throws an IOException, which includes a malformed
     * URL. It also returns null when the stream does not decode as an image.
     */
    override fun doInBackground(vararg params: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val url = URL(mUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            bitmap = BitmapFactory.decodeStream(input)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        // Nothing to share when the download failed
        if (result == null) return
        val share = Share()
        // The text and its length are passed together, with an empty string as the fourth
        // argument.
        val bitmap = share.drawTextToURL(context, name.length, name, "", result)
        val bytes = ByteArrayOutputStream()
        // The result of drawTextToURL is asserted non-null here, so a null return throws before
        // anything is stored.
        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        // Writes the bitmap into the shared image store and returns its content URI as a string,
        // which is attached as the stream; when the store takes no copy there is nothing to share.
        val path = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "MotivationImage", null) ?: return
        val uri = Uri.parse(path)
        val msg = "Sharing the Love! \n\n\n" + name + " \n\nRyze & Shine is an inspiring Vision board, life planner & motivation tool. \nCheck it out now: https://play.google.com/store/apps/details?id=com.q61.vb"
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/html"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Motivation")
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        // The chooser wraps the send intent so the user picks the target app each time.
        context.startActivity(Intent.createChooser(shareIntent, "Get Motivated"))
    }

}
