/*
 * Helpers for the app's screens: they map category names to drawable IDs, turn "HH:MM" times into
 * 12-hour text, build theme, layout and color lists from resources named by a pattern, tint views,
 * stream music tracks, start an in-app review, and straighten photos using their EXIF data. The
 * methods share no state. Each one works only on its arguments and the Context passed in, so they
 * can be called in any order. Lookups by name go through Resources.getIdentifier, which returns 0
 * instead of failing when a name has no resource. Category matching compares against localized
 * string resources, so callers must pass text taken from those same resources.
 */
package com.q61.vb

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.exifinterface.media.ExifInterface

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task
import com.q61.vb.Layouts.ModelLayout

import java.io.IOException

/**
 * Takes no constructor arguments and keeps no state that its methods read, so callers can create
 * an instance and call any method on its own.
 */
class Defaults {


    /*Sets the image depending on the category*/
    fun setImageByCategory(context: Context, cat: String?, img: ImageView?){
        // Each check runs independently against the localized category name. A cat that matches
        // nothing, including null, leaves the ImageView unchanged. img is only dereferenced on a
        // match, so a null img throws only when cat matches.
        if (cat == context.getString(R.string.Travel))
            img!!.setImageResource(R.drawable.cat_travel)
        if (cat == context.getString(R.string.Shopping))
            img!!.setImageResource(R.drawable.cat_shopping)
        if (cat == context.getString(R.string.Selfcare))
            img!!.setImageResource(R.drawable.cat_self)
        if (cat == context.getString(R.string.Health))
            img!!.setImageResource(R.drawable.cat_health)
        if (cat == context.getString(R.string.Fitness))
            img!!.setImageResource(R.drawable.cat_fitness)
        if (cat == context.getString(R.string.LifeGoals))
            img!!.setImageResource(R.drawable.cat_life)
        if (cat == context.getString(R.string.Epic))
            img!!.setImageResource(R.drawable.cat_epic)
        if (cat == context.getString(R.string.Business))
            img!!.setImageResource(R.drawable.cat_business)
        if (cat == context.getString(R.string.Career))
            img!!.setImageResource(R.drawable.cat_career)
        if (cat == context.getString(R.string.Money))
            img!!.setImageResource(R.drawable.cat_money)
        if (cat == context.getString(R.string.Hobbies))
            img!!.setImageResource(R.drawable.cat_hobbies)
        if (cat == context.getString(R.string.Enrichment))
            img!!.setImageResource(R.drawable.cat_enrichment)
        if (cat == context.getString(R.string.Relationships))
            img!!.setImageResource(R.drawable.cat_rel)
        if (cat == context.getString(R.string.Relationships))
            img!!.setImageResource(R.drawable.cat_rel)
        if (cat == context.getString(R.string.General))
            img!!.setImageResource(R.drawable.generalcata)
        // "Intro" is compared as a literal rather than a string resource, so it matches the same
        // text in every locale.
        if (cat == "Intro")
            img!!.setImageResource(R.drawable.tester)
    }

    /*Same as above but returns the item*/
    fun getImageByCategory(context: Context, cat: String?) : Int{
        // Travel returns at once. Every other match falls through the remaining checks, so if two
        // resources held the same text, the later assignment would win.
        if (cat == context.getString(R.string.Travel))
            return R.drawable.cat_travel
        // Default result for any cat that matches no check, including null. Callers always get a
        // usable drawable ID.
        var output: Int = R.drawable.notritbig
        if (cat == context.getString(R.string.Shopping))
            output = R.drawable.cat_shopping
        if (cat == context.getString(R.string.Selfcare))
            output =  R.drawable.cat_self
        if (cat == context.getString(R.string.Health))
            output = R.drawable.cat_health
        if (cat == context.getString(R.string.Fitness))
            output = R.drawable.cat_fitness
        if (cat == context.getString(R.string.LifeGoals))
            output = R.drawable.cat_life
        if (cat == context.getString(R.string.Epic))
            output = R.drawable.cat_epic
        if (cat == context.getString(R.string.Business))
            output = R.drawable.cat_business
        if (cat == context.getString(R.string.Career))
            output = R.drawable.cat_career
        if (cat == context.getString(R.string.Money))
            output = R.drawable.cat_money
        if (cat == context.getString(R.string.Hobbies))
            output = R.drawable.cat_hobbies
        if (cat == context.getString(R.string.Enrichment))
            output = R.drawable.cat_enrichment
        if (cat == context.getString(R.string.Relationships))
            output = R.drawable.cat_rel
        if (cat == context.getString(R.string.Relationships))
            output = R.drawable.cat_rel
        if (cat == context.getString(R.string.General))
            output = R.drawable.generalcata
        if (cat == "Intro")
            output = R.drawable.tester

        return output
    }

