package utils

import android.app.Activity

/** Prepares an activity's window before super.onCreate: edge-to-edge, through EdgeToEdgeHelper. */
object AppInitializer {

    /** The one edge-to-edge helper, for callers that write AppInitializer.EdgeToEdgeHelper. */
    val EdgeToEdgeHelper = utils.EdgeToEdgeHelper

    fun enableEdgeToEdge(activity: Activity) {
        EdgeToEdgeHelper.enable(activity)
    }
}
