/*
 * Wraps way_to_gratitude: a header handed to WayToGratitudeHeaderBinding, a summary TextView, a
 * next button and a banner container under a LinearLayout root.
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

/** Summary of the gratitude result (layout way_to_gratitude). */
class WayToGratitudeBinding private constructor(
    val root: LinearLayout,
    val headerLayout: WayToGratitudeHeaderBinding,
    val summaryText: TextView,
    val nextButton: Button,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): WayToGratitudeBinding = inflate(inflater, null, false)

        /**
         * The one-argument overload calls this with no parent and attach false, which leaves the
         * view detached.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): WayToGratitudeBinding {
            val view = inflater.inflate(R.layout.way_to_gratitude, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The header binding is built from the view with id headerLayout before the constructor
         * runs.
         */
        fun bind(view: View): WayToGratitudeBinding = WayToGratitudeBinding(
            view as LinearLayout,
            WayToGratitudeHeaderBinding.bind(view.findViewById(R.id.headerLayout)),
            view.findViewById(R.id.summaryText),
            view.findViewById(R.id.nextButton),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
