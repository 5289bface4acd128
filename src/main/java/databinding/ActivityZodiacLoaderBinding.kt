/*
 * Wraps the loader layout, whose whole content is a single TextView root, so the binding holds
 * that one view and nothing else.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.soulcompanion.R

/** Zodiac Match loader (layout activity_zodiac_loader): its root only. */
class ActivityZodiacLoaderBinding private constructor(
    val root: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityZodiacLoaderBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityZodiacLoaderBinding {
            // Inflated detached first; the view is attached only through addView below.
            val view = inflater.inflate(R.layout.activity_zodiac_loader, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Only casts the view; a root that is not a TextView throws ClassCastException.
         */
        fun bind(view: View): ActivityZodiacLoaderBinding = ActivityZodiacLoaderBinding(view as TextView)
    }
}
