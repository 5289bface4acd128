package dialogs

import android.app.Activity
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R

/** "Enjoying the app?" from a screen (source): Rate us opens the rating dialog for that screen. */
class EnjoyBottomSheet(@Suppress("UNUSED_PARAMETER") activity: Activity? = null, private val source: String = "") :
    PromptSheet(R.string.utils_enjoy_title, R.string.utils_enjoy_message, R.string.utils_rate_us, R.string.utils_not_now) {

    override fun onPositive() {
        MyApplication.getInstance().showRatingDialog(requireActivity(), source)
    }
}
