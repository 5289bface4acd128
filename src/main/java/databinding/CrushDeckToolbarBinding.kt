/*
 * Binds the deck toolbar from the included LinearLayout passed in by a parent binding; there is no
 * inflate here.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Toolbar of the deck and zodiac sign screens (layout crush_deck_toolbar), included as `toolbar`. */
class CrushDeckToolbarBinding private constructor(
    val root: LinearLayout,
    val btnBack: ImageView,
    val tvTitle: TextView,
    val btnSpeak: ImageView,
    val endIcon: ImageView
) {
    companion object {
        /**
         * Four children are resolved by id within the toolbar: back, title, speak and the end
         * icon.
         */
        fun bind(view: View): CrushDeckToolbarBinding = CrushDeckToolbarBinding(
            view as LinearLayout,
            view.findViewById(R.id.btnBack),
            view.findViewById(R.id.tvTitle),
            view.findViewById(R.id.btnSpeak),
            view.findViewById(R.id.endIcon)
        )
    }
}
