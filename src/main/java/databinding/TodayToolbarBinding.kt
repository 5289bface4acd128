/*
 * Holds a back button, title and menu button found under the LinearLayout root of today_toolbar.
 * TodayCateDetailsBinding gets it by calling bind on its toolbar view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Toolbar of the category entries and details screens (layout today_toolbar), included as `toolbar`. */
class TodayToolbarBinding private constructor(
    val root: LinearLayout,
    val backButton: ImageView,
    val titleText: TextView,
    val menuButton: ImageView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): TodayToolbarBinding = inflate(inflater, null, false)

        /**
         * The inflated root, not the parent, is bound. attach true adds the root to the parent,
         * which must not be null.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): TodayToolbarBinding {
            val view = inflater.inflate(R.layout.today_toolbar, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * A root other than LinearLayout makes the cast throw ClassCastException.
         */
        fun bind(view: View): TodayToolbarBinding = TodayToolbarBinding(
            view as LinearLayout,
            view.findViewById(R.id.backButton),
            view.findViewById(R.id.titleText),
            view.findViewById(R.id.menuButton)
        )
    }
}
