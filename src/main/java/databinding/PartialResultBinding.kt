/*
 * Binds the partial_result layout: a toolbar row, three images with three matching zodiac
 * TextViews, a description, reveal and next buttons, a suggestions block of four cards with their
 * buttons, and a banner FrameLayout. bind resolves the direct views by id and delegates the
 * toolbar and suggestions blocks to nested binders that search only their own root. Unlike the
 * other bindings here, the root is kept in a private rootView and exposed through getRoot().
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

/**
 * A soul companion reading (layout partial_result): three signs with art, the description, Reveal,
 * Next/Finish and the cards of the other modules. Its caller reads the root as getRoot().
 */
class PartialResultBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: Toolbar,
    val firstImage: ImageView,
    val secondImage: ImageView,
    val thirdImage: ImageView,
    val zodiacFirstText: TextView,
    val zodiacSecondText: TextView,
    val zodiacThirdText: TextView,
    val descriptionText: TextView,
    val revealButton: Button,
    val nextButton: Button,
    val suggestions: Suggestions,
    val bannerContainer: FrameLayout
) {
    /**
     * This exposes the private rootView. No public root property exists, so callers must use this
     * method.
     */
    fun getRoot(): LinearLayout = rootView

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
             * The cast requires the toolbar row to be a LinearLayout, and the four children come
             * from that row only.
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

    /** The cards of the other modules (id suggestions, its root the cardsContainer). */
    class Suggestions(
        val cardsContainer: LinearLayout,
        val secretCard: LinearLayout,
        val gratitudeCard: LinearLayout,
        val loveCard: LinearLayout,
        val soulmateCard: LinearLayout,
        val secretBanner: Button,
        val gratitudeBanner: Button,
        val loveBanner: Button,
        val soulmateBanner: Button
    ) {
        companion object {
            /**
             * The given view becomes cardsContainer, so the suggestions id must sit on a
             * LinearLayout. Cards and banners follow the same order (secret, gratitude, love,
             * soulmate), so each card's field sits in the same position as its banner's.
             */
            fun bind(view: View): Suggestions = Suggestions(
                view as LinearLayout,
                view.findViewById(R.id.secretCard),
                view.findViewById(R.id.gratitudeCard),
                view.findViewById(R.id.loveCard),
                view.findViewById(R.id.soulmateCard),
                view.findViewById(R.id.secretBanner),
                view.findViewById(R.id.gratitudeBanner),
                view.findViewById(R.id.loveBanner),
                view.findViewById(R.id.soulmateBanner)
            )
        }
    }

    companion object {
        fun inflate(inflater: LayoutInflater): PartialResultBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): PartialResultBinding {
            // The view is inflated detached, then added when attach is true; parent!! throws for a
            // null parent in that case.
            val view = inflater.inflate(R.layout.partial_result, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Arguments follow the constructor order exactly: the three images come before the three
         * texts, so firstImage lines up with zodiacFirstText by position, and so on.
         */
        fun bind(view: View): PartialResultBinding = PartialResultBinding(
            view as LinearLayout,
            Toolbar.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.firstImage),
            view.findViewById(R.id.secondImage),
            view.findViewById(R.id.thirdImage),
            view.findViewById(R.id.zodiacFirstText),
            view.findViewById(R.id.zodiacSecondText),
            view.findViewById(R.id.zodiacThirdText),
            view.findViewById(R.id.descriptionText),
            view.findViewById(R.id.revealButton),
            view.findViewById(R.id.nextButton),
            Suggestions.bind(view.findViewById(R.id.suggestions)),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
