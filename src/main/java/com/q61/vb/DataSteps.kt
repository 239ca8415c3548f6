package com.q61.vb

data class DataSteps(
    var goalName: String,
    var goalTimeline: Int,
    var imagePath: String, // location to the images
    var stepName: String,
    var stepDescription: String,
    var days: String,
    var cat: String, // category of the step
    var stepUID: String,
    var goalUID: String,
    var type: Int,
    var count: Int,
    var routine: Int,
    var completed: String,
    var pos: Int, // position
    var planpos: Int, // plan position relative to plan
    var dailypos: Int // daily position relative to daily
) {
    /**
     * Outside the constructor, id is ignored by equals, hashCode and copy; copies restart at 0.
     */
    var id: Int = 0
}