    /*Sets the image depending on the category*/
    fun setMotImageByCategory(context: Context, cat: String?, img: ImageView?){
        // Uses the same pattern as setImageByCategory for the motivation-idea keys. The general
        // key shares the generalcata image with the General category. An unmatched or null cat
        // leaves the image untouched.
        if (cat == context.getString(R.string.motIdeas))
            img!!.setImageResource(R.drawable.generalcata)

        if (cat == context.getString(R.string.motIdeasCareer))
            img!!.setImageResource(R.drawable.catmot_hustle)
        if (cat == context.getString(R.string.motIdeasFamily))
            img!!.setImageResource(R.drawable.catmot_family)
        if (cat == context.getString(R.string.motIdeasGV))
            img!!.setImageResource(R.drawable.catmot_gv)
        if (cat == context.getString(R.string.motIdeasLife))
            img!!.setImageResource(R.drawable.catmot_life)
        if (cat == context.getString(R.string.motIdeasMoney))
            img!!.setImageResource(R.drawable.catmot_money)
        if (cat == context.getString(R.string.motIdeasSC))
            img!!.setImageResource(R.drawable.tester)
    }

    fun setProfilePic(img: ImageView?){
        // Always sets the same profile drawable, whatever the view showed before. A null img
        // throws here.
        img!!.setImageResource(R.drawable.profileb)
    }
    /**
     * Expects at least five characters laid out as "HH:MM": hour digits at indexes 0–1 and minute
     * digits at 3–4. Index 2 is skipped, so any separator works. Non-digit hours throw
     * NumberFormatException, and shorter input throws an index error. Minutes are copied as-is and
     * never parsed.
     */
    fun setTime(time: String) : String{
        var output = ""
        val hour: String = time[0].toString() + time[1].toString()
        val minute: String = time[3].toString() + time[4].toString()
        // Hours 12 and above become pm. For example, "13:05" gives 13 - 12 = 1, so the result is
        // "1:05 pm". The hour is not range-checked, so values above 23 also pass through this
        // subtraction.
        if (Integer.parseInt(hour) > 12 || Integer.parseInt(hour) == 12){
            var fixedTime = Integer.parseInt(hour) - 12
            // Noon: "12:30" gives 12 - 12 = 0, which is reset to 12, so the result is "12:30 pm"
            // and not "0:30 pm".
            if (fixedTime == 0) fixedTime = 12
            output  = "$fixedTime:$minute pm"
        }else{
            // Hours 10 and 11 already have two digits and are used as typed, for example "10:15
            // am".
            if (Integer.parseInt(hour) > 9){
                output = "$hour:$minute am"
            }else if (Integer.parseInt(hour) == 0){
                // Midnight: "00:20" becomes "12:20 am", the 12-hour form of hour zero.
                output = "12:$minute am"
            }else{
                // Hours 1–9 take only the second character, which drops the leading zero: "07:45"
                // becomes "7:45 am".
                output = "${time[1]}:$minute am"
            }
        }

        return output
    }



    var mediaPlayer: MediaPlayer? = null

