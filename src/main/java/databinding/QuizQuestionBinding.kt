/*
 * Binds the quiz_question layout: a toolbar wrapped by QuizToolbarBinding, a
 * RoundCornerProgressBar with a question counter, a ViewPager2, a result button and a banner
 * container. inflate creates the tree and bind collects the views.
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

/** Question pager of the quizzes (layout quiz_question). */
class QuizQuestionBinding private constructor(
    val root: LinearLayout,
    val toolbar: QuizToolbarBinding,
    val progressBar: RoundCornerProgressBar,
    val tvQuestionCount: TextView,
    val viewPager: ViewPager2,
    val btnResult: Button,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): QuizQuestionBinding = inflate(inflater, null, false)

        /**
         * Inflates against the parent without attaching, then adds the view only if attach is
         * true. A true attach with a null parent throws at !!.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): QuizQuestionBinding {
            val view = inflater.inflate(R.layout.quiz_question, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The view with id toolbar is passed to QuizToolbarBinding.bind, which casts it to
         * LinearLayout.
         */
        fun bind(view: View): QuizQuestionBinding = QuizQuestionBinding(
            view as LinearLayout,
            QuizToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.tvQuestionCount),
            view.findViewById(R.id.viewPager),
            view.findViewById(R.id.btnResult),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
