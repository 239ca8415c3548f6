/*
 * Shows suggested rituals as cards in a RecyclerView and lets the user copy one into the local
 * rituals store. Each bind fills a card from its list item, hides the add button for UIDs already
 * in favList and loads the picture with Picasso. Tapping add builds a DataRituals record, inserts
 * it and, when the idea has an image URL, starts DownloadAndSaveImageTaskFS with this adapter.
 * downloader writes a bitmap to a WEBP file and records that file name against the ritual UID.
 * Tapping a card opens a DialogRitual for that ritual.
 */
package com.q61.vb

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * favList holds ritual UIDs and only decides the add button's visibility. color1 colours each
 * title, and both colours are passed on to the dialog.
 */
class RitualFSAdapter(val context: Context, val list: ArrayList<ModelRituals>, private var favList: ArrayList<String>,  private val ritualsViewModel: RitualsViewModel, val activity: Rituals, val color: Int, val color1: Int) : RecyclerView.Adapter<RitualFSAdapter.RitualFSViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var onClickListener : OnClickListener? = null
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser: FirebaseUser? = auth.currentUser
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted once, when the adapter is built, so it does not change while the adapter lives.
     */
    val currentDate = sdf.format(Date())
    var result = 0
    var weekDay = ""
    var imageURLs = ""


    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RitualFSViewHolder {
        return RitualFSViewHolder(inflater.inflate(R.layout.ritual_ideas_points, parent, false))
    }

    override fun onBindViewHolder(holder: RitualFSViewHolder, position: Int) {
        if (list.isNotEmpty()) {
            val idea = list[position]
            // Hide the add button for rituals that are already favourites; a recycled card shows
            // it again for the others
            if(favList.contains(idea.ritualUID)){
                holder.add.visibility = View.GONE
            } else {
                holder.add.visibility = View.VISIBLE
            }
            // days must be non-null or binding throws. For days "135", getFSDays gives [Monday,
            // Wednesday, Friday], and stripping the brackets leaves "Monday, Wednesday, Friday".
            val ritListed = idea.days!!
            var s = getFSDays(ritListed).toString()
            s = s.replace("[", "").replace("]", "")
            holder.title.text = (idea.ritualName)
            holder.desc.text = (idea.ritualDescription)

            // Both null and empty paths fall back to the bundled placeholder drawable.
            if (idea.imagePath == null || idea.imagePath == ""){
                holder.img.setImageResource(R.drawable.tester)
            }
            else{
                // A height of 0 lets Picasso scale the height from the 400 pixel width, keeping
                // the aspect ratio.
                Picasso.get().load(idea.imagePath).resize(400, 0).centerCrop().into(holder.img)
            }

            holder.add.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    // The button is hidden at once, but favList is not changed here, so a later
                    // rebind of this position sets visibility from favList alone.
                    holder.add.visibility = View.GONE
                    // Every field passed with !! must be non-null, or this throws before the
                    // insert happens. A missing image is stored as "", which shows the category
                    // picture.
                    val ritual = DataRituals(idea.goalName!!,idea.goalTimeline!!, idea.imagePath ?: "", idea.ritualName!!, idea.ritualDescription!!,
                        idea.days!!, idea.ritualUID!!, idea.goalUID!!, idea.type, 0, idea.completed!!, idea.ritGoal!!, idea.cat!!, idea.time!!
                    )
                    val application : Application = context.applicationContext as Application
                    // The insert goes through a new RitualsViewModel built on the application
                    // context, while downloader updates the image through the view model passed to
                    // the constructor.
                    val ritualsViewModel : RitualsViewModel = RitualsViewModel(application)
                    ritualsViewModel.insertRituals(ritual)
                    // After the insert, the image is downloaded and saved locally for this ritual
                    // UID; with no image there is nothing to download.
                    if (idea.imagePath != null && idea.imagePath != "") {
                        ritualFaver(idea.ritualUID!!, idea.imagePath!!)
                    }
                }

            })

            holder.cards.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    val dRitual = DialogRitual.newInstance(idea.ritualUID!!, 0, color, color1)
                    dRitual.show(activity.supportFragmentManager, "newtask")
                    // activity is read with ?. so nothing is set if the dialog has no host
                    // activity at this point.
                    dRitual.activity?.window?.setBackgroundDrawable(
                        ColorDrawable(
                            Color.TRANSPARENT
                        )
                    )
                }

            })
            holder.title.setTextColor(color1)
        }

    }
    interface OnClickListener{
        fun onClick(cardPosition: Int)
    }
    fun setOnClickListener(onClickListener: OnClickListener){
        this.onClickListener = onClickListener
    }



    /**
     * Views are looked up once per holder and reused each time the holder is rebound.
     */
    class RitualFSViewHolder(v: View): RecyclerView.ViewHolder(v) {
        internal var img: ImageView = v.findViewById(R.id.ritIdeasImage)
        internal var cards: CardView = v.findViewById(R.id.cards)
        internal var add: ImageButton = v.findViewById(R.id.addRitIdeas)
        internal var title: TextView = v.findViewById(R.id.ritIdeasName)
        internal var desc: TextView = v.findViewById(R.id.ritualDesc)

    }

    // Maps each digit 1-7 in the days string to its weekday name
    private fun getFSDays(day: String) : java.util.ArrayList<String>{
        val days : java.util.ArrayList<String> = java.util.ArrayList()
        val listed = day.length
        for(d in 0 until listed){
            val dC = day[d]
            if(dC.toString() == "1"){
                days.add("Monday")
            }
            if(dC.toString() == "2"){
                days.add("Tuesday")
            }
            if(dC.toString() == "3"){
                days.add("Wednesday")
            }
            if(dC.toString() == "4"){
                days.add("Thursday")
            }
            if(dC.toString() == "5"){
                days.add("Friday")
            }
            if(dC.toString() == "6"){
                days.add("Saturday")
            }
            if(dC.toString() == "7"){
                days.add("Sunday")
            }
        }
        return days
    }

    private fun ritualFaver(uid:String, ritualImage:String){

        // The adapter, UID and URL are handed to the task, and the URL is also its execute
        // argument.
        DownloadAndSaveImageTaskFS(this, uid, ritualImage).execute(ritualImage)
    }

    /**
     * The file goes under the app's own external pictures directory, in a "vb" subfolder;
     * getExternalFilesDir can return null when that storage is unavailable, and the !! then
     * throws.
     */
    fun downloader(imageToSave: Bitmap, adapter: RitualFSAdapter, uid: String, ritualImage: String){


        val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "vb")
        if (!dir.exists()) {
            dir.mkdirs()
        }

        // A random UUID name means saving twice never overwrites an earlier file.
        val fileName = UUID.randomUUID().toString() + ".webp"
        val file = File(dir, fileName)
        try {
            val fOutputStream = FileOutputStream(file)

            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, fOutputStream)
            fOutputStream.flush()
            fOutputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Only the bare file name is stored, not the directory, and this runs whether or not the
        // write succeeded.
        ritualsViewModel.updateRitualImage(fileName, uid)

    }


}