    //Get Theme
    fun getThemes(context: Context, cat: Int) : ArrayList<ModelTheme> {
        val array: ArrayList<ModelTheme> = ArrayList()

        //To GET THE COLORS THE STRING WILL BE: t(1 - whatever)(background, imagecolor, textcolor, button, cardhighlight)
        for (i in 1..99){
            // Theme i's colors follow the pattern "t" + i + a letter a–e, for example theme 7 uses
            // t7a through t7e. Its display name follows "theme" + i.
            val backgroundColor: String = "t${i}a"
            val imageColor: String = "t${i}b"
            val textColor: String = "t${i}c"
            val buttonColor: String = "t${i}d"
            val cardHighlightColor: String = "t${i}e"
            val name: String = "theme${i}"



            // Each category block has two number sets. Members of the first set get 0 in the
            // seventh constructor argument and members of the second set get 1. Category 2
            // reverses this. A number in neither set adds nothing.
            if (cat == 0){
                if (i == 3 || i == 5 || i == 7 || i == 8 || i == 10 || i == 13 || i == 19 || i == 21 || i == 22 || i == 25 || i == 27 || i == 29 || i == 34 || i == 35 || i == 38 || i == 1 || i == 99){
                    // getIdentifier returns 0 when no color with that name exists, so a missing
                    // resource becomes a 0 ID in the model rather than an error.
                    val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                    val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                    val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                    val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                    val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                    val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                    // Arguments in order: theme number, five color IDs (background, image, text,
                    // button, card highlight per the comment above the loop), the 0/1 set flag,
                    // name string ID, name key, the category number itself, and a constant 1.
                    val model = ModelTheme(i, id1, id2, id3, id4, id5,0, idName, "theme${i}", 0,1)
                    array.add(model)
                }else{
                    if (i == 6 || i == 9 || i == 15 || i == 16 || i == 18|| i == 28 || i == 40){
                        val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                        val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                        val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                        val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                        val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                        val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                        val model = ModelTheme(i, id1, id2, id3, id4, id5, 1, idName, "theme${i}", 0,1)
                        array.add(model)
                    }
                }
            }

            // Category 1: themes 8, 16, 18, 20, 23 and 33 get flag 0, and 9, 30 and 32 get flag 1.
            if (cat == 1){
                if (i == 8 || i == 20 || i == 18 || i == 16 || i == 23 || i == 33) {
                    val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                    val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                    val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                    val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                    val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                    val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                    val model = ModelTheme(i, id1, id2, id3, id4, id5,0, idName, "theme${i}", 1,1)
                    array.add(model)
                }else{
                    if (i == 9 || i == 30 || i == 32){
                        val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                        val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                        val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                        val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                        val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                        val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                        val model = ModelTheme(i, id1, id2, id3, id4, id5, 1, idName, "theme${i}", 1,1)
                        array.add(model)
                    }
                }
            }

            // Category 2 is the one block with reversed flags: 2 and 29 get flag 1, and its longer
            // second list gets flag 0.
            if (cat == 2){
                if (i == 2 || i == 29) {
                    val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                    val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                    val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                    val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                    val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                    val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                    val model = ModelTheme(i, id1, id2, id3, id4, id5,1, idName, "theme${i}", 2,1)
                    array.add(model)
                }else{
                    if (i == 4 || i == 14 || i == 19 || i == 24 || i == 25 || i == 37 || i == 11){
                        val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                        val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                        val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                        val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                        val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                        val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                        val model = ModelTheme(i, id1, id2, id3, id4, id5,0, idName, "theme${i}", 2,1)
                        array.add(model)
                    }
                }
            }

            // A theme number can appear in several categories with different flags. For example,
            // 29 gets flag 0 here and in category 0, but flag 1 in category 2.
            if (cat == 3){
                if (i == 4 || i == 3 || i == 7 || i == 19 || i == 21 || i == 25 || i == 31 || i == 34 || i == 29 || i == 38) {
                    val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                    val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                    val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                    val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                    val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                    val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                    val model = ModelTheme(i, id1, id2, id3, id4, id5,0, idName, "theme${i}", 3,1)
                    array.add(model)
                }else{
                    if (i == 14 || i == 15 || i == 26 || i == 35){
                        val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                        val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                        val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                        val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                        val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                        val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                        val model = ModelTheme(i, id1, id2, id3, id4, id5,1, idName, "theme${i}", 3,1)
                        array.add(model)
                    }
                }
            }

            // Category 4: 1, 12, 20, 22 and 25 get flag 0, and 6 and 28 get flag 1.
            if (cat == 4){
                if (i == 1 || i == 12 || i == 22 || i == 20 || i == 25) {
                    val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                    val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                    val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                    val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                    val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                    val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                    val model = ModelTheme(i, id1, id2, id3, id4, id5,0, idName, "theme${i}", 4,1)
                    array.add(model)
                }else{
                    if (i == 6 || i == 28){
                        val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                        val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                        val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                        val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                        val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                        val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                        val model = ModelTheme(i, id1, id2, id3, id4, id5,1, idName, "theme${i}", 4,1)
                        array.add(model)
                    }
                }
            }

            // Category 5: ten themes get flag 0, and 18, 26 and 40 get flag 1.
            if (cat == 5){
                if (i == 5 || i == 6 || i == 10 || i == 13 || i == 16 || i == 17 || i == 24 || i == 27 || i == 31 || i == 39) {
                    val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                    val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                    val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                    val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                    val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                    val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                    val model = ModelTheme(i, id1, id2, id3, id4, id5,0, idName, "theme${i}", 5,1)
                    array.add(model)
                }else{
                    if (i == 18 || i == 26 || i == 40){
                        val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                        val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                        val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                        val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                        val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                        val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                        val model = ModelTheme(i, id1, id2, id3, id4, id5,1, idName, "theme${i}", 5,1)
                        array.add(model)
                    }
                }
            }

            // Category 6 uses only themes 41–44, which no other category lists.
            if (cat == 6){
                if (i == 41 || i == 42 || i == 43) {
                    val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                    val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                    val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                    val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                    val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                    val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                    val model = ModelTheme(i, id1, id2, id3, id4, id5,0, idName, "theme${i}", 6,1)
                    array.add(model)
                }else{
                    if (i == 44){
                        val id1: Int = context.resources.getIdentifier(backgroundColor, "color", context.packageName)
                        val id2: Int = context.resources.getIdentifier(imageColor, "color", context.packageName)
                        val id3: Int = context.resources.getIdentifier(textColor, "color", context.packageName)
                        val id4: Int = context.resources.getIdentifier(buttonColor, "color", context.packageName)
                        val id5: Int = context.resources.getIdentifier(cardHighlightColor, "color", context.packageName)
                        val idName: Int = context.resources.getIdentifier(name, "string", context.packageName)
                        val model = ModelTheme(i, id1, id2, id3, id4, id5,1, idName, "theme${i}", 6,1)
                        array.add(model)
                    }
                }
            }
        }

        // For any cat outside 0..6, no block runs and the list comes back empty.
        return array
    }

