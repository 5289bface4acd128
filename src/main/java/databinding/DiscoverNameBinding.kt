/*
 * Binds the discover_name layout: a toolbar row, a name EditText, a date-of-birth TextView, a next
 * button and a FrameLayout for a native ad. The toolbar is an included layout, so bind finds its
 * root by the id toolbar and hands that view to Toolbar.bind, which looks up the back and action
 * buttons beneath it. The outer and nested bindings therefore refer to the same view tree.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Discover Yourself, name and birth date (layout discover_name). */
class DiscoverNameBinding private constructor(
    val root: LinearLayout,
    val toolbar: Toolbar,
    val nameEdit: EditText,
    val dobText: TextView,
    val nextButton: Button,
    val nativeAdContainer: FrameLayout
) {
    /** The toolbar row (id toolbar): back and an end action. */
    class Toolbar(
        val root: LinearLayout,
        val backButton: ImageView,
        val actionView: ImageView
    ) {
        companion object {
            /**
             * Searching from the toolbar view limits backButton and actionView to that row,
             * whatever else the screen holds.
             */
            fun bind(view: View): Toolbar = Toolbar(
                view as LinearLayout,
                view.findViewById(R.id.backButton),
                view.findViewById(R.id.actionView)
            )
        }
    }

    companion object {
        fun inflate(inflater: LayoutInflater): DiscoverNameBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): DiscoverNameBinding {
            val view = inflater.inflate(R.layout.discover_name, parent, false)
            // parent must be non-null when attach is true, or parent!! throws.
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): DiscoverNameBinding = DiscoverNameBinding(
            view as LinearLayout,
            Toolbar.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.nameEdit),
            view.findViewById(R.id.dobText),
            view.findViewById(R.id.nextButton),
            view.findViewById(R.id.nativeAdContainer)
        )
    }
}
