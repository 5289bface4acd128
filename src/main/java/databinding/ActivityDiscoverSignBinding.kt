/*
 * Binds the sign grid screen and, unlike most of these bindings, declares its own nested Toolbar
 * holder instead of using a shared toolbar binding. bind resolves the toolbar row first through
 * Toolbar.bind, then the grid, next button and native ad container from the same root.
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
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R

/** Discover Yourself, the sign grid (layout activity_discover_sign). */
class ActivityDiscoverSignBinding private constructor(
    val root: LinearLayout,
    val toolbar: Toolbar,
    val rvZodiacSign: RecyclerView,
    val btnNext: Button,
    val nativeAdContainer: FrameLayout
) {
    /** The toolbar row (id toolbar): back, title and an end icon. */
    class Toolbar(
        val root: LinearLayout,
        val btnBack: ImageView,
        val tvTitle: TextView,
        val icon: ImageView
    ) {
        /**
         * Toolbar.bind expects the view with id toolbar to be a LinearLayout holding btnBack,
         * tvTitle and icon; its constructor is public, so it can also be built directly.
         */
        companion object {
            fun bind(view: View): Toolbar = Toolbar(
                view as LinearLayout,
                view.findViewById(R.id.btnBack),
                view.findViewById(R.id.tvTitle),
                view.findViewById(R.id.icon)
            )
        }
    }

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityDiscoverSignBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityDiscoverSignBinding {
            val view = inflater.inflate(R.layout.activity_discover_sign, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The toolbar row is located by id before its children are resolved, which keeps their
         * lookups inside that row.
         */
        fun bind(view: View): ActivityDiscoverSignBinding = ActivityDiscoverSignBinding(
            view as LinearLayout,
            Toolbar.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.rvZodiacSign),
            view.findViewById(R.id.btnNext),
            view.findViewById(R.id.nativeAdContainer)
        )
    }
}
