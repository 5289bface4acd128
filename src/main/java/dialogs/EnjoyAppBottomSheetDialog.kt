package dialogs

import android.app.Activity
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R

/**
 * Shown on Home's back press in place of the exit sheet: Rate us opens the rating dialog, Exit
 * closes the whole task.
 */
class EnjoyAppBottomSheetDialog(@Suppress("UNUSED_PARAMETER") activity: Activity? = null) :
    PromptSheet(R.string.utils_enjoy_title, R.string.utils_enjoy_message, R.string.utils_rate_us, R.string.utils_exit) {

    override fun onPositive() {
        MyApplication.getInstance().showRatingDialog(requireActivity(), requireActivity().javaClass.simpleName)
    }

    override fun onNegative() {
        requireActivity().finishAffinity()
    }
}