    //GetLayouts
    fun getLayouts(context: Context) : ArrayList<ModelLayout>{
        val array: ArrayList<ModelLayout> = ArrayList()

        val layout1: ModelLayout = ModelLayout(1, R.drawable.layouta,0)
        val layout2: ModelLayout = ModelLayout(2, R.drawable.layoutb,1)
        val layout3: ModelLayout = ModelLayout(3, R.drawable.layoutc,1)
        val layout4: ModelLayout = ModelLayout(4, R.drawable.layoutd,0)
        val layout5: ModelLayout = ModelLayout(5, R.drawable.layoute,0)
        val layout6: ModelLayout = ModelLayout(6, R.drawable.layoutf,1)
        val layout7: ModelLayout = ModelLayout(7, R.drawable.layoutg,1)
        val layout8: ModelLayout = ModelLayout(8, R.drawable.layouth,1)
        val layout9: ModelLayout = ModelLayout(9, R.drawable.layouti,1)
        val layout10: ModelLayout = ModelLayout(10, R.drawable.layoutj,0)
        val layout11: ModelLayout = ModelLayout(11, R.drawable.layoutl,0)
        val layout12: ModelLayout = ModelLayout(12, R.drawable.layoutk,0)
        val layout13: ModelLayout = ModelLayout(13, R.drawable.layouto,0)
        val layout14: ModelLayout = ModelLayout(14, R.drawable.layoutp,1)
        val layout15: ModelLayout = ModelLayout(15, R.drawable.layoutq,0)
        val layout16: ModelLayout = ModelLayout(16, R.drawable.layoutr,1)
        val layout17: ModelLayout = ModelLayout(17, R.drawable.layoutm,1)
        val layout18: ModelLayout = ModelLayout(18, R.drawable.layoutn,0)

        // Insertion order sets display order: layouts 11, 12, 17 and 18 come first, then 1–10,
        // then 13–16.
        array.add(layout11)
        array.add(layout12)
        array.add(layout17)
        array.add(layout18)
        array.add(layout1)
        array.add(layout2)
        array.add(layout3)
        array.add(layout4)
        array.add(layout5)
        array.add(layout6)
        array.add(layout7)
        array.add(layout8)
        array.add(layout9)
        array.add(layout10)
        array.add(layout13)
        array.add(layout14)
        array.add(layout15)
        array.add(layout16)

        return array
    }

