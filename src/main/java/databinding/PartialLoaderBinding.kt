/*
 * Typed access to the partial_loader layout: a loading TextView and a FrameLayout for a banner
 * under a LinearLayout root. Every path ends in bind, which finds the two children by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Loader before a soul companion reading (layout partial_loader). */
class PartialLoaderBinding private constructor(
    val root: LinearLayout,
    val loadingText: TextView,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): PartialLoaderBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): PartialLoaderBinding {
            // The view is inflated detached so a parent lends its layout params, and attach then
            // adds it. A null parent with attach true throws.
            val view = inflater.inflate(R.layout.partial_loader, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): PartialLoaderBinding = PartialLoaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.loadingText),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
