/*
 * Gives the Ask answer screen typed access to its included toolbar, sign text, scrolling answer
 * area, empty-state text, two buttons and ad container. inflate builds the tree and hands it to
 * bind, which resolves every field once; the binding holds no other state.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.example.soulcompanion.R

/** Ask module answer screen (layout activity_ask_answer). */
class ActivityAskAnswerBinding private constructor(
    val root: LinearLayout,
    val toolbar: ModuleToolbarBinding,
    val zodiacText: TextView,
    val answerLayout: ScrollView,
    val answerView: TextView,
    val emptyText: TextView,
    val askButton: Button,
    val nextButton: Button,
    val adContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityAskAnswerBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityAskAnswerBinding {
            val view = inflater.inflate(R.layout.activity_ask_answer, parent, false)
            // The view is always inflated unattached; adding it to the parent is a separate step
            // taken only when attach is true, and it needs a non-null parent.
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Arguments are positional and follow the constructor's order; the toolbar include is
         * found by id and handed to ModuleToolbarBinding.bind.
         */
        fun bind(view: View): ActivityAskAnswerBinding = ActivityAskAnswerBinding(
            view as LinearLayout,
            ModuleToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.zodiacText),
            view.findViewById(R.id.answerLayout),
            view.findViewById(R.id.answerView),
            view.findViewById(R.id.emptyText),
            view.findViewById(R.id.askButton),
            view.findViewById(R.id.nextButton),
            view.findViewById(R.id.adContainer)
        )
    }
}
