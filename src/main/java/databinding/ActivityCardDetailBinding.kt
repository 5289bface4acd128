/*
 * Binds the face-up card screen: a CardListToolbarBinding built from the includeToolbarTitle
 * include, a ViewPager2, a next button and a banner container, all filled in one pass by bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.example.soulcompanion.R

/** The drawn cards, face up (layout activity_card_detail). */
class ActivityCardDetailBinding private constructor(
    val root: LinearLayout,
    val includeToolbarTitle: CardListToolbarBinding,
    val viewPager: ViewPager2,
    val btnNext: Button,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityCardDetailBinding = inflate(inflater, null, false)

        /**
         * A given parent supplies layout params during inflation but is only joined by addView
         * when attach is true.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityCardDetailBinding {
            val view = inflater.inflate(R.layout.activity_card_detail, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Each findViewById result is cast to its parameter's type at this call, so a widget of
         * another type in the layout throws ClassCastException here.
         */
        fun bind(view: View): ActivityCardDetailBinding = ActivityCardDetailBinding(
            view as LinearLayout,
            CardListToolbarBinding.bind(view.findViewById(R.id.includeToolbarTitle)),
            view.findViewById(R.id.viewPager),
            view.findViewById(R.id.btnNext),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
