package com.q61.vb

data class DataRituals(
    var goalName: String,
    var goalTimeline: String,
    var imagePath: String, // location to the images
    var ritualName: String,
    var ritualDescription: String,
    var days: String,
    var ritualUID: String,
    var goalUID: String,
    var type: Int,
    var count: Int,
    var completed: String,
    var ritGoal: String,
    var cat: String, // category of the ritual
    var time: String
) {
    /**
     * Body property, so equals, hashCode and copy ignore it, and copies restart at 0.
     */
    var id: Int = 0
}
