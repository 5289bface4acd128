/*
 * Binds the quiz intro screen's banner container, play button, QuizToolbarBinding, image and info
 * text, all read from the activity_quiz_info root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Quiz intro screen (layout activity_quiz_info). */
class ActivityQuizInfoBinding private constructor(
    val root: LinearLayout,
    val bannerContainer: FrameLayout,
    val btnPlayNow: Button,
    val toolbar: QuizToolbarBinding,
    val ivQuiz: ImageView,
    val tvInfo: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityQuizInfoBinding = inflate(inflater, null, false)

        /**
         * Always inflates with attachToRoot false; a true attach then calls addView on the parent,
         * which must not be null.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityQuizInfoBinding {
            val view = inflater.inflate(R.layout.activity_quiz_info, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Arguments follow the constructor order, banner first, so reordering the fields means
         * reordering this list too.
         */
        fun bind(view: View): ActivityQuizInfoBinding = ActivityQuizInfoBinding(
            view as LinearLayout,
            view.findViewById(R.id.bannerContainer),
            view.findViewById(R.id.btnPlayNow),
            QuizToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.ivQuiz),
            view.findViewById(R.id.tvInfo)
        )
    }
}
