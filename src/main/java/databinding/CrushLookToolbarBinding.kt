/*
 * Binds the toolbar included in the crush look layout; CrushLookBinding.bind calls it with the
 * included view.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Toolbar of the crush look screen (layout crush_look_toolbar), included as `toolbar`. */
class CrushLookToolbarBinding private constructor(
    val root: LinearLayout,
    val btnBack: ImageView,
    val tvTitle: TextView,
    val btnSpeak: ImageView,
    val ivAction: ImageView
) {
    companion object {
        /**
         * Casts the root to LinearLayout, then looks up back, title, speak and action only inside
         * this toolbar.
         */
        fun bind(view: View): CrushLookToolbarBinding = CrushLookToolbarBinding(
            view as LinearLayout,
            view.findViewById(R.id.btnBack),
            view.findViewById(R.id.tvTitle),
            view.findViewById(R.id.btnSpeak),
            view.findViewById(R.id.ivAction)
        )
    }
}
