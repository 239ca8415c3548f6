/*
 * Renders a caption and a watermark onto a picture and returns the result as a new bitmap. Both
 * entry points make a mutable copy of the source image and rescale it to 1000 pixels wide, keeping
 * the aspect ratio. They size the font with getTextSize, draw the wrapped text through the Canvas
 * extension drawMultilineText, then stamp a scaled watermark centred near the bottom.
 * drawTextToBitmap reads its source from a "vb" folder under the app's external pictures
 * directory, while drawTextToURL takes an already decoded Bitmap. Built text layouts go into a
 * shared LRU cache keyed by the text and every layout argument.
 */
package com.q61.vb.Utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Environment
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log

import androidx.collection.LruCache
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.withTranslation

import com.q61.vb.R

import java.io.File

class Share {

    /**
     * Requires external storage to be available, because the !! on getExternalFilesDir throws
     * otherwise. The named file must also decode to a bitmap before its config is read.
     */
    fun drawTextToBitmap(context: Context, textSize: Int, text1: String, text2: String, image: String): Bitmap? {
        var bitmap: Bitmap? = null
        val configBitmap: Bitmap.Config
        var x = 0
        var y = 0f
        val externalFilesDir = File(context.getApplicationContext().
        getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
        val density = context.resources.displayMetrics.density
        val imgFile = externalFilesDir.getPath() + "/" + image
        val imagen = File(imgFile)
        val myBitmap = BitmapFactory.decodeFile(imagen.path)
        configBitmap = myBitmap.config
        // Copies with mutable set to true because Canvas needs a mutable bitmap, falling back to
        // ARGB_8888 when the source config is null. This matters when the source is already 1000
        // pixels wide, since the scaling step can then hand back the same bitmap.
        bitmap = myBitmap.copy(configBitmap ?: Bitmap.Config.ARGB_8888, true)
        val w = 1000
        // Keeps the aspect ratio, so a 2000×1500 source gives h = 1000 × 0.75 = 750.
        val h = (w * (bitmap.height.toFloat() / bitmap.width)).toInt()
        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false)

        val canvas = Canvas(bitmap)
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getColor(R.color.white)
            typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.raleway_semibold), Typeface.NORMAL)
            setShadowLayer(20f, 10f, 20f, context.getColor(R.color.colorShadow))
        }
        var bounds = Rect()
        // With textSize 15 on the 1000-pixel-wide bitmap, this sets the font to 1000 / 15 ≈ 66.7
        // px.
        paint.textSize = getTextSize(textSize, bitmap)
        paint.getTextBounds(text1, 0, text1.length, bounds)

        x = (bitmap.width - bounds.width()) / 2
        y = bitmap.height / 2f - bounds.height() - 10f

        // Wraps the text to 900 px (width minus 100) and shifts it to x = 50, so the block spans
        // 50 to 950. The y value is half the height minus one measured line height minus 10, for
        // example 375 − 50 − 10 = 315.
        canvas.drawMultilineText(text1, paint, (bitmap.width) - 100, 50f,
            y
        )
        var watermarkBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.watermarkb)
        val widthW = 320
        val heightW = 80
        // Forces the watermark to 320×80 whatever its native size. On the 1000-pixel-wide image
        // that gives px = 340, with its bottom edge 20 px above the image's bottom.
        watermarkBitmap = Bitmap.createScaledBitmap(watermarkBitmap, widthW, heightW, false)
        val px = (bitmap.width - watermarkBitmap.width) / 2
        val py = bitmap.height - watermarkBitmap.height - 20

        val paint2 = Paint(Paint.DITHER_FLAG)
        canvas.drawBitmap(watermarkBitmap, px.toFloat(), py.toFloat(), paint2)

        return bitmap
    }

    /**
     * The LRU holds at most 50 layouts, because sizeOf counts each entry as 1. Since create
     * returns null, a miss yields null instead of building a layout, and eviction triggers no
     * cleanup.
     */
    private object StaticLayoutCache {
        private const val MAX_SIZE = 50
        private val cache = object : LruCache<String, StaticLayout>(MAX_SIZE) {
            override fun sizeOf(key: String, value: StaticLayout): Int {
                return 1
            }

            override fun create(key: String): StaticLayout? {
                return null
            }

            override fun entryRemoved(
                evicted: Boolean,
                key: String,
                oldValue: StaticLayout,
                newValue: StaticLayout?
            ) {
            }
        }


        fun set(key: String, staticLayout: StaticLayout) {
            cache.put(key, staticLayout)
        }

        operator fun get(key: String): StaticLayout? {
            return cache.get(key)
        }
    }

    /**
     * Looks up a layout by a string built from all the arguments, builds and stores one on a miss,
     * then draws it with its top-left corner at (x, y).
     */
    fun Canvas.drawMultilineText(
        text: CharSequence,
        textPaint: TextPaint,
        width: Int,
        x: Float,
        y: Float,
        start: Int = 0,
        end: Int = text.length,
        alignment: Layout.Alignment = Layout.Alignment.ALIGN_CENTER,
        textDir: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR,
        spacingMult: Float = 1f,
        spacingAdd: Float = 0f,
        includePad: Boolean = true,
        ellipsizedWidth: Int = width,
        ellipsize: TextUtils.TruncateAt? = null,
        maxLines: Int = Int.MAX_VALUE,
        breakStrategy: Int = Layout.BREAK_STRATEGY_SIMPLE,
        hyphenationFrequency: Int = Layout.HYPHENATION_FREQUENCY_NONE,
        justificationMode: Int = Layout.JUSTIFICATION_MODE_NONE
    ) {
        // Cache key covers every layout parameter
        val key = text.toString() + "-" +
                start + "-" + end + "-" + textPaint.toString() + "-" + width + "-" +
                alignment + "-" + textDir + "-" + spacingMult + "-" + spacingAdd +
                "-" + includePad + "-" + ellipsizedWidth + "-" + ellipsize + "-" +
                maxLines + "-" + breakStrategy + "-" + hyphenationFrequency + "-" + justificationMode
        var staticLayout = StaticLayoutCache[key]
        if (staticLayout == null) {
            staticLayout = StaticLayout.Builder.obtain(text, start, end, textPaint, width)
                .run {
                    setAlignment(alignment)
                    setTextDirection(textDir)
                    // The builder takes the additive spacing first and the multiplier second,
                    // which is the reverse of this function's parameter order.
                    setLineSpacing(spacingAdd, spacingMult)
                    setIncludePad(includePad)
                    setEllipsizedWidth(ellipsizedWidth)
                    setEllipsize(ellipsize)
                    setMaxLines(maxLines)
                    setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED)
                    setHyphenationFrequency(hyphenationFrequency)
                    setJustificationMode(Layout.JUSTIFICATION_MODE_NONE)
                    build()
                }
            StaticLayoutCache.set(key, staticLayout)
        }
        // The !! cannot fail, because the miss branch always assigns a freshly built layout.
        staticLayout!!.draw(this, x, y)
    }

    // Font size derived from the bitmap width, scaled differently per size range
    fun getTextSize(textSize: Int, bitmap: Bitmap): Float{

        // On a 1000-pixel-wide bitmap, textSize 5 gives 100, 20 gives 50, 30 gives 66.7 and 50
        // gives 100. A textSize of 0 falls in the first branch and produces infinity from the
        // float division.
        return if (textSize <= 10){
            (bitmap.width.toFloat() / textSize) * 0.5f
        }else if (textSize <= 20){
            bitmap.width.toFloat() / textSize
        }else if (textSize >= 50){
            (bitmap.width.toFloat() / textSize)*5
        }else{
            (bitmap.width.toFloat() / textSize)*2
        }

    }

    /**
     * StaticLayout always draws from the canvas origin, so the canvas is translated for the draw
     * and then restored. This keeps later drawing on the same canvas unshifted.
     */
    private fun StaticLayout.draw(canvas: Canvas, x: Float, y: Float) {
        canvas.withTranslation(x, y) {
            draw(this)
        }
    }

    /**
     * Follows the same pipeline as drawTextToBitmap, but starts from a bitmap in memory and leaves
     * that input unchanged by working on a copy. Here y adds 10 instead of subtracting it, and the
     * watermark sits 30 px above the bottom.
     */
    fun drawTextToURL(context: Context, textSize: Int, text1: String, text2: String, image: Bitmap): Bitmap? {
        var bitmap: Bitmap? = null
        var configBitmap: Bitmap.Config
        var x = 0f
        var y = 0f
        configBitmap = image.config
        bitmap = image.copy(configBitmap ?: Bitmap.Config.ARGB_8888, true)
                val w = 1000
        val h = (w * (bitmap.height.toFloat() / bitmap.width)).toInt()
        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false)

        val canvas = Canvas(bitmap)

        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getColor(R.color.white)
            typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.raleway_semibold), Typeface.NORMAL)
            setShadowLayer(20f, 10f, 20f, context.getColor(R.color.colorShadow))
        }
        val density = context.resources.displayMetrics.density

        var bounds = Rect()
        paint.textSize = getTextSize(textSize, bitmap)
        paint.getTextBounds(text1, 0, text1.length, bounds)
        x = (bitmap.width - bounds.width()) / 2f
        y = (bitmap.height / 2f)-bounds.height()+10

        // Logs the measured text width, the bitmap width and the computed position, so placement
        // can be checked in logcat.
        Log.i("MainCheckBounds", bounds.width().toString())
        Log.i("MainCheckBitmap", bitmap.width.toString())
        Log.i("MainCheckX", x.toString())
        Log.i("MainCheckY", y.toString())
        canvas.drawMultilineText(text1, paint, (bitmap.width) - 100, 50f,
            y
        )
        var watermarkBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.watermarkb)
        val widthW = 320
        val heightW = 80
        watermarkBitmap = Bitmap.createScaledBitmap(watermarkBitmap, widthW, heightW, false)
        val px =  (bitmap.width-watermarkBitmap.width)/2
        val py = bitmap.height-watermarkBitmap.height-30
        val paint2 = Paint(Paint.DITHER_FLAG)
        canvas.drawBitmap(watermarkBitmap, px.toFloat(), py.toFloat(), paint2)

        return bitmap
    }
}
