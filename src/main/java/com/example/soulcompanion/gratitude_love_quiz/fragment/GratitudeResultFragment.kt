/*
 * Displays one step of the gratitude result: a step label, an HTML-formatted description, a titled
 * box with HTML text, and an image. newInstance packs every value into the argument bundle, and
 * the getters read them back when onViewCreated fills the views. The step number also sets the
 * horizontal margin of the step container.
 */
package com.example.soulcompanion.gratitude_love_quiz.fragment

import com.example.soulcompanion.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.example.soulcompanion.textjustify.DocumentView

class GratitudeResultFragment : Fragment() {

    // Read from the arguments, which a fragment re-created by the framework keeps.
    private val stepImg: Int get() = requireArguments().getInt("stepImg")
    private val stepNumber: Int get() = requireArguments().getInt("stepNumber")
    /**
     * A missing string argument gives an empty string instead of null.
     */
    private val description: String get() = requireArguments().getString("description", "")
    private val boxTitle: String get() = requireArguments().getString("boxTitle", "")
    private val boxDesc: String get() = requireArguments().getString("boxDesc", "")


    companion object {
        // These keys must match the ones the getters read, because a mismatched key quietly yields
        // 0 or an empty string.
        fun newInstance(
            stepNumber: Int,
            description: String,
            boxTitle: String,
            boxDesc: String,
            stepImg: Int
        ): GratitudeResultFragment {
            val fragment = GratitudeResultFragment()
            fragment.arguments = bundleOf(
                "stepNumber" to stepNumber, "description" to description, "boxTitle" to boxTitle,
                "boxDesc" to boxDesc, "stepImg" to stepImg
            )
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gratitude_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the step label string, then a space, then the number.
        view.findViewById<TextView>(R.id.stepNumberText).text = "${getString(R.string.stepLabel)} $stepNumber"
        // Flag 0 is HtmlCompat's legacy mode, so HTML tags in the text become styled spans.
        view.findViewById<DocumentView>(R.id.descriptionText).text = HtmlCompat.fromHtml(description, 0)
        view.findViewById<TextView>(R.id.boxTitleText).text = boxTitle
        view.findViewById<DocumentView>(R.id.boxDescText).text = HtmlCompat.fromHtml(boxDesc, 0)
        view.findViewById<ImageView>(R.id.stepImage).setImageResource(stepImg)

        val view = view.findViewById<View>(R.id.stepContainer)
        // setMargins takes pixels. Step 1 is set 50 px from the left, step 2 has no margins, and
        // step 3 is 50 px in from the right; any other number keeps the layout's own margins.
        when (stepNumber) {
            1 -> {
                // The container's parent must give it MarginLayoutParams, or this cast throws.
                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(50, 0, 0, 0)
            }

            2 -> {

                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(0, 0, 0, 0)
            }

            3 -> {
                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(0, 0, 50, 0)
            }
        }
    }
}
