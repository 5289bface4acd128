package dialogs

import android.app.Activity
import com.example.soulcompanion.R

/**
 * Asks before leaving the activity it is shown in: Exit closes the whole task, Stay only closes
 * the sheet.
 */
class ExitFromAppFragment(@Suppress("UNUSED_PARAMETER") activity: Activity? = null) :
    PromptSheet(R.string.utils_exit_title, R.string.utils_exit_message, R.string.utils_exit, R.string.utils_stay) {

    override fun onPositive() {
        requireActivity().finishAffinity()
    }
}
