/*
 * Copies a goal idea's goals, steps and gallery entries into the app's stored data on an AsyncTask
 * background thread. doInBackground wraps the work in Tasks.call with an inline executor, so it
 * reads the lists in turn. Each goal and step becomes a row tagged with goalUID and is inserted
 * through its view model. Each gallery entry is inserted with a fresh random UUID.
 * ViewGoalIdea().addImage is called after every insert, and the loader view is hidden once the
 * Task completes.
 */
package com.q61.vb

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.view.View
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.tasks.Tasks
import com.q61.vb.Gallery.ModelGallery
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executor

@SuppressLint("StaticFieldLeak")
class DownloaderGoalIdeas(
    val context: Context,
    val activity: ViewGoalIdea,
    val galMap: ArrayList<ModelGallery>,
    val stepMap: ArrayList<ModelStepIdeas>,
    val goalMap: ArrayList<ModelGoalIdeas>,
    val goalUID: String,
    val dialog: Dialog,
    val loader: ConstraintLayout,
    val button: CardView,
    val goalsViewModel: GoalsViewModel,
    val stepsViewModel: StepsViewModel,
    val galleryViewModel: GalleryViewModel
) : AsyncTask<Void, Void, String>() {
    /**
     * Runs the work on doInBackground's own thread: goals, then steps, then gallery, in list order.
     */
    private val mExecutor: Executor = Executor { it.run() }

    override fun onPostExecute(result: String) {
        super.onPostExecute(result)
    }

    override fun doInBackground(vararg params: Void?): String {
        // mExecutor runs this work at once, so doInBackground returns only after every row is
        // handed to its view model.
        Tasks.call(
            mExecutor,
            Callable<Unit> {

                // Every goal row takes goalUID as its id, so all goals inserted here share it. A
                // null field hit by a !! unwrap throws, which fails the Task, and no further rows
                // are inserted.
                for (ideas in goalMap)
                {
                    val data=GoalsData(
                        ideas.goalName!!,
                        ideas.imagePath!!,
                        ideas.goalDescription!!,
                        ideas.imgname!!,
                        ideas.goalWhy!!,
                        ideas.goalCat!!,
                        ideas.importance!!,
                        goalUID,
                        ideas.goalTimeline,
                        "goal",
                        ideas.completedDate!!,
                        ideas.todoCount,
                        ideas.doneCount,
                        ideas.todayCount,
                        ideas.routineCount,
                        0,

                    )
                    goalsViewModel.insert(data)

                    // The 0 and 5 passed here are the same for every goal and step, unlike the
                    // gallery loop, which passes each item's position and the list size.
                    ViewGoalIdea().addImage(goalUID,ideas.imagePath!!,0,loader,0,5,context)

                }

                if(stepMap.size!=0){
                    for (ideas in stepMap)
                    {
                        val data=DataSteps(
                            ideas.goalName!!,
                            ideas.goalTimeline,
                            ideas.imagePath!!,
                            ideas.stepName!!,
                            ideas.stepDescription!!,
                            ideas.days!!,
                            ideas.cat!!,
                            ideas.stepUID!!,
                            goalUID,
                            ideas.type,
                            ideas.count,
                            ideas.routine,
                            ideas.completed!!,
                            ideas.pos,
                            ideas.planpos,
                            ideas.dailypos

                        )

                        stepsViewModel.insertSteps(data)
                        // Step images are keyed by each step's own stepUID, while goal images use
                        // goalUID.
                        ViewGoalIdea().addImage(ideas.stepUID!!,ideas.imagePath!!,2,loader,0,5,context)
                    }
                }

                val total=galMap.size
                for(gallery in galMap){


                    // A new random UUID is made for every row, so no two gallery rows share that
                    // id, even when imageURL repeats.
                    val data=GalleryData(
                        gallery.imageURL!!,
                        "",
                        "",
                        (UUID.randomUUID().toString()),
                        goalUID,
                        gallery.key!!,
                        0
                    )
                    galleryViewModel.insertGallery(data)


                    // indexOf returns the first element equal to gallery, so for three distinct
                    // entries pos runs 0, 1, 2 against a total of 3.
                    val pos=galMap.indexOf(gallery)
                    ViewGoalIdea().addImage(gallery.key!!,gallery.imageURL!!,1,loader,pos,total,context)
                }


            }
        ).addOnCompleteListener {
            // With no executor given, this listener runs on the main thread and fires on failure
            // as well as success, so the loader is hidden either way.
            loader.visibility=View.GONE
        }

        // The result is always empty, and onPostExecute only passes it to super.
        return ""

    }


}
