/*
 * Binds the love quiz result screen, including two nested bindings, QuizToolbarBinding for the
 * toolbar include and QuizMoreOptionsBinding for moreOptions. inflate creates the tree and bind
 * resolves the banner, heading, five letter views, subheading and description alongside them.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/**
 * Love quiz result screen (layout activity_love_quiz_result): tvHeader1..tvHeader5 are the five
 * result letters.
 */
class ActivityLoveQuizResultBinding private constructor(
    val root: LinearLayout,
    val bannerContainer: FrameLayout,
    val toolbar: QuizToolbarBinding,
    val tvHeading: TextView,
    val tvHeader1: TextView,
    val tvHeader2: TextView,
    val tvHeader3: TextView,
    val tvHeader4: TextView,
    val tvHeader5: TextView,
    val tvSubheading: TextView,
    val tvDescription: TextView,
    val moreOptions: QuizMoreOptionsBinding
) {
    companion object {
        /**
         * No parent is given, so the root's layout params are not set until it's added somewhere.
         */
        fun inflate(inflater: LayoutInflater): ActivityLoveQuizResultBinding = inflate(inflater, null, false)

        /**
         * Inflates unattached; when attach is true the view is added to the non-null parent
         * afterwards.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityLoveQuizResultBinding {
            val view = inflater.inflate(R.layout.activity_love_quiz_result, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The twelve arguments follow the constructor order, with bannerContainer before toolbar;
         * tvHeader1 to tvHeader5 are all TextViews, so a swap among them would still compile.
         */
        fun bind(view: View): ActivityLoveQuizResultBinding = ActivityLoveQuizResultBinding(
            view as LinearLayout,
            view.findViewById(R.id.bannerContainer),
            QuizToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.tvHeading),
            view.findViewById(R.id.tvHeader1),
            view.findViewById(R.id.tvHeader2),
            view.findViewById(R.id.tvHeader3),
            view.findViewById(R.id.tvHeader4),
            view.findViewById(R.id.tvHeader5),
            view.findViewById(R.id.tvSubheading),
            view.findViewById(R.id.tvDescription),
            QuizMoreOptionsBinding.bind(view.findViewById(R.id.moreOptions))
        )
    }
}
