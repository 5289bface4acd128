package dialogs

import android.app.Activity
import android.widget.Toast
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R

/** "Did you like your result?" after a result screen (source): Yes opens the rating dialog. */
class ResultFeedbackBottomSheet(@Suppress("UNUSED_PARAMETER") activity: Activity? = null, private val source: String = "") :
    PromptSheet(R.string.utils_result_title, R.string.utils_result_message, R.string.utils_yes, R.string.utils_no) {

    override fun onPositive() {
        MyApplication.getInstance().showRatingDialog(requireActivity(), source)
    }

    override fun onNegative() {
        Toast.makeText(requireContext(), R.string.utils_feedback_thanks, Toast.LENGTH_SHORT).show()
    }
}
