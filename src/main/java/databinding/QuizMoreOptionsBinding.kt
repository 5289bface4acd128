/*
 * Wraps the quiz_more_options panel, which holds four option rows, each with its own button, all
 * found by id under one LinearLayout. inflate creates the panel and bind wraps one that already
 * exists.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.example.soulcompanion.R

/**
 * The "more options" panel of the quiz result screens (layout quiz_more_options), included as
 * `moreOptions`. Its root is layoutMoreOptions.
 */
class QuizMoreOptionsBinding private constructor(
    val root: LinearLayout,
    val layoutMoreOptions: LinearLayout,
    val layoutGratitudeQuiz: LinearLayout,
    val layoutLoveQuiz: LinearLayout,
    val layoutSoulmate: LinearLayout,
    val layoutSecretCrush: LinearLayout,
    val btnGratitudeQuiz: Button,
    val btnLoveQuiz: Button,
    val btnSoulmate: Button,
    val btnSecretCrush: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): QuizMoreOptionsBinding = inflate(inflater, null, false)

        /**
         * Inflates against the parent for its layout params, then adds the view to the parent only
         * when attach is true.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): QuizMoreOptionsBinding {
            val view = inflater.inflate(R.layout.quiz_more_options, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Passes view twice, so root and layoutMoreOptions are the same object. Changing the
         * visibility of either one affects all four rows.
         */
        fun bind(view: View): QuizMoreOptionsBinding = QuizMoreOptionsBinding(
            view as LinearLayout,
            view,
            view.findViewById(R.id.layoutGratitudeQuiz),
            view.findViewById(R.id.layoutLoveQuiz),
            view.findViewById(R.id.layoutSoulmate),
            view.findViewById(R.id.layoutSecretCrush),
            view.findViewById(R.id.btnGratitudeQuiz),
            view.findViewById(R.id.btnLoveQuiz),
            view.findViewById(R.id.btnSoulmate),
            view.findViewById(R.id.btnSecretCrush)
        )
    }
}
