/*
 * Wraps today_loader, with its two loader panels and a banner container found by id under a
 * LinearLayout root. inflate builds the tree and bind collects the views.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.example.soulcompanion.R

/** 4 s loader of the affirmation and facts module (layout today_loader): one panel per mode. */
class TodayLoaderBinding private constructor(
    val root: LinearLayout,
    val affirmationLoader: LinearLayout,
    val factsLoader: LinearLayout,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): TodayLoaderBinding = inflate(inflater, null, false)

        /**
         * Attaching is a separate addView after inflation, so attach true requires a non-null
         * parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): TodayLoaderBinding {
            val view = inflater.inflate(R.layout.today_loader, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The panels are only looked up here. Nothing in this method sets their visibility.
         */
        fun bind(view: View): TodayLoaderBinding = TodayLoaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.affirmationLoader),
            view.findViewById(R.id.factsLoader),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
