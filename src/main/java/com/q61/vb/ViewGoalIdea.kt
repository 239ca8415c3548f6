/*
 * Shows one goal idea from the Firestore "GoalIdeas" collection in a dialog with a steps tab and a
 * gallery tab, and lets the user copy it into their own goals. onCreateDialog starts Firestore
 * reads that fill goalMap, stepMap and galMap and rebuild the two lists. It also starts LiveData
 * observers that keep goalCount, premium and the complete button's visibility current. Tapping the
 * complete button hands the three lists and the view models to DownloaderGoalIdeas. Because every
 * read is asynchronous, the lists hold whatever has arrived by the time of the tap. The image
 * helpers write bitmaps as WEBP files and record each file name through a view model.
 */
package com.q61.vb

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.q61.vb.Gallery.ModelGallery

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.UUID

/**
 * Dialog fragment for one goal idea, keyed by the "key" argument; the "activity" argument picks
 * which goal limit applies when the idea is completed.
 */
class ViewGoalIdea : DialogFragment() {
    var newTaskDialogListener: NewTaskDialogListener? = null
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    val currentUser: FirebaseUser? = auth.currentUser
    /**
     * Set from the user rows' userType by UserDetail; a value of 1 lifts the goal cap when the
     * dialog was opened with activity 1.
     */
    var premium = 0
    var backer=1
    /**
     * Filled by the Firestore reads and passed unchanged to DownloaderGoalIdeas when the complete
     * button is tapped.
     */
    var galMap = ArrayList<ModelGallery>()
    var goalMap = ArrayList<ModelGoalIdeas>()
    var stepMap = ArrayList<ModelStepIdeas>()
    /**
     * Number of stored goals whose type is "goal", kept current by the observer in counter.
     */
    var goalCount=0;
    var picQty=0
    interface NewTaskDialogListener
    companion object {
        /**
         * Values go into arguments rather than constructor parameters because the framework
         * recreates fragments through the empty constructor and restores only their arguments.
         */
        fun newInstance(key: String, activity: Int): ViewGoalIdea {
            val vgi = ViewGoalIdea()
            // Pass the goal idea key and the calling screen as arguments.
            val args = Bundle()
            args.putString("key", key)
            args.putInt("activity", activity)
            vgi.arguments = args
            return vgi
        }
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        // requireArguments throws when the fragment was built without newInstance, and the key!!
        // below requires the key to be present.
        val key = requireArguments().getString("key")
        // getInt returns 0 when the value is absent, so a missing argument behaves like activity
        // 0.
        val type= requireArguments().getInt("activity")


        val builder= AlertDialog.Builder(activity, R.style.CustomAlertDialog)

        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_viewgoalidea, null)

        val goalPhotoIV=dialogView.findViewById<ImageView>(R.id.imageEdit)
        val goalTitle=dialogView.findViewById<TextView>(R.id.goalNameVW)
        val goalDesc=dialogView.findViewById<TextView>(R.id.goalWhyVW)
        val vgiBack=dialogView.findViewById<ImageButton>(R.id.vgiBack)
        val phStep=dialogView.findViewById<TextView>(R.id.phStep)
        val rvSteps=dialogView.findViewById<RecyclerView>(R.id.rvStepsVW)
        val tabConVG=dialogView.findViewById<ConstraintLayout>(R.id.tabConVG)
        val rvLMSteps = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Three-column grid; GridLayoutManager extends LinearLayoutManager, which is why it can be
        // passed where fetchSteps and fetchGal expect a LinearLayoutManager.
        val rvLMGal = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        val rvGal=dialogView.findViewById<RecyclerView>(R.id.rvGal)
        val galTab = dialogView.findViewById<CardView>(R.id.galleryTabCardVG)
        val stepsTab = dialogView.findViewById<CardView>(R.id.stepTabCardVG)
        val stepsConVW = dialogView.findViewById<RelativeLayout>(R.id.stepsConVW)
        val galleryConVG = dialogView.findViewById<RelativeLayout>(R.id.galleryConVG)
        val viewS = dialogView.findViewById<View>(R.id.viewSVG)
        val galleryD = dialogView.findViewById<View>(R.id.galleryDVG)
        val stepsText = dialogView.findViewById<TextView>(R.id.stepTabVG)
        val galText = dialogView.findViewById<TextView>(R.id.galleryTabVG)
        val phGal = dialogView.findViewById<TextView>(R.id.phGal)
        val loaderGICon = dialogView.findViewById<ConstraintLayout>(R.id.loaderGICon)

