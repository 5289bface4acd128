/*
 * Gives typed access to quiz_start: two content panels and a banner container, found by id under
 * one LinearLayout root. inflate creates the tree and bind looks the views up.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.example.soulcompanion.R

/** "Get ready" screen of the quizzes (layout quiz_start): one content panel per quiz. */
class QuizStartBinding private constructor(
    val root: LinearLayout,
    val defaultContent: LinearLayout,
    val gratitudeContent: LinearLayout,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): QuizStartBinding = inflate(inflater, null, false)

        /**
         * attach only decides whether the new view is added to parent. The returned binding is the
         * same either way.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): QuizStartBinding {
            val view = inflater.inflate(R.layout.quiz_start, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The root cast throws ClassCastException for a root that is not a LinearLayout.
         */
        fun bind(view: View): QuizStartBinding = QuizStartBinding(
            view as LinearLayout,
            view.findViewById(R.id.defaultContent),
            view.findViewById(R.id.gratitudeContent),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
