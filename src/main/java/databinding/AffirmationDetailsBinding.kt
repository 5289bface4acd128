/*
 * Binds the category details layout: a shared toolbar, two image views, the entry list with its
 * empty-state text, the Previous and Next buttons and the banner slot. The toolbar comes from
 * TodayToolbarBinding.bind on the included view with id toolbar. Every other field is found by id
 * from the root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R

/** Entries of one category side by side, with Previous/Next (layout affirmation_details). */
class AffirmationDetailsBinding private constructor(
    val root: LinearLayout,
    val toolbar: TodayToolbarBinding,
    val affirmationLayout: ImageView,
    val factsLayout: ImageView,
    val recyclerView: RecyclerView,
    val noDataView: TextView,
    val previousButton: Button,
    val nextButton: Button,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): AffirmationDetailsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): AffirmationDetailsBinding {
            val view = inflater.inflate(R.layout.affirmation_details, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The root must be a LinearLayout. findViewById searches the whole subtree, so ids inside
         * the included toolbar can also be reached from here, but the toolbar is still bound
         * separately.
         */
        fun bind(view: View): AffirmationDetailsBinding = AffirmationDetailsBinding(
            view as LinearLayout,
            TodayToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.affirmationLayout),
            view.findViewById(R.id.factsLayout),
            view.findViewById(R.id.recyclerView),
            view.findViewById(R.id.noDataView),
            view.findViewById(R.id.previousButton),
            view.findViewById(R.id.nextButton),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