        val completeVG = dialogView.findViewById<CardView>(R.id.completeVGCard)
        fetchGoalIdea(key!!, goalPhotoIV, goalTitle, goalDesc)
        builder.setView(dialogView)
        val mDialog = builder.create()
        // counter and UserDetail only register observers, so goalCount and premium hold their
        // defaults until the first LiveData value is delivered.
        counter()
        UserDetail()
        // The gallery is loaded at once even though its tab starts hidden, so galMap is filled
        // before the user opens the gallery tab.
        fetchGal(requireContext(), key,rvGal,rvLMGal)
        // Starts on the steps tab: steps panel and its underline visible, steps label bold and in
        // the accent colour.
        stepsConVW.visibility = View.VISIBLE
        galleryConVG.visibility = View.GONE
        viewS.visibility = View.VISIBLE
        galleryD.visibility = View.GONE
        stepsText.typeface =ResourcesCompat.getFont(requireContext(), R.font.raleway_semibold)
        galText.typeface =ResourcesCompat.getFont(requireContext(), R.font.raleway)
        stepsText.setTextColor(requireContext().getColor(R.color.colorAccent))
        galText.setTextColor(requireContext().getColor(R.color.sText))

        // If the idea turns out to have no steps, fetchStepIdeasData later overrides these
        // visibility settings and shows only the gallery.
        fetchSteps(requireContext(), key, rvSteps,rvLMSteps,phStep,tabConVG,stepsConVW,galleryConVG,rvGal,rvLMGal)

        // Hides the complete button when this idea is already among the stored goals.
        checkGoals(loaderGICon,completeVG,key)

        galTab.setOnClickListener {

            stepsConVW.visibility = View.GONE
            galleryD.visibility = View.VISIBLE
            viewS.visibility = View.GONE
            galText.typeface =ResourcesCompat.getFont(requireContext(), R.font.raleway_semibold)
            stepsText.typeface =ResourcesCompat.getFont(requireContext(), R.font.raleway)
            galText.setTextColor(requireContext().getColor(R.color.colorAccent))
            stepsText.setTextColor(requireContext().getColor(R.color.sText))
            galleryConVG.visibility = View.VISIBLE
            // Each tap on the gallery tab reads Firestore again and installs a fresh adapter.
            fetchGal(requireContext(), key,rvGal,rvLMGal)
        }

        stepsTab.setOnClickListener {
            stepsConVW.visibility = View.VISIBLE
            galleryConVG.visibility = View.GONE
            viewS.visibility = View.VISIBLE
            galleryD.visibility = View.GONE
            stepsText.typeface =ResourcesCompat.getFont(requireContext(), R.font.raleway_semibold)
            galText.typeface =ResourcesCompat.getFont(requireContext(), R.font.raleway)
            stepsText.setTextColor(requireContext().getColor(R.color.colorAccent))
            galText.setTextColor(requireContext().getColor(R.color.sText))
            fetchSteps(requireContext(), key, rvSteps,rvLMSteps,phStep,tabConVG,stepsConVW,galleryConVG,rvGal,rvLMGal)
        }




