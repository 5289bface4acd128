/*
 * Binds the card slider layout: a module toolbar, a ViewPager2 for the cards, a
 * ScrollingPagerIndicator for the dots, the Previous and Next buttons and the banner container.
 * The toolbar is a ModuleToolbarBinding built from the included view with id toolbar; the rest are
 * found by id on the LinearLayout root. The pager and the indicator are only referenced here, so
 * linking them is left to the caller.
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
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

/** Card slider of the Informative module (layout attract), used by AttractActivity and CrushSignActivity. */
class AttractBinding private constructor(
    val root: LinearLayout,
    val toolbar: ModuleToolbarBinding,
    val viewPagerAboutUsSlider: ViewPager2,
    val dotsIndicator: ScrollingPagerIndicator,
    val btnPrevious: Button,
    val btnNext: Button,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): AttractBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): AttractBinding {
            // Layout params come from parent only when a parent is given.
            val view = inflater.inflate(R.layout.attract, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): AttractBinding = AttractBinding(
            view as LinearLayout,
            ModuleToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.viewPagerAboutUsSlider),
            view.findViewById(R.id.dotsIndicator),
            view.findViewById(R.id.btnPrevious),
            view.findViewById(R.id.btnNext),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
