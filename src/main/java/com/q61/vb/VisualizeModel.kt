package com.q61.vb

/**
 * One Visualize page. Visualize builds it from a goal, achievement, motivation or gallery row, and
 * VisualizePager reads it back under the page's own names.
 */
class VisualizeModel(goalName: String?, imagePath: String?, goalDescription: String?, goalCat: String?) {
    val title = goalName
    val imageURL = imagePath
    val desc = goalDescription
    val category = goalCat
}
