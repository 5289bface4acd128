/*
 * Gives typed access to today_facts: a header handed to TodayHeaderBinding, two ImageViews named
 * affirmationLayout and factsLayout, date, category and detail texts, share, enjoy and next
 * buttons, and a banner container. inflate creates the tree and bind collects the views.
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
import com.example.soulcompanion.R

/** Today's affirmation or fact (layout today_facts): the entry, share, rating and Next. */
class TodayFactsBinding private constructor(
    val root: LinearLayout,
    val header: TodayHeaderBinding,
    val affirmationLayout: ImageView,
    val factsLayout: ImageView,
    val dateText: TextView,
    val categoryText: TextView,
    val detailsText: TextView,
    val shareButton: Button,
    val enjoyButton: Button,
    val nextButton: Button,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): TodayFactsBinding = inflate(inflater, null, false)

        /**
         * attach only controls whether the new root is added to parent after inflation. The !!
         * throws if attach is true and parent is null.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): TodayFactsBinding {
            val view = inflater.inflate(R.layout.today_facts, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * affirmationLayout and factsLayout are typed ImageView, so the views with those ids must
         * be image views.
         */
        fun bind(view: View): TodayFactsBinding = TodayFactsBinding(
            view as LinearLayout,
            TodayHeaderBinding.bind(view.findViewById(R.id.header)),
            view.findViewById(R.id.affirmationLayout),
            view.findViewById(R.id.factsLayout),
            view.findViewById(R.id.dateText),
            view.findViewById(R.id.categoryText),
            view.findViewById(R.id.detailsText),
            view.findViewById(R.id.shareButton),
            view.findViewById(R.id.enjoyButton),
            view.findViewById(R.id.nextButton),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
