/*
 * Collects the views of the rating_dialog layout: a RatingBar with its icon and message, a
 * feedback text, container and input, and a submit button.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.example.soulcompanion.R

/**
 * Each property is the view with the matching id under a LinearLayout root, and every one is
 * declared non-null.
 */
class RatingDialogBinding private constructor(
    val root: LinearLayout,
    val ratingBar: RatingBar,
    val ratingIcon: ImageView,
    val ratingMessage: TextView,
    val feedbackText: TextView,
    val feedbackLayout: LinearLayout,
    val feedbackInput: EditText,
    val submitButton: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): RatingDialogBinding = inflate(inflater, null, false)

        /**
         * Hands parent and attach straight to LayoutInflater and binds what it returns. With
         * attach false, that is the rating_dialog root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): RatingDialogBinding =
            bind(inflater.inflate(R.layout.rating_dialog, parent, attach))

        /**
         * The root cast throws ClassCastException for any type other than LinearLayout.
         */
        fun bind(view: View): RatingDialogBinding = RatingDialogBinding(
            view as LinearLayout,
            view.findViewById(R.id.ratingBar),
            view.findViewById(R.id.ratingIcon),
            view.findViewById(R.id.ratingMessage),
            view.findViewById(R.id.feedbackText),
            view.findViewById(R.id.feedbackLayout),
            view.findViewById(R.id.feedbackInput),
            view.findViewById(R.id.submitButton)
        )
    }
}
