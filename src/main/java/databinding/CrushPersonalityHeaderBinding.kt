/*
 * Binds the personality screen header from the included LinearLayout that a parent hands over; it
 * offers bind and no inflate.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Header of the personality screen (layout crush_personality_header), included as `header`. */
class CrushPersonalityHeaderBinding private constructor(
    val root: LinearLayout,
    val backButton: ImageView,
    val traitTitleText: TextView,
    val speakButton: ImageView,
    val extraView: ImageView
) {
    companion object {
        /**
         * Four children are found by id inside the header: back, the trait title, speak and an
         * extra image.
         */
        fun bind(view: View): CrushPersonalityHeaderBinding = CrushPersonalityHeaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.backButton),
            view.findViewById(R.id.traitTitleText),
            view.findViewById(R.id.speakButton),
            view.findViewById(R.id.extraView)
        )
    }
}
