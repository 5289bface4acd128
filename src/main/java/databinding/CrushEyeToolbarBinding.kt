/*
 * Binds the eye colour toolbar from its included LinearLayout; callers reach it only through bind.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Toolbar of the eye colour screen (layout crush_eye_toolbar), included as `toolbar`. */
class CrushEyeToolbarBinding private constructor(
    val root: LinearLayout,
    val ivBack: ImageView,
    val tvTitle: TextView,
    val ivOption: ImageView
) {
    companion object {
        /**
         * Casts the root first, then looks up the back icon, the title and the option icon inside
         * the toolbar.
         */
        fun bind(view: View): CrushEyeToolbarBinding = CrushEyeToolbarBinding(
            view as LinearLayout,
            view.findViewById(R.id.ivBack),
            view.findViewById(R.id.tvTitle),
            view.findViewById(R.id.ivOption)
        )
    }
}
