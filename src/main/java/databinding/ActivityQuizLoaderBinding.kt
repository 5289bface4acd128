/*
 * Binds the calculating screen, which holds two separate ProgressBars, loveLoader and
 * gratitudeLoader, plus a title text and banner container; bind fetches both loaders and leaves
 * their visibility as the layout sets it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.example.soulcompanion.R

/** "Calculating" screen before a quiz result (layout activity_quiz_loader). */
class ActivityQuizLoaderBinding private constructor(
    val root: LinearLayout,
    val titleText: TextView,
    val loveLoader: ProgressBar,
    val gratitudeLoader: ProgressBar,
    val bannerContainer: FrameLayout
) {
    companion object {
        /**
         * Defaults to no parent and no attaching.
         */
        fun inflate(inflater: LayoutInflater): ActivityQuizLoaderBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityQuizLoaderBinding {
            val view = inflater.inflate(R.layout.activity_quiz_loader, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Both loaders share the ProgressBar type, so their order here has to match the
         * constructor to avoid swapping them silently.
         */
        fun bind(view: View): ActivityQuizLoaderBinding = ActivityQuizLoaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.titleText),
            view.findViewById(R.id.loveLoader),
            view.findViewById(R.id.gratitudeLoader),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
