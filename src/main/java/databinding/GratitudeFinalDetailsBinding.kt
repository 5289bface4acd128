/*
 * Binds the gratitude_final_details layout: a quiz toolbar, a ViewPager2 with a
 * ScrollingPagerIndicator for its dots, a more-options block and a banner FrameLayout. Two
 * included blocks reuse shared bindings: bind finds the views with ids toolbar and moreOptions and
 * wraps them with QuizToolbarBinding.bind and QuizMoreOptionsBinding.bind. The indicator is not
 * attached to the pager here.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.example.soulcompanion.R
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

/** Steps of the gratitude result and the more-options panel (layout gratitude_final_details). */
class GratitudeFinalDetailsBinding private constructor(
    val root: LinearLayout,
    val toolbar: QuizToolbarBinding,
    val viewPager: ViewPager2,
    val dotsIndicator: ScrollingPagerIndicator,
    val moreOptions: QuizMoreOptionsBinding,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): GratitudeFinalDetailsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): GratitudeFinalDetailsBinding {
            // A null parent with attach true throws at parent!!.
            val view = inflater.inflate(R.layout.gratitude_final_details, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): GratitudeFinalDetailsBinding = GratitudeFinalDetailsBinding(
            view as LinearLayout,
            QuizToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.viewPager),
            view.findViewById(R.id.dotsIndicator),
            QuizMoreOptionsBinding.bind(view.findViewById(R.id.moreOptions)),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
