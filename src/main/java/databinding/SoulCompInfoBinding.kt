/*
 * Wraps the soul_comp_info screen. Its toolbar row has no separate binding class, so the nested
 * Toolbar class wraps it. bind builds that Toolbar from the view with id toolbar before passing on
 * the other fields, and both inflate overloads end in bind.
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

/** Soul companion intro screen (layout soul_comp_info): HTML info text and Continue. */
class SoulCompInfoBinding private constructor(
    val root: LinearLayout,
    val toolbar: Toolbar,
    val infoTextView: TextView,
    val continueButton: Button,
    val bannerContainer: FrameLayout
) {
    /** The toolbar row (id toolbar): back and the end icon. */
    class Toolbar(val root: LinearLayout, val backButton: ImageView, val endIcon: ImageView) {
        /**
         * Toolbar has a public constructor, but the outer class builds it through this bind.
         */
        companion object {
            /**
             * The toolbar view must be a LinearLayout. Its two icons are searched for only inside
             * that view, not across the whole screen.
             */
            fun bind(view: View): Toolbar =
                Toolbar(view as LinearLayout, view.findViewById(R.id.backButton), view.findViewById(R.id.endIcon))
        }
    }

    companion object {
        fun inflate(inflater: LayoutInflater): SoulCompInfoBinding = inflate(inflater, null, false)

        /**
         * Returns a binding of the new root whether or not it was added to parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): SoulCompInfoBinding {
            val view = inflater.inflate(R.layout.soul_comp_info, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): SoulCompInfoBinding = SoulCompInfoBinding(
            view as LinearLayout,
            Toolbar.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.infoTextView),
            view.findViewById(R.id.continueButton),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
