/*
 * Typed access to the item_soul_comp_question layout: a question TextView, an answersContainer
 * LinearLayout and a skip button. bind only finds these views and adds no answer views to
 * answersContainer.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** One soul companion question page (layout item_soul_comp_question): title, answers, skip. */
class ItemSoulCompQuestionBinding private constructor(
    val root: LinearLayout,
    val questionText: TextView,
    val answersContainer: LinearLayout,
    val skipButton: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemSoulCompQuestionBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ItemSoulCompQuestionBinding {
            // With attach true, parent must be non-null or parent!! throws. The view is added only
            // after inflation.
            val view = inflater.inflate(R.layout.item_soul_comp_question, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ItemSoulCompQuestionBinding = ItemSoulCompQuestionBinding(
            view as LinearLayout,
            view.findViewById(R.id.questionText),
            view.findViewById(R.id.answersContainer),
            view.findViewById(R.id.skipButton)
        )
    }
}
