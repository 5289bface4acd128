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

/**
 * Zodiac Match result (layout zodiac_result): both signs, the percentage and texts
 * (resultLayout) or the no-result text, and the cards of the other modules.
 */
class ZodiacResultBinding private constructor(
    val root: LinearLayout,
    val toolbar: Toolbar,
    val resultLayout: LinearLayout,
    val firstZodiacImage: ImageView,
    val firstZodiacName: TextView,
    val secondZodiacImage: ImageView,
    val secondZodiacName: TextView,
    val percentageText: TextView,
    val shortDescText: TextView,
    val longDescText: TextView,
    val noResultLayout: TextView,
    val otherFeatures: OtherFeatures,
    val adContainer: FrameLayout
) {
    /** The toolbar row (id toolbar): back, title, speak and an end action. */
    class Toolbar(
        val root: LinearLayout,
        val backButton: ImageView,
        val titleText: TextView,
        val speakButton: ImageView,
        val actionButton: ImageView
    ) {
        companion object {
            fun bind(view: View): Toolbar = Toolbar(
                view as LinearLayout,
                view.findViewById(R.id.backButton),
                view.findViewById(R.id.titleText),
                view.findViewById(R.id.speakButton),
                view.findViewById(R.id.actionButton)
            )
        }
    }

    /** The cards of the other modules (id otherFeatures, its root the otherFeaturesLayout). */
    class OtherFeatures(
        val otherFeaturesLayout: LinearLayout,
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
            fun bind(view: View): OtherFeatures = OtherFeatures(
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
        fun inflate(inflater: LayoutInflater): ZodiacResultBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ZodiacResultBinding {
            val view = inflater.inflate(R.layout.zodiac_result, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ZodiacResultBinding = ZodiacResultBinding(
            view as LinearLayout,
            Toolbar.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.resultLayout),
            view.findViewById(R.id.firstZodiacImage),
            view.findViewById(R.id.firstZodiacName),
            view.findViewById(R.id.secondZodiacImage),
            view.findViewById(R.id.secondZodiacName),
            view.findViewById(R.id.percentageText),
            view.findViewById(R.id.shortDescText),
            view.findViewById(R.id.longDescText),
            view.findViewById(R.id.noResultLayout),
            OtherFeatures.bind(view.findViewById(R.id.otherFeatures)),
            view.findViewById(R.id.adContainer)
        )
    }
}
