package helpers

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/** Readies the screen before it is left: the soft keyboard is closed. */
object ScreenHelper {
    fun prepare(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
