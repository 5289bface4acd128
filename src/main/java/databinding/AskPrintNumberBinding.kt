/*
 * Binds the rolled number screen: a title text, the number text, the next button and the banner
 * container, under a LinearLayout root. Building a binding always ends in bind, whether the tree
 * is inflated here or supplied by the caller.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Rolled number screen (layout ask_print_number). */
class AskPrintNumberBinding private constructor(
    val root: LinearLayout,
    val tvNumberTitle: TextView,
    val tvNumber: TextView,
    val btnNext: Button,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): AskPrintNumberBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): AskPrintNumberBinding {
            val view = inflater.inflate(R.layout.ask_print_number, parent, false)
            // With a non-null parent and attachToParent false, the root still takes its layout
            // params from parent, and addView then attaches it with those params.
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): AskPrintNumberBinding = AskPrintNumberBinding(
            view as LinearLayout,
            view.findViewById(R.id.tvNumberTitle),
            view.findViewById(R.id.tvNumber),
            view.findViewById(R.id.btnNext),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
