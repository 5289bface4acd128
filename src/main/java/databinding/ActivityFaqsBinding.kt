/*
 * Binds the FAQs screen: a SettingsPageToolbarBinding from the toolbar include, a search field,
 * the FAQ list and a text-styled feedback button. inflate and bind run once, and nothing here
 * reacts to the search text.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R

/** FAQs screen (layout activity_faqs). */
class ActivityFaqsBinding private constructor(
    val root: LinearLayout,
    val toolbar: SettingsPageToolbarBinding,
    val etSearch: EditText,
    val rvFaqs: RecyclerView,
    val btnFeedback: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityFaqsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityFaqsBinding {
            // attachToRoot is false here whatever attach is.
            val view = inflater.inflate(R.layout.activity_faqs, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * btnFeedback is a TextView, so any widget derived from TextView in the layout fits this
         * field.
         */
        fun bind(view: View): ActivityFaqsBinding = ActivityFaqsBinding(
            view as LinearLayout,
            SettingsPageToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.etSearch),
            view.findViewById(R.id.rvFaqs),
            view.findViewById(R.id.btnFeedback)
        )
    }
}