        completeVG.setOnClickListener{

            // ViewModelProvider(this) scopes these view models to this fragment, so GoalsViewModel
            // is the same instance that counter and checkGoals observe.
            val goalsViewModel: GoalsViewModel = ViewModelProvider(this).get(
                GoalsViewModel::class.java)
            val stepsViewModel: StepsViewModel = ViewModelProvider(this).get(
                StepsViewModel::class.java)
            val galleryViewModel: GalleryViewModel = ViewModelProvider(this).get(
                GalleryViewModel::class.java)

            // Activity 0 allows the copy only while fewer than 3 goals exist: with goalCount 3 the
            // toast is shown, and with goalCount 2 or less the download starts.
            if(type==0){
                if(goalCount>2){
                    Toast.makeText(
                        context,
                        "You can add up to 3 goals here, you can add more later",
                        Toast.LENGTH_LONG
                    ).show()
                }
                else if(goalCount<=3){
                    // The loader is shown before the download starts and is handed to
                    // DownloaderGoalIdeas together with the dialog and the button.
                    loaderGICon.visibility=View.VISIBLE
                    backer=0
                    DownloaderGoalIdeas(requireContext(),this@ViewGoalIdea,galMap,stepMap, goalMap,key,mDialog,loaderGICon,completeVG,goalsViewModel,stepsViewModel,galleryViewModel).execute()

                }
            }
            else  if (type==1){
                // Activity 1 caps free users at 5 goals. With goalCount 5 and premium 0 the
                // Premium screen opens with activity "vb"; with goalCount 4, or with premium 1 at
                // any count, the download runs. Any other activity value does nothing.
                if(goalCount>=5&&premium==0){

                    val intent = Intent(context, Premium::class.java)
                    intent.putExtra("activity", "vb")
                    startActivity(intent)

                }
                else if(goalCount<=5||premium==1){
                    loaderGICon.visibility=View.VISIBLE
                    backer=0
                    DownloaderGoalIdeas(requireContext(),this@ViewGoalIdea,galMap,stepMap, goalMap,key,mDialog,loaderGICon,completeVG,goalsViewModel,stepsViewModel,galleryViewModel).execute()

                }
            }

        }

        vgiBack.setOnClickListener{
            mDialog.dismiss()
        }

