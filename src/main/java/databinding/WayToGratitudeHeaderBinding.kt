/*
 * Holds the back button and heading of way_to_gratitude_header under a LinearLayout root.
 * WayToGratitudeBinding creates it through bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Header of the way-to-gratitude screen (layout way_to_gratitude_header), included as `headerLayout`. */
class WayToGratitudeHeaderBinding private constructor(
    val root: LinearLayout,
    val backButton: ImageView,
    val headingText: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): WayToGratitudeHeaderBinding = inflate(inflater, null, false)

        /**
         * Inflates with attachToRoot false so the header root is returned and gets the parent's
         * layout params. attach true adds it to the parent, which must not be null.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): WayToGratitudeHeaderBinding {
            val view = inflater.inflate(R.layout.way_to_gratitude_header, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * A root of any other type makes the cast throw ClassCastException.
         */
        fun bind(view: View): WayToGratitudeHeaderBinding = WayToGratitudeHeaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.backButton),
            view.findViewById(R.id.headingText)
        )
    }
}
