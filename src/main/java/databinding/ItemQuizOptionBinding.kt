/*
 * Typed access to the item_quiz_option layout: a FrameLayout root wrapping an optionContainer
 * LinearLayout with the option's image and text. Unlike most bindings here, the root is cast to
 * FrameLayout. The inner container has a field of its own beside the root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** One answer in the options grid (layout item_quiz_option): image and text. */
class ItemQuizOptionBinding private constructor(
    val root: FrameLayout,
    val optionContainer: LinearLayout,
    val optionImage: ImageView,
    val optionText: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemQuizOptionBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ItemQuizOptionBinding {
            val view = inflater.inflate(R.layout.item_quiz_option, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * A root of any other type throws ClassCastException at this cast.
         */
        fun bind(view: View): ItemQuizOptionBinding = ItemQuizOptionBinding(
            view as FrameLayout,
            view.findViewById(R.id.optionContainer),
            view.findViewById(R.id.optionImage),
            view.findViewById(R.id.optionText)
        )
    }
}
