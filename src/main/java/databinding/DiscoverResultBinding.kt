/*
 * Binds the discover_result layout: a toolbar, itemLayout with cardImage, pagerLayout holding a
 * ViewPager2 and a ScrollingPagerIndicator for its dots, the detail text, the moreFeatures block
 * of four cards each paired with a button, and an ad container. bind resolves the top-level views
 * by id and delegates the two included blocks to the nested Toolbar and MoreFeatures binders, each
 * of which searches only within its own root. itemLayout and pagerLayout are both exposed side by
 * side, and nothing here picks between them.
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
import androidx.viewpager2.widget.ViewPager2
import com.example.soulcompanion.R
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

/**
 * Discover Yourself result (layout discover_result): a picked sign's card (itemLayout) or the
 * sign pager (pagerLayout), the sign's text and the cards of the other modules.
 */
class DiscoverResultBinding private constructor(
    val root: LinearLayout,
    val toolbar: Toolbar,
    val itemLayout: LinearLayout,
    val cardImage: ImageView,
    val pagerLayout: LinearLayout,
    val viewPager: ViewPager2,
    val dotsIndicator: ScrollingPagerIndicator,
    val detailText: TextView,
    val moreFeatures: MoreFeatures,
    val adContainer: FrameLayout
) {
    /** The toolbar row (id toolbar): back, title, speak and menu. */
    class Toolbar(
        val root: LinearLayout,
        val backButton: ImageView,
        val titleText: TextView,
        val speakButton: ImageView,
        val menuButton: ImageView
    ) {
        companion object {
            /**
             * The toolbar root is cast to LinearLayout, and its four children are resolved from
             * that row only.
             */
            fun bind(view: View): Toolbar = Toolbar(
                view as LinearLayout,
                view.findViewById(R.id.backButton),
                view.findViewById(R.id.titleText),
                view.findViewById(R.id.speakButton),
                view.findViewById(R.id.menuButton)
            )
        }
    }

    /** The cards of the other modules (id moreFeatures, its root the featuresLayout). */
    class MoreFeatures(
        val featuresLayout: LinearLayout,
        val gratitudeQuizCard: LinearLayout,
        val loveQuizCard: LinearLayout,
        val soulmateCard: LinearLayout,
        val secretCrushCard: LinearLayout,
        val gratitudeQuizButton: Button,
        val loveQuizButton: Button,
        val soulmateButton: Button,
        val secretCrushButton: Button
    ) {
        companion object {
            /**
             * The view passed in becomes featuresLayout itself, so the moreFeatures id must sit on
             * a LinearLayout. The four cards and four buttons are then found beneath it, with card
             * and button fields kept in the same module order.
             */
            fun bind(view: View): MoreFeatures = MoreFeatures(
                view as LinearLayout,
                view.findViewById(R.id.gratitudeQuizCard),
                view.findViewById(R.id.loveQuizCard),
                view.findViewById(R.id.soulmateCard),
                view.findViewById(R.id.secretCrushCard),
                view.findViewById(R.id.gratitudeQuizButton),
                view.findViewById(R.id.loveQuizButton),
                view.findViewById(R.id.soulmateButton),
                view.findViewById(R.id.secretCrushButton)
            )
        }
    }

    companion object {
        fun inflate(inflater: LayoutInflater): DiscoverResultBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): DiscoverResultBinding {
            // Inflation is detached, then followed by an optional addView; attach true with a null
            // parent throws at parent!!.
            val view = inflater.inflate(R.layout.discover_result, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Argument order must match the constructor: toolbar comes second and moreFeatures ninth,
         * and both are built by their nested binders before the outer binding exists.
         */
        fun bind(view: View): DiscoverResultBinding = DiscoverResultBinding(
            view as LinearLayout,
            Toolbar.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.itemLayout),
            view.findViewById(R.id.cardImage),
            view.findViewById(R.id.pagerLayout),
            view.findViewById(R.id.viewPager),
            view.findViewById(R.id.dotsIndicator),
            view.findViewById(R.id.detailText),
            MoreFeatures.bind(view.findViewById(R.id.moreFeatures)),
            view.findViewById(R.id.adContainer)
        )
    }
}
