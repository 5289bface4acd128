/*
 * Binds the element_result layout: a header row, the first element's image and text, a
 * secondElementLayout holding the second element's image and text, finish and continue buttons,
 * and a banner FrameLayout. The header is an included row handled by the nested Header binder,
 * which bind calls with the view found under the id header. secondElementLayout is its own field,
 * so the second element's whole block is reachable as one view besides its image and text.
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

/** Stage result of the soul companion quiz (layout element_result): top and second element. */
class ElementResultBinding private constructor(
    val root: LinearLayout,
    val header: Header,
    val firstElementImage: ImageView,
    val firstElementText: TextView,
    val secondElementLayout: LinearLayout,
    val secondElementImage: ImageView,
    val secondElementText: TextView,
    val finishButton: Button,
    val continueButton: Button,
    val bannerContainer: FrameLayout
) {
    /** The header row (id header): header icon, back and the title. */
    class Header(val root: LinearLayout, val headerIcon: ImageView, val backButton: ImageView, val titleText: TextView) {
        companion object {
            /**
             * Children are looked up from the header row, so titleText here is the header's own,
             * whatever other views the page holds.
             */
            fun bind(view: View): Header = Header(
                view as LinearLayout,
                view.findViewById(R.id.headerIcon),
                view.findViewById(R.id.backButton),
                view.findViewById(R.id.titleText)
            )
        }
    }

    companion object {
        fun inflate(inflater: LayoutInflater): ElementResultBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ElementResultBinding {
            // This uses the same two-step inflate as the other bindings: detached, then addView on
            // request. A null parent with attach true throws.
            val view = inflater.inflate(R.layout.element_result, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ElementResultBinding = ElementResultBinding(
            view as LinearLayout,
            Header.bind(view.findViewById(R.id.header)),
            view.findViewById(R.id.firstElementImage),
            view.findViewById(R.id.firstElementText),
            view.findViewById(R.id.secondElementLayout),
            view.findViewById(R.id.secondElementImage),
            view.findViewById(R.id.secondElementText),
            view.findViewById(R.id.finishButton),
            view.findViewById(R.id.continueButton),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
