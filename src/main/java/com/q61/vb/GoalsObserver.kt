/*
 * Receives goal lists through an androidx Observer and switches the VisionBoard screen between the
 * goals list and a placeholder card. For a non-empty list, it builds a list of goal-to-UID maps,
 * passes both lists to board.adapterVB, and attaches that adapter to board.rv. For an empty list,
 * it fills the placeholder texts with goal or achievement strings, chosen by goalType, and makes
 * the card open the intro screen. Both paths hide the dashboard loader overlay. board is public so
 * the click listeners built here can use the activity to start screens and show sheets.
 */
package com.q61.vb

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

// Shows the goals list or, when there are none, a placeholder card
class GoalsObserver(
    val board: VisionBoard,
    private val goalType: String,
    private val viewMode: Int,
    private val type: Int
) : Observer<List<GoalsData>?> {

    ///////////////////////////////////////////////////////////////////////////
    //                      onChange methods & adapters                      //
    ///////////////////////////////////////////////////////////////////////////

    override fun onChanged(goalsList: List<GoalsData>?) {
        // A null list returns at once, so the views, the adapter and the loader overlay keep
        // whatever state they had before.
        if (goalsList == null) return

        // Holds one single-entry map per goal, in list order, pairing the goal object with its
        // goalUID; for goals A and B it ends as [{A to A.goalUID}, {B to B.goalUID}].
        val goalsMap = ArrayList<Map<GoalsData, String>>()

        run {
            goalsList.forEach {
                goalsMap.add(mapOf(it to it.goalUID))
                if (goalsList.isEmpty()) {

                    //////////////////////////////////////////////////////////
                    //                      New Goals                       //
                    //////////////////////////////////////////////////////////
                    if (goalType == "goal") {
                        board.findViewById<RelativeLayout>(R.id.rvGoalsConVB).visibility =
                            View.GONE
                        board.findViewById<ConstraintLayout>(R.id.phGoalsConVB).visibility =
                            View.VISIBLE
                        board.findViewById<TextView>(R.id.phGoalsTextVB).text =
                            board.getString(R.string.phgoal)
                        board.findViewById<TextView>(R.id.phAddText).text =
                            board.getString(R.string.phaddgoal)
                        board.findViewById<ConstraintLayout>(R.id.loaderBG_Dashboard).visibility = View.GONE
                        board.findViewById<CardView>(R.id.phGoalsCardVB)
                            .setOnClickListener(AddGoalClickListener(this))
                    }

                    ///////////////////////////////////////////////////////////////
                    //                          Achievements                     //
                    ///////////////////////////////////////////////////////////////
                    else {
                        board.findViewById<RelativeLayout>(R.id.rvGoalsConVB).visibility =
                            View.GONE
                        board.findViewById<ConstraintLayout>(R.id.phGoalsConVB).visibility =
                            View.VISIBLE
                        board.findViewById<TextView>(R.id.phGoalsTextVB).text =
                            board.getString(R.string.phach)
                        board.findViewById<TextView>(R.id.phAddText).text =
                            board.getString(R.string.phaddach)
                        board.findViewById<ConstraintLayout>(R.id.loaderBG_Dashboard).visibility = View.GONE
                        board.findViewById<CardView>(R.id.phGoalsCardVB).setOnClickListener(
                            AddAchievementClickListener(this)
                        )
                    }

                } else {

                    ///////////////////////////////////////////////////////////////
                    //                          Main Rv-Adapter                  //
                    ///////////////////////////////////////////////////////////////
                    board.findViewById<RelativeLayout>(R.id.rvGoalsConVB).visibility =
                        View.VISIBLE
                    // Hides the placeholder container so only the list container shows.
                    board.findViewById<ConstraintLayout>(R.id.phGoalsConVB).visibility =
                        View.GONE
                    // ArrayList(goalsList) gives the adapter its own list instance; viewMode and
                    // type come unchanged from the constructor, and the color comes from the
                    // board's themeColor.
                    board.adapterVB.setGoals(
                        ArrayList(goalsList), goalsMap, viewMode, type, board.themeColor
                    )

                    /////////////////////////////////////////////////////////
                    //                      adapter                        //
                    /////////////////////////////////////////////////////////
                    board.rv.adapter = board.adapterVB
                    // The loader overlay is hidden only after the adapter has been set on
                    // board.rv.
                    board.findViewById<ConstraintLayout>(R.id.loaderBG_Dashboard).visibility = View.GONE
                }
            }
        }

        // An empty list never enters the forEach loop above, so this block alone sets up the
        // placeholder: it hides the list container and shows the placeholder container.
        if (goalsList.isEmpty()) {

            // Only a goalType of exactly "goal" gets the goal texts; any other value gets the
            // achievement texts.
            if (goalType == "goal") {
                board.findViewById<RelativeLayout>(R.id.rvGoalsConVB).visibility = View.GONE
                board.findViewById<ConstraintLayout>(R.id.phGoalsConVB).visibility = View.VISIBLE
                board.findViewById<TextView>(R.id.phGoalsTextVB).text =
                    board.getString(R.string.phgoal)
                board.findViewById<TextView>(R.id.phAddText).text =
                    board.getString(R.string.phaddgoal)
                board.findViewById<ConstraintLayout>(R.id.loaderBG_Dashboard).visibility = View.GONE
                // Tapping the placeholder card here starts the intro screen through
                // GoalsIntroClickListener, which reads board from this observer, rather than
                // opening an add sheet.
                board.findViewById<CardView>(R.id.phGoalsCardVB)
                    .setOnClickListener(GoalsIntroClickListener(this))
            } else {
                board.findViewById<RelativeLayout>(R.id.rvGoalsConVB).visibility = View.GONE
                board.findViewById<ConstraintLayout>(R.id.phGoalsConVB).visibility = View.VISIBLE
                board.findViewById<TextView>(R.id.phGoalsTextVB).text =
                    board.getString(R.string.phach)
                board.findViewById<TextView>(R.id.phAddText).text =
                    board.getString(R.string.phaddach)
                board.findViewById<ConstraintLayout>(R.id.loaderBG_Dashboard).visibility = View.GONE
                // The achievements placeholder card also leads to the intro screen.
                board.findViewById<CardView>(R.id.phGoalsCardVB)
                    .setOnClickListener(AchievementsIntroClickListener(this))
            }

        }
    }
}
