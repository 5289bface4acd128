/*
 * Typed access to the fragment_quiz_question layout: a question title, a RecyclerView for the
 * answer options and a skip button. Every creation path inflates or receives a view and ends in
 * bind. The RecyclerView is handed back as found, since bind sets no adapter or layout manager.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R

/** One question page (layout fragment_quiz_question). */
class FragmentQuizQuestionBinding private constructor(
    val root: LinearLayout,
    val questionTitle: TextView,
    val optionsList: RecyclerView,
    val skipButton: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentQuizQuestionBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentQuizQuestionBinding {
            // Detached inflation keeps the parent's layout params available without attaching;
            // attach triggers a separate addView.
            val view = inflater.inflate(R.layout.fragment_quiz_question, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): FragmentQuizQuestionBinding = FragmentQuizQuestionBinding(
            view as LinearLayout,
            view.findViewById(R.id.questionTitle),
            view.findViewById(R.id.optionsList),
            view.findViewById(R.id.skipButton)
        )
    }
}
