/*
 * Binds the Zodiac Match input layout: the header row, a sign text and a birth date text for each
 * of the two people, the next button and the ad container. bind casts the root to LinearLayout and
 * builds the nested Header from the included view with id header. It then finds the remaining
 * views by id in the whole tree.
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

/** Zodiac Match input: both signs and the optional birth dates (layout activity_zodiac_info). */
class ActivityZodiacInfoBinding private constructor(
    val root: LinearLayout,
    val header: Header,
    val zodiacYouText: TextView,
    val dobYouText: TextView,
    val zodiacSoulmateText: TextView,
    val dobSoulmateText: TextView,
    val nextButton: Button,
    val adContainer: FrameLayout
) {
    /** The header row (id header): back and title. */
    class Header(
        val root: LinearLayout,
        val backButton: ImageView,
        val title: TextView
    ) {
        companion object {
            /**
             * Works on the included row only, so backButton and title are resolved inside that
             * row.
             */
            fun bind(view: View): Header = Header(
                view as LinearLayout,
                view.findViewById(R.id.backButton),
                view.findViewById(R.id.title)
            )
        }
    }

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityZodiacInfoBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityZodiacInfoBinding {
            val view = inflater.inflate(R.layout.activity_zodiac_info, parent, false)
            // Adds the already inflated view to parent afterwards; if attach is true and parent is
            // null, the !! fails.
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ActivityZodiacInfoBinding = ActivityZodiacInfoBinding(
            view as LinearLayout,
            Header.bind(view.findViewById(R.id.header)),
            view.findViewById(R.id.zodiacYouText),
            view.findViewById(R.id.dobYouText),
            view.findViewById(R.id.zodiacSoulmateText),
            view.findViewById(R.id.dobSoulmateText),
            view.findViewById(R.id.nextButton),
            view.findViewById(R.id.adContainer)
        )
    }
}
