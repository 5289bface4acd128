/*
 * Binds the home screen's settings icon, no-internet text, retry button and ad container from the
 * activity_home layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/**
 * Holds each view as a read-only property set once by the private constructor; only bind in the
 * companion creates instances.
 */
class ActivityHomeBinding private constructor(
    val root: LinearLayout,
    val ivSettings: ImageView,
    val tvNoInternet: TextView,
    val btnRetry: Button,
    val adContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityHomeBinding = inflate(inflater, null, false)

        /**
         * Unlike the other bindings, this one passes attach straight to the inflater instead of
         * inflating unattached and calling addView.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityHomeBinding =
            bind(inflater.inflate(R.layout.activity_home, parent, attach))

        fun bind(view: View): ActivityHomeBinding = ActivityHomeBinding(
            view as LinearLayout,
            view.findViewById(R.id.ivSettings),
            view.findViewById(R.id.tvNoInternet),
            view.findViewById(R.id.btnRetry),
            view.findViewById(R.id.adContainer)
        )
    }
}
