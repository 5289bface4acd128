/*
 * Binds the eye-colour loader screen's loader image, loading text and banner container, found by
 * id once in bind.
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

/** Loader before the eye colour screen (layout activity_eyes_loader). */
class ActivityEyesLoaderBinding private constructor(
    val root: LinearLayout,
    val ivLoader: ImageView,
    val tvLoading: TextView,
    val bannerContainer: FrameLayout
) {
    companion object {
        /**
         * Same as calling the longer form with a null parent and attach false.
         */
        fun inflate(inflater: LayoutInflater): ActivityEyesLoaderBinding = inflate(inflater, null, false)

        /**
         * Parent is optional unless attach is true.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityEyesLoaderBinding {
            val view = inflater.inflate(R.layout.activity_eyes_loader, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * A layout whose root is not a LinearLayout fails here with ClassCastException before any
         * child is looked up.
         */
        fun bind(view: View): ActivityEyesLoaderBinding = ActivityEyesLoaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.ivLoader),
            view.findViewById(R.id.tvLoading),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
