/*
 * Holds typed references to the views of the personality_detail layout so callers find each view
 * once. Both inflate overloads end in bind, which also works on a tree inflated elsewhere. The
 * header and bottom bar are handed to their own binding classes.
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
import androidx.core.widget.NestedScrollView
import com.example.soulcompanion.R
import com.google.android.flexbox.FlexboxLayout

/** The crush's personality in three sections (layout personality_detail). */
class PersonalityDetailBinding private constructor(
    val root: LinearLayout,
    val header: CrushPersonalityHeaderBinding,
    val traitScrollView: NestedScrollView,
    val traitsContainer: FlexboxLayout,
    val traitImage: ImageView,
    val titleText: TextView,
    val subtitleText: TextView,
    val detailText: TextView,
    val rateButton: ImageView,
    val actionButton: Button,
    val bottomBar: CrushBottomBarBinding,
    val bannerContainer: FrameLayout
) {
    companion object {
        /**
         * Inflates with no parent and without attaching, so no parent supplies layout params for
         * the root.
         */
        fun inflate(inflater: LayoutInflater): PersonalityDetailBinding = inflate(inflater, null, false)

        /**
         * Passes the parent but attachToRoot false, so LayoutInflater returns the layout root and
         * gives it the parent's layout params. The view is then added by hand. With attach true
         * and a null parent, the !! throws.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): PersonalityDetailBinding {
            val view = inflater.inflate(R.layout.personality_detail, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The root must be a LinearLayout, or the cast throws ClassCastException.
         */
        fun bind(view: View): PersonalityDetailBinding = PersonalityDetailBinding(
            view as LinearLayout,
            CrushPersonalityHeaderBinding.bind(view.findViewById(R.id.header)),
            view.findViewById(R.id.traitScrollView),
            view.findViewById(R.id.traitsContainer),
            view.findViewById(R.id.traitImage),
            view.findViewById(R.id.titleText),
            view.findViewById(R.id.subtitleText),
            view.findViewById(R.id.detailText),
            view.findViewById(R.id.rateButton),
            view.findViewById(R.id.actionButton),
            CrushBottomBarBinding.bind(view.findViewById(R.id.bottomBar)),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
