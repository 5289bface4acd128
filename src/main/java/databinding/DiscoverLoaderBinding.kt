/*
 * Binds the discover_loader layout, which shows the sign's image and title over a FrameLayout
 * meant for a banner. Callers inflate it through either overload or pass a ready view to bind.
 * Every path returns one binding whose fields point at the live child views.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Discover Yourself loader: the sign's art and title (layout discover_loader). */
class DiscoverLoaderBinding private constructor(
    val root: LinearLayout,
    val signImage: ImageView,
    val signTitle: TextView,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): DiscoverLoaderBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): DiscoverLoaderBinding {
            // The view is inflated detached first, so a parent, if given, only lends its layout
            // params; attaching is a separate addView.
            val view = inflater.inflate(R.layout.discover_loader, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): DiscoverLoaderBinding = DiscoverLoaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.signImage),
            view.findViewById(R.id.signTitle),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
