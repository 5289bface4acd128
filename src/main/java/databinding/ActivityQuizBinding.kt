/*
 * Binds the secret crush quiz screen: a CrushQuizHeaderBinding from the header include, a
 * RoundCornerProgressBar, the question counter, a ViewPager2, the next button and an ad container.
 * bind resolves them once; progress and paging state live in those widgets, not in the binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.example.soulcompanion.R
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar

/** Secret crush quiz (layout activity_quiz). */
class ActivityQuizBinding private constructor(
    val root: LinearLayout,
    val header: CrushQuizHeaderBinding,
    val progressBar: RoundCornerProgressBar,
    val questionCountText: TextView,
    val viewPager: ViewPager2,
    val nextButton: Button,
    val adContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityQuizBinding = inflate(inflater, null, false)

        /**
         * The parent helps build layout params but isn't attached to by the inflater; addView does
         * that when attach is true.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityQuizBinding {
            val view = inflater.inflate(R.layout.activity_quiz, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * progressBar must be a RoundCornerProgressBar in the layout, not a platform ProgressBar,
         * or the cast at this call fails.
         */
        fun bind(view: View): ActivityQuizBinding = ActivityQuizBinding(
            view as LinearLayout,
            CrushQuizHeaderBinding.bind(view.findViewById(R.id.header)),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.questionCountText),
            view.findViewById(R.id.viewPager),
            view.findViewById(R.id.nextButton),
            view.findViewById(R.id.adContainer)
        )
    }
}
