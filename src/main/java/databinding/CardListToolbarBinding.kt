/*
 * Binds the card list toolbar and has no inflate of its own; a parent binding passes the included
 * LinearLayout to bind.
 */
package databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Toolbar of the card list and card detail screens (layout card_list_toolbar), included as `includeToolbarTitle`. */
class CardListToolbarBinding private constructor(
    val root: LinearLayout,
    val rlBackView: RelativeLayout,
    val tvToolTitle: TextView,
    val rlToolRightView: RelativeLayout
) {
    companion object {
        /**
         * Lookups run inside the toolbar only, so these ids may also appear elsewhere in the
         * parent screen.
         */
        fun bind(view: View): CardListToolbarBinding = CardListToolbarBinding(
            view as LinearLayout,
            view.findViewById(R.id.rlBackView),
            view.findViewById(R.id.tvToolTitle),
            view.findViewById(R.id.rlToolRightView)
        )
    }
}
