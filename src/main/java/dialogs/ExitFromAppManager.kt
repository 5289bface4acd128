package dialogs

import android.content.Context
import utils.AppPrefs

/** Lets the result feedback sheet appear at most once a day: markShown stamps the time. */
class ExitFromAppManager(context: Context) {

    private val prefs = AppPrefs.getInstance(context)!!

    fun canShow(): Boolean {
        val lastShown = prefs.getString(KEY_LAST_SHOWN, "0")!!.toLong()
        return System.currentTimeMillis() - lastShown >= DAY_MILLIS
    }

    fun markShown() {
        prefs.putString(KEY_LAST_SHOWN, System.currentTimeMillis().toString())
    }

    private companion object {
        const val KEY_LAST_SHOWN = "result_feedback_last_shown"
        const val DAY_MILLIS = 24L * 60 * 60 * 1000
    }
}