        return mDialog
    }

    /**
     * This overload receives the host Activity; if the host does not implement
     * NewTaskDialogListener, the ClassCastException is swallowed and the listener stays null.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            newTaskDialogListener = activity as NewTaskDialogListener
        } catch (e: ClassCastException) {

        }
    }

    /**
     * Keeps goalCount equal to the number of stored goals typed "goal"; the value is recounted
     * from scratch on every LiveData change.
     */
    private fun counter(){
        val goalsViewModel: GoalsViewModel = ViewModelProvider(this).get(
            GoalsViewModel::class.java)
        goalsViewModel.allGoals.observe(this, Observer { dailyPics ->
            val stringList =
                java.util.ArrayList<GoalsData>()
            if (dailyPics != null) {
                for (model in dailyPics) {
                    if(model.type=="goal"){
                        stringList.add(model)

                    }
                }
            }
            // For example, two rows typed "goal" and one row of another type give goalCount 2.
            goalCount=stringList.size




        })
    }


    private fun fetchGoalIdea(
        goalUid: String,
        goalPhotoIV: ImageView,
        goalTitle: TextView,
        goalDesc: TextView
    ) {
        // Reads the single goal idea document named by goalUid and fills the header views from it.
        FirebaseServices().firestore.collection("GoalIdeas")
            .document(goalUid)
            .get()
            .addOnSuccessListener { documentSnapshot: DocumentSnapshot ->
                val goal: ModelGoalIdeas =
                    documentSnapshot.toObject(ModelGoalIdeas::class.java)!!
                // goalMap gains one entry per call; onCreateDialog calls this once per dialog.
                goalMap.add(goal)

                val requestOptions = RequestOptions()
                    .fitCenter()
                    .override(200, 0)
                // A dialog closed before the goal arrived has no context left, and nothing to draw.
                Glide.with(context ?: return@addOnSuccessListener).asBitmap()
                    .apply(requestOptions)
                    .load(goal.imagePath)
                    .into(goalPhotoIV)
                // Title and description come from the same document as the image; if the read
                // fails, the views keep their layout defaults.
                goalTitle.text = goal.goalName
                goalDesc.text = goal.goalDescription

            }.addOnFailureListener { e: java.lang.Exception? -> }
    }

    /**
     * Each delivered list overwrites premium in order, so the userType of the last row wins.
     */
    private fun UserDetail(){
        val userViewModel: UserViewModel = ViewModelProvider(this).get(
            UserViewModel::class.java)

        userViewModel.allUserInfo.observe(this, Observer { dailyPics ->

            if (dailyPics != null) {
                for (pic in dailyPics){
                    premium=pic.userType
                }
            }

        })
    }

    /**
     * Wraps the step query in a callback that rebinds rvSteps; the gallery views are passed
     * through only for the case where the idea has no steps.
     */
    private fun fetchSteps(
        context: Context,
        goalUID: String,
        rv: RecyclerView,
        rvLMS: LinearLayoutManager,
        phStep: TextView,
        allTabs: ConstraintLayout,
        stepsConVW: RelativeLayout,
        galleryConVG: RelativeLayout,
        galRV: RecyclerView,
        galLM: LinearLayoutManager
    ) {
        fetchStepIdeasData( object : CallList {
            override fun onCallList(value: ArrayList<ModelStepIdeas>) {
                // A new adapter is created on every callback, replacing the one set by the
                // previous callback.
                val adapter=
                    StepsIdeasFSAdapter(context, value,this@ViewGoalIdea)

                rv.setLayoutManager(rvLMS)
                rv.setHasFixedSize(true)
                rv.setNestedScrollingEnabled(false)
                rv.setAdapter(adapter)
                adapter.notifyDataSetChanged()
            }

        },goalUID,phStep,allTabs,stepsConVW, galleryConVG,galRV,galLM)

    }


    /**
     * Queries the "Steps" subcollection of the goal idea and reports the growing step list once
     * per document.
     */
    private fun fetchStepIdeasData(
        callList: CallList,
        goalUID: String,
        phStep: TextView,
        tabConVG: ConstraintLayout,
        stepsConVW: RelativeLayout,
        galleryConVG: RelativeLayout,
        galRV: RecyclerView,
        galLM: LinearLayoutManager
    ) {
        // A new list is made for each query, so repeated tab taps do not share or add to each
        // other's step lists.
        val stepsItems = java.util.ArrayList<ModelStepIdeas>()

        stepsItems.clear()
        FirebaseServices().firestore.collection("GoalIdeas")
            .document(goalUID).collection("Steps")
            .get()
            .addOnCompleteListener { task: Task<QuerySnapshot?> ->
                if (task.isSuccessful) {
                    // Cleared as each answer arrives, so answers to several tab taps are not added
                    // up.
                    stepMap.clear()
                    // When the query fails, nothing here changes, and the lists and placeholder
                    // keep their previous state.
                    if (!task.result!!.isEmpty) {
                        phStep.visibility = View.GONE
                        // The steps come in document-id order, so the list is re-sorted below
                        // before each callback.
                        for (documentSnapshot in task.result!!) {
                                    val step: ModelStepIdeas =
                                        documentSnapshot.toObject(ModelStepIdeas::class.java)!!
                                    stepsItems.add(step)
                                    stepMap.add(step)
                                    // Example: documents with pos 2, 1, 3 give callbacks with [2],
                                    // then [1, 2], then [1, 2, 3], so the last adapter shows the
                                    // steps in pos order.
                                    if (stepsItems.size > 1) {
                                        stepsItems.sortBy { it.pos }
                                    }
                                    // The same list object is passed each time and keeps growing,
                                    // so the final adapter holds all steps.
                                    callList.onCallList(stepsItems)
                        }
                    } else {
                        // No steps: show only the gallery and hide the tabs
                        galleryConVG.visibility = View.VISIBLE
                        tabConVG.visibility = View.GONE
                        stepsConVW.visibility = View.GONE
                    }


                }
            }
    }

    /**
     * Callback through which fetchStepIdeasData delivers each step list.
     */
    interface CallList {
        fun onCallList(value: ArrayList<ModelStepIdeas>)
    }

    /**
     * Callback through which fetchGalIdeasData delivers each gallery list.
     */
    interface GalCallList {
        fun onCallList(value: ArrayList<ModelGallery>)
    }
    /**
     * Binds rv to a fresh GalIdeasFSAdapter each time a gallery list arrives from
     * fetchGalIdeasData.
     */
    internal fun fetchGal(
        context: Context,
        goalUID: String,
        rv: RecyclerView,
        rvLM: LinearLayoutManager) {
        fetchGalIdeasData(object : GalCallList {
            override fun onCallList(value: ArrayList<ModelGallery>) {
                val adapter=
                    GalIdeasFSAdapter(context, value,this@ViewGoalIdea)

                rv.setLayoutManager(rvLM)
                rv.setHasFixedSize(true)
                rv.setNestedScrollingEnabled(false)
                rv.setAdapter(adapter)
                adapter.notifyDataSetChanged()
            }

        },goalUID)
    }


    /**
     * Reads the "Gal" subcollection of the goal idea and reports the growing gallery list once per
     * document.
     */
    private fun fetchGalIdeasData(
        callList: GalCallList,
        goalUID: String
    ) {
        val galleryItems = java.util.ArrayList<ModelGallery>()

        galleryItems.clear()
        FirebaseServices().firestore.collection("GoalIdeas")
            .document(goalUID).collection("Gal")
            .get()
            .addOnCompleteListener { task: Task<QuerySnapshot?> ->
                if (task.isSuccessful) {
                    // Cleared as each answer arrives, so answers to several tab taps are not added
                    // up.
                    galMap.clear()
                    // An empty gallery triggers no callback, so any adapter already set on rvGal
                    // stays in place and galMap is left empty.
                    if (!task.result!!.isEmpty) {

                        for (documentSnapshot in task.result!!) {
                                    val gallery: ModelGallery =
                                        documentSnapshot.toObject(ModelGallery::class.java)!!
                                    // Gallery items are not sorted and appear in document-id
                                    // order.
                                    galleryItems.add(gallery)
                                    galMap.add(gallery)
                                    // With three gallery documents, the adapter is rebuilt three
                                    // times, holding 1, 2 and then 3 items.
                                    callList.onCallList(galleryItems)
                        }
                    }
                }
            }
    }

    /**
     * imageUrl is passed both to the constructor and as the execute argument.
     */
    fun addImage(uid: String, imageUrl: String, type: Int,loader:ConstraintLayout,add:Int,all: Int, context: Context){

        DownloaderGoalIdea(context,uid,imageUrl,type,loader,add,all).execute(imageUrl)

    }
    /**
     * Writes the bitmap as a WEBP file and stores the file name on the goal, gallery or step row
     * with id uid.
     */
    fun saveGoalIdeaImage(imageToSave: Bitmap, context: Context, uid: String, imageUrl: String, type: Int, loader: ConstraintLayout, add: Int, all: Int) {

        // The directory is the app-specific external Pictures folder, with the "vb" subfolder
        // created on first use.
        val picturesDir: File = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val myDir= File(picturesDir, "vb")

        if (!myDir.exists()) {
            myDir.mkdirs()
        }

        // A random UUID name lets several images be saved without overwriting each other; only
        // this bare name, not the full path, is recorded below.
        val fname="${UUID.randomUUID()}.webp"

        val file = File(myDir, fname)
        try {
            val out: OutputStream = FileOutputStream(file)
            // Quality 100 is the highest setting for WEBP compression.
            imageToSave.compress(Bitmap.CompressFormat.WEBP, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // type: 0 = goal image, 1 = gallery image, 2 = step image
        if (type == 0) {
            // Each branch builds its view model directly from the application context rather than
            // through ViewModelProvider, so this method needs only a Context.
            val goalsViewModel: GoalsViewModel = GoalsViewModel(context.applicationContext as Application)
            goalsViewModel.updateImage(fname, uid)
        }
        else if(type == 1){
            val galleryViewModel: GalleryViewModel = GalleryViewModel(context.applicationContext as Application)
            galleryViewModel.updateGalleryImage(fname, uid)
            // Only gallery images report completion: with all 4, the loader is hidden when the
            // image numbered 4 is saved.
            if (add==all){

                uploadComplete(loader,context)
            }

        }
        else if(type == 2){

            val stepsViewModel: StepsViewModel = StepsViewModel(context.applicationContext as Application)
            stepsViewModel.updateStepImage(fname, uid)
        }

    }

    fun uploadComplete(loader: ConstraintLayout, context: Context) {

        loader.visibility = View.GONE

    }

    /**
     * Observes the stored goals and hides the complete button as soon as any of them has goalUID
     * equal to key; nothing here shows the button again.
     */
    fun checkGoals(loader: ConstraintLayout,button:CardView,key:String)
    {
        val goalsViewModel: GoalsViewModel = ViewModelProvider(this).get(
            GoalsViewModel::class.java)

        goalsViewModel.allGoals.observe(this, Observer { goals ->

            if (goals != null) {
                for (goal in goals){
                    if(goal.goalUID==key)
                    {
                        button.visibility=View.GONE
                    }
                }
            }

        })

    }
}
