/*
 * Holds the views of the quiz_toolbar row: back, menu, reset and speak icons around a title.
 * QuizQuestionBinding obtains it by calling bind on its toolbar view, and inflate can also create
 * one alone.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Toolbar of the quiz screens (layout quiz_toolbar), included as `toolbar`. */
class QuizToolbarBinding private constructor(
    val root: LinearLayout,
    val ivBack: ImageView,
    val ivMenu: ImageView,
    val tvTitle: TextView,
    val ivReset: ImageView,
    val ivSpeak: ImageView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): QuizToolbarBinding = inflate(inflater, null, false)

        /**
         * Inflating with the parent but attachToRoot false returns the toolbar root itself. attach
         * true then adds it, and needs a non-null parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): QuizToolbarBinding {
            val view = inflater.inflate(R.layout.quiz_toolbar, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Receives the view with id toolbar, so the cast applies to that view.
         */
        fun bind(view: View): QuizToolbarBinding = QuizToolbarBinding(
            view as LinearLayout,
            view.findViewById(R.id.ivBack),
            view.findViewById(R.id.ivMenu),
            view.findViewById(R.id.tvTitle),
            view.findViewById(R.id.ivReset),
            view.findViewById(R.id.ivSpeak)
        )
    }
}
