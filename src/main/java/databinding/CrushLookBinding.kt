/*
 * Binds the crush look layout: its toolbar, the portrait ImageView, the personality title and
 * detail texts, an icon and a button for actions, and the banner container. inflate creates the
 * tree and then bind fills the fields. The toolbar goes through CrushLookToolbarBinding.bind on
 * the include with id toolbar.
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

/** The crush's portrait and personality (layout crush_look). */
class CrushLookBinding private constructor(
    val root: LinearLayout,
    val toolbar: CrushLookToolbarBinding,
    val ivPhoto: ImageView,
    val tvPersonalityTitle: TextView,
    val tvDetail: TextView,
    val btnEnjoy: ImageView,
    val btnDetail: Button,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): CrushLookBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): CrushLookBinding {
            val view = inflater.inflate(R.layout.crush_look, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The include must carry the id toolbar, and its own root must be a LinearLayout for the
         * nested bind to work.
         */
        fun bind(view: View): CrushLookBinding = CrushLookBinding(
            view as LinearLayout,
            CrushLookToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.ivPhoto),
            view.findViewById(R.id.tvPersonalityTitle),
            view.findViewById(R.id.tvDetail),
            view.findViewById(R.id.btnEnjoy),
            view.findViewById(R.id.btnDetail),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
