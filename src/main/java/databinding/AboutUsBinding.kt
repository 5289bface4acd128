/*
 * Wraps the about_us layout in one object whose fields point at its pager, page indicator, four
 * navigation buttons and banner container. Creation runs one way: inflate makes the view tree,
 * bind casts the root and looks up each child by id, and the private constructor only stores the
 * results, which never change afterwards.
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

/** Intro slider (layout about_us): pager, dots, Skip/Previous/Next/Done and the banner. */
class AboutUsBinding private constructor(
    val root: LinearLayout,
    val contentLayout: LinearLayout,
    val viewPagerAboutUsSlider: ViewPager2,
    val indicator: ScrollingPagerIndicator,
    val btnSkip: Button,
    val btnPrevious: Button,
    val btnNext: Button,
    val btnDone: Button,
    val adContainer: FrameLayout
) {
    companion object {
        /**
         * Passing no parent means the root gets no layout params from a container until something
         * adds it.
         */
        fun inflate(inflater: LayoutInflater): AboutUsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): AboutUsBinding {
            val view = inflater.inflate(R.layout.about_us, parent, false)
            // An attach of true with a null parent fails here with NullPointerException.
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): AboutUsBinding = AboutUsBinding(
            view as LinearLayout,
            view.findViewById(R.id.contentLayout),
            view.findViewById(R.id.viewPagerAboutUsSlider),
            view.findViewById(R.id.indicator),
            view.findViewById(R.id.btnSkip),
            view.findViewById(R.id.btnPrevious),
            view.findViewById(R.id.btnNext),
            view.findViewById(R.id.btnDone),
            view.findViewById(R.id.adContainer)
        )
    }
}
