/*
 * Lists ritual ideas with a name, description and image, and lets the user add one or open its
 * details. Tapping add hides the button, copies the idea into a DataRituals with count 0, inserts
 * it through a new RitualsViewModel and hands the idea's UID and image path to
 * DownloadAndSaveImageTaskIRFS along with this adapter. downloader writes a given bitmap as a WEBP
 * file under the app's external pictures "vb" folder and records the file name for the ritual
 * through the constructor's ritualsViewModel. Tapping a card opens DialogRitual as a bottom sheet
 * with the adapter's two colours.
 */
package com.q61.vb

import android.annotation.SuppressLint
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
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class IntroRitualFSAdapter (val context : Context, val list: ArrayList<ModelRituals>, private var favList: ArrayList<String>, private val ritualsViewModel: RitualsViewModel,val activity: IntroRituals, val color :Int, val color1: Int) : RecyclerView.Adapter<IntroRitualFSAdapter.RitualFSViewHolder>() {

    /**
     * Only stored by setOnClickListener; onBindViewHolder wires its own click handlers instead of
     * calling it.
     */
    private lateinit var onClickListener: OnClickListener
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var result: Int = 0
    val auth = FirebaseAuth.getInstance()
    /**
     * Read once at construction, so a later sign-in or sign-out is not reflected here.
     */
    val currentUser: FirebaseUser? = auth.currentUser
    val sdf = SimpleDateFormat("dd/M/yyyy")
    val currentDate = sdf.format(Date())
    var weekDay = ""
    var imageURLs = ""

    class RitualFSViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView){

        internal var cards: CardView = itemView.findViewById(R.id.cards)
        internal var img : ImageView = itemView.findViewById(R.id.ritIdeasImage)
        internal var add: ImageButton = itemView.findViewById(R.id.addRitIdeas)
        internal var title : TextView = itemView.findViewById(R.id.ritIdeasName)
        internal var desc : TextView = itemView.findViewById(R.id.ritualDesc)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RitualFSViewHolder {
        val itemview = inflater.inflate(R.layout.ritual_ideas_points, parent, false)
        return  RitualFSViewHolder(itemview)
    }


    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: RitualFSViewHolder, position: Int) {

        if (list.isNotEmpty()) {
            val idea: ModelRituals = list[position]
            // Ideas whose UID is already in favList get no add button; the others show it, also on
            // a holder recycled from an idea whose button was hidden.
            if(favList.contains(idea.ritualUID))
                holder.add.visibility = View.GONE
            else
                holder.add.visibility = View.VISIBLE
            // Throws if the idea has no days string; the digits are turned into day names and the
            // list's brackets stripped, e.g. "135" gives "Monday, Wednesday, Friday".
            val input = idea.days!!
            val days = getFSDays(input)
            val d= days.toString()
            val daysee = d.replace("[","").replace("]","")

            holder.title.text = idea.ritualName
            holder.desc.text = idea.ritualDescription
            // Null or empty paths fall back to the bundled drawable; otherwise Picasso loads
            // imagePath as given, scaled to width 400.
            if(idea.imagePath != null && idea.imagePath != "")
                Picasso.get().load(idea.imagePath).resize(400, 0).centerCrop().into(holder.img)
            else
                holder.img.setImageResource(R.drawable.tester)
            holder.add.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Hidden at once on tap; a later rebind sets it again from favList.
                    holder.add.visibility = View.GONE
                    // Every nullable field is forced with !!, so a tap on an idea missing any of
                    // them, imagePath included, throws even though the row itself displayed.
                    val rituals = DataRituals(idea.goalName!!,idea.goalTimeline!!,idea.imagePath!!,idea.ritualName!!,idea.ritualDescription!!,idea.days!!,idea.ritualUID!!,idea.goalUID!!,idea.type,0,idea.completed!!,idea.ritGoal!!,idea.cat!!,idea.time!!)
                    RitualsViewModel(context.applicationContext as Application).insertRituals(rituals)
                    ritualFaver(idea.ritualUID!!,idea.imagePath!!)
                }
            })

            holder.cards.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The 0 and both colours go to the dialog unchanged; "newtask" is the fragment
                    // tag.
                    val bottomSheet = DialogRitual.newInstance(idea.ritualUID!!,0,color,color1)
                    bottomSheet.show(activity.supportFragmentManager, "newtask")
                    // The ?. chain skips the call while the dialog has no activity attached.
                    bottomSheet.activity?.window?.setBackgroundDrawable(
                        ColorDrawable(
                            Color.TRANSPARENT
                        )
                    )
                }
            })
            holder.title.setTextColor(color1)
        }
    }



    fun setOnClickListener(onClickListener: OnClickListener){
        this.onClickListener = onClickListener
    }

    interface OnClickListener{
        fun onClick(cardPosition: Int)
    }





    /**
     * Characters 1 to 7 map to Monday through Sunday in string order; any other character is
     * skipped and repeats give repeated names, e.g. "17x7" gives Monday, Sunday, Sunday.
     */
    private fun getFSDays(days: String) : ArrayList<String>{

        val list = ArrayList<String>()
        for (n in days.indices) {
            val rep = days[n]
            if (rep.toString() == "1")
                list.add("Monday")
            if (rep.toString() == "2")
                list.add("Tuesday")
            if (rep.toString() == "3")
                list.add("Wednesday")
            if (rep.toString() == "4")
                list.add("Thursday")
            if (rep.toString() == "5")
                list.add("Friday")
            if (rep.toString() == "6")
                list.add("Saturday")
            if (rep.toString() == "7")
                list.add("Sunday")

        }
        return list
    }

    private fun ritualFaver(uid: String,ritualImage: String){

        // The task gets this adapter along with the ritual's UID and image path, and the path is
        // also the execute argument.
        val downloadAndSaveImageTask = DownloadAndSaveImageTaskIRFS(this,uid,ritualImage)
        downloadAndSaveImageTask.execute(ritualImage)
    }

    /**
     * Creates the folder when missing and names each file with a random UUID plus ".webp", so
     * repeated saves never overwrite one another.
     */
    fun downloader(imageToSave: Bitmap, contextx: IntroRitualFSAdapter,uid:String,ritualImage: String) {
        val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val folder = File(root, "vb")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val fileName = UUID.randomUUID().toString() + ".webp"
        val file = File(folder, fileName)
        try {
            val fos: OutputStream = FileOutputStream(file)
            // Quality 100 with WEBP; a failing write only prints the stack trace and execution
            // continues.
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Runs even after an IOException, and stores just the file name, which
        // IntroRitualAdapterDaily joins back onto the same "vb" folder.
        ritualsViewModel.updateRitualImage(fileName,uid)
    }
}
