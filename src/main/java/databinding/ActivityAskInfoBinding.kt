/*
 * Binds the Ask info screen's toolbar include, info text, next button and ad container, each
 * looked up once when bind runs.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Ask module info screen (layout activity_ask_info). */
class ActivityAskInfoBinding private constructor(
    val root: LinearLayout,
    val toolbar: ModuleToolbarBinding,
    val infoText: TextView,
    val nextButton: Button,
    val adContainer: FrameLayout
) {
    companion object {
        /**
         * Equivalent to the three-argument form with no parent and attach false, so the caller
         * places the returned root itself.
         */
        fun inflate(inflater: LayoutInflater): ActivityAskInfoBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityAskInfoBinding {
            val view = inflater.inflate(R.layout.activity_ask_info, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The root must be a LinearLayout or the cast throws ClassCastException; the toolbar child
         * goes through ModuleToolbarBinding.bind.
         */
        fun bind(view: View): ActivityAskInfoBinding = ActivityAskInfoBinding(
            view as LinearLayout,
            ModuleToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.infoText),
            view.findViewById(R.id.nextButton),
            view.findViewById(R.id.adContainer)
        )
    }
}
