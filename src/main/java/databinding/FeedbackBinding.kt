/*
 * Binds the feedback layout: a settings-style toolbar, a description EditText, a submit button and
 * a LinearLayout for a banner. bind passes the view with id toolbar to
 * SettingsPageToolbarBinding.bind, so the toolbar's children come from that shared binding while
 * this class holds the form fields.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.example.soulcompanion.R

/** Feedback screen (layout feedback). */
class FeedbackBinding private constructor(
    val root: LinearLayout,
    val toolbar: SettingsPageToolbarBinding,
    val etDescription: EditText,
    val btnSubmit: Button,
    val bannerContainer: LinearLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FeedbackBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FeedbackBinding {
            // parent!! throws when attach is true and parent is null.
            val view = inflater.inflate(R.layout.feedback, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): FeedbackBinding = FeedbackBinding(
            view as LinearLayout,
            SettingsPageToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.etDescription),
            view.findViewById(R.id.btnSubmit),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
