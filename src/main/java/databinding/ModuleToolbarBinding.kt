/*
 * Typed access to the module_toolbar layout: back, speak and menu ImageViews around a title
 * TextView. bind accepts any LinearLayout that holds these ids, such as an included copy, and
 * searches only beneath it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Toolbar of the Ask and card-slider screens (layout module_toolbar), included as `toolbar`. */
class ModuleToolbarBinding private constructor(
    val root: LinearLayout,
    val backButton: ImageView,
    val titleText: TextView,
    val speakButton: ImageView,
    val menuButton: ImageView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ModuleToolbarBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ModuleToolbarBinding {
            // parent!! throws if attach is true and parent is null.
            val view = inflater.inflate(R.layout.module_toolbar, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ModuleToolbarBinding = ModuleToolbarBinding(
            view as LinearLayout,
            view.findViewById(R.id.backButton),
            view.findViewById(R.id.titleText),
            view.findViewById(R.id.speakButton),
            view.findViewById(R.id.menuButton)
        )
    }
}