    //GetColor
    fun getColors(context: Context, order: String) : ArrayList<Int>{
        val array: ArrayList<Int> = ArrayList()

        //To GET THE COLORS THE STRING WILL BE: t(1 - whatever)(background, imagecolor, textcolor, button, cardhightlightcolor)
        for (i in 1..45){
            // The name joins the theme number and the slot suffix, for example i = 7 with order
            // "c" gives "t7c". An order string that matches no suffix gives 45 zeros.
            val name: String = "t${i}$order"
            // Logs every built name and, after the loop, the whole ID list under the tag
            // CustomCheck, so each call writes 46 log lines.
            Log.i("CustomCheck", name.toString())

            val id = context.resources.getIdentifier(name, "color", context.packageName)
            array.add(id)
        }
        Log.i("CustomCheck", array.toString())
        return array
    }

    //Get and set theme colors



    fun setTheme(context: Context, color1: Int, color2: Int, color3: Int, color4: Int, color5: Int, image: ImageButton, color: ImageButton, cat: ImageButton, star: ImageButton, spinnerText: TextView, con: CardView, save: FloatingActionButton, isStar: Int, view: View){
        // The background tint and the ripple both use color4. The ripple is therefore the same
        // color as the button and is not a contrasting shade.
        save.setBackgroundTintList(ColorStateList.valueOf(color4))
        save.setRippleColor(ColorStateList.valueOf(color4))
        // Redraws the save button's tick icon multiplied by color4, through setFABColor.
        setFABColor(save, color4, R.drawable.ticker, context)
        con.setCardBackgroundColor(color1)

        // The star icon is only recolored when isStar is 0. Any other value leaves its current
        // color as it is.
        if (isStar == 0){
            star.setColorFilter(color3)
        }
        cat.setColorFilter(color3)
        color.setColorFilter(color3)
        image.setColorFilter(color3)
        spinnerText.setTextColor(color3)
    }

    /**
     * Sets a tinted copy of a drawable as the button's icon. It clones the drawable from its
     * constant state and mutates the clone, so the tint reaches only this button and not other
     * users of the same resource.
     */
    fun setFABColor(button: FloatingActionButton, color: Int, drawable: Int, context: Context){
        val drawable: Drawable = context.getResources().getDrawable(drawable)
        val constantState: Drawable.ConstantState? = drawable.constantState
        // Throws if the drawable has no constant state.
        val drawable2 = constantState!!.newDrawable()


        // mutate() gives the copy its own state before the filter is applied. MULTIPLY scales each
        // channel by color, so white areas take the color fully and black areas stay black.
        drawable2.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        button.setImageDrawable(drawable2)
    }


    /**
     * Resolves the drawable named "l" plus n, for example n = 3 looks up "l3". Returns 0 if no
     * such drawable exists.
     */
    fun getLoader(context: Context, n: Int) : Int{
        val name = "l" +n
        val ident = context.resources.getIdentifier(name, "drawable", context.packageName)

        return ident
    }

