/*
 * Holds the header row's icon, back button and title, found under the LinearLayout root of
 * today_header. TodayCategoryBinding and TodayFactsBinding build it through bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Header row of the today and category screens (layout today_header), included as `header`. */
class TodayHeaderBinding private constructor(
    val root: LinearLayout,
    val headerIcon: ImageView,
    val backButton: ImageView,
    val titleText: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): TodayHeaderBinding = inflate(inflater, null, false)

        /**
         * Returns a binding for a fresh tree. The parent supplies layout params, and receives the
         * view only when attach is true.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): TodayHeaderBinding {
            val view = inflater.inflate(R.layout.today_header, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The cast throws for a root that is not a LinearLayout.
         */
        fun bind(view: View): TodayHeaderBinding = TodayHeaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.headerIcon),
            view.findViewById(R.id.backButton),
            view.findViewById(R.id.titleText)
        )
    }
}
