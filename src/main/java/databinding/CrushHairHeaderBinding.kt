/*
 * Binds the hair colour header from the view a parent binding passes in; there is no inflate here.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Header of the hair colour screen (layout crush_hair_header), included as `header`. */
class CrushHairHeaderBinding private constructor(
    val root: LinearLayout,
    val backButton: ImageView,
    val titleText: TextView,
    val actionButton: ImageView
) {
    companion object {
        /**
         * The root cast throws ClassCastException if the included header is not a LinearLayout.
         */
        fun bind(view: View): CrushHairHeaderBinding = CrushHairHeaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.backButton),
            view.findViewById(R.id.titleText),
            view.findViewById(R.id.actionButton)
        )
    }
}
