/*
 * Typed access to the loader layout: an image, a text and a FrameLayout for a banner under a
 * LinearLayout root. Both inflate overloads hand the inflated view to bind, which stores the root
 * and finds the three children by id.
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

class LoaderBinding private constructor(
    val root: LinearLayout,
    val loaderImage: ImageView,
    val loaderText: TextView,
    val bannerContainer: FrameLayout
) {
    companion object {
        /**
         * This inflates without a parent, so the root has no container layout params.
         */
        fun inflate(inflater: LayoutInflater): LoaderBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): LoaderBinding =
            bind(inflater.inflate(R.layout.loader, parent, attach))

        fun bind(view: View): LoaderBinding = LoaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.loaderImage),
            view.findViewById(R.id.loaderText),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
