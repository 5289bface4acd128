/*
 * Exposes only two views of the Ask loader layout, the root and the ad container; nothing else in
 * the layout is looked up, so code can't reach it through this binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.example.soulcompanion.R

/** Ask module loader (layout activity_ask_loader): a fixed spinner and text, and the banner container. */
class ActivityAskLoaderBinding private constructor(
    val root: LinearLayout,
    val adContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityAskLoaderBinding = inflate(inflater, null, false)

        /**
         * attachToRoot stays false for the inflater; addView on the parent does the attaching, and
         * a null parent with attach true throws NullPointerException.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityAskLoaderBinding {
            val view = inflater.inflate(R.layout.activity_ask_loader, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ActivityAskLoaderBinding = ActivityAskLoaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.adContainer)
        )
    }
}
