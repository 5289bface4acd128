/*
 * Typed access to the item_about_us layout: one intro page with an image, a title and a
 * description under a LinearLayout root. Given a container as parent and attach false, the
 * three-argument inflate gives the root that container's layout params without adding it, as list
 * and pager adapters require.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** One intro page (layout item_about_us): image, title and description. */
class ItemAboutUsBinding private constructor(
    val root: LinearLayout,
    val ivImage: ImageView,
    val tvTitle: TextView,
    val tvDescription: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemAboutUsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ItemAboutUsBinding {
            val view = inflater.inflate(R.layout.item_about_us, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ItemAboutUsBinding = ItemAboutUsBinding(
            view as LinearLayout,
            view.findViewById(R.id.ivImage),
            view.findViewById(R.id.tvTitle),
            view.findViewById(R.id.tvDescription)
        )
    }
}