    fun getMP(){
    }
    /**
     * Picks a remote track by comparing music against the string resources music1–music18, then
     * plays it on the given player. Per the MediaPlayer state model, setDataSource only works on a
     * player in its idle state. A reused player must be reset first, or the call throws
     * IllegalStateException.
     */
    fun startMusic(music: String, mediaPlayer: MediaPlayer, context: Context){
        // The comparisons run in order and stop at the first match. Each branch only sets the
        // source; preparing and starting happen after the chain.
        if (music == context.getString(R.string.music1)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FA%20Face%20in%20a%20Cloud.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music2)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FAmazement.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music3)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FBeach%20Brazil.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music4)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FBright%20Future.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music5)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FDaydream%20Bliss.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music6)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FFeeling%20Good.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music7)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FLet's%20Do%20This!.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music8)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FMind%20Stream.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music9)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FNo.10%20_A%20New%20Beginning.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music10)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FPalms.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music11)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FRainy%20Day.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music12)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FSatya%20Yuga.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music13)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FSlowly%20Until%20We%20Get%20There.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music14)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FSpruce%20Tree.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music15)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FThe%20Rising.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music16)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FWander.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music17)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FWe%20March%20Together.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else if (music == context.getString(R.string.music18)){
            mediaPlayer.setDataSource("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Music%2FWhiskey.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN")
        }else{
            mediaPlayer.setDataSource("")
        }


        // prepare() is synchronous. For a network source it blocks the calling thread until enough
        // of the stream is buffered, and it throws if the source cannot be opened. start() only
        // runs after prepare() returns.
        mediaPlayer.prepare()
        mediaPlayer.start()
    }

    /**
     * Asks the Play review API for a review flow and, once it is granted, shows that flow on the
     * given activity. If the request fails, nothing happens.
     */
    fun inAppReview(context: Context, activity: Activity){
        val reviewManager = ReviewManagerFactory.create(context)

        // requestReviewFlow is asynchronous, so this method returns before the listener runs.
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener(object : OnCompleteListener<ReviewInfo>{
            override fun onComplete(task: Task<ReviewInfo>) {
                if (task.isSuccessful){
                    //we got reviewinfo
                    val reviewInfo = task.result
                    // The Task returned by launchReviewFlow is never listened to. The code below
                    // therefore runs straight after the launch, whether or not the user finishes
                    // or sees the review.
                    val flow = reviewManager.launchReviewFlow(activity, reviewInfo)

                    // A fresh UserViewModel is built from the activity's Application on each
                    // successful callback and asked to updateIntro(6).
                    val userViewModel = UserViewModel(activity.application)
                    userViewModel.updateIntro(6)
                }
            }
        })
    }

    /*Rotates the bitmap according to the EXIF orientation of the selected image, null if it can't be read*/
    fun checkImage(bitM: Bitmap, selImage: Uri, context: Context): Bitmap?{
        var output: Bitmap? = null
        try {
            // use closes the input stream even if reading the EXIF data throws. A missing
            // orientation tag counts as ORIENTATION_NORMAL.
            context.contentResolver.openInputStream(selImage).use { inp ->
                val orientation = ExifInterface(inp!!).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                // Only the 90, 180 and 270 degree tags rotate. Every other value, including the
                // mirrored orientations, returns the input bitmap itself without copying it.
                output = when(orientation){
                    ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(bitM, 90f)
                    ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(bitM, 180f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(bitM, 270f)
                    else -> bitM
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return output
    }

    /**
     * Makes a new bitmap rotated clockwise by angle degrees around the source's origin. For 90 or
     * 270 degrees, width and height swap: a 4000x3000 source becomes 3000x4000.
     */
    fun rotateImage(source: Bitmap, angle: Float): Bitmap{
        val matrix = Matrix().apply { postRotate(angle) }
        // The last argument, true, turns on bilinear filtering. This smooths pixels at angles that
        // are not multiples of 90 degrees. The source bitmap is left unchanged.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

}
