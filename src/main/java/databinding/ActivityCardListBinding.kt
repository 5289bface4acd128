/*
 * Binds the deck list screen's toolbar include, recylerView, shuffle button and banner row, all
 * resolved once by bind from the inflated root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R

/** Drawn cards of one deck (layout activity_card_list). */
class ActivityCardListBinding private constructor(
    val root: LinearLayout,
    val includeToolbarTitle: CardListToolbarBinding,
    val recylerView: RecyclerView,
    val btnShuffle: Button,
    val llBanner: LinearLayout
) {
    companion object {
        /**
         * No parent and no attaching; the returned root still has to be added to a container or
         * set as content by the caller.
         */
        fun inflate(inflater: LayoutInflater): ActivityCardListBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityCardListBinding {
            val view = inflater.inflate(R.layout.activity_card_list, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * findViewById searches the whole subtree under the root, so these ids only need to exist
         * somewhere inside it, not as direct children.
         */
        fun bind(view: View): ActivityCardListBinding = ActivityCardListBinding(
            view as LinearLayout,
            CardListToolbarBinding.bind(view.findViewById(R.id.includeToolbarTitle)),
            view.findViewById(R.id.recylerView),
            view.findViewById(R.id.btnShuffle),
            view.findViewById(R.id.llBanner)
        )
    }
}
