/*
 * Gives typed access to the select_deck layout: a toolbar handed to CrushDeckToolbarBinding, the
 * deck RecyclerView and an ad container, all under a LinearLayout root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R

/** Deck list of the secret crush (layout select_deck). */
class SelectDeckBinding private constructor(
    val root: LinearLayout,
    val toolbar: CrushDeckToolbarBinding,
    val rvDecks: RecyclerView,
    val adContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): SelectDeckBinding = inflate(inflater, null, false)

        /**
         * Adds the view to the parent only when attach is true. The !! makes a null parent with
         * attach true throw.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): SelectDeckBinding {
            val view = inflater.inflate(R.layout.select_deck, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The nested toolbar binding is built from the toolbar subtree before the constructor
         * runs.
         */
        fun bind(view: View): SelectDeckBinding = SelectDeckBinding(
            view as LinearLayout,
            CrushDeckToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.rvDecks),
            view.findViewById(R.id.adContainer)
        )
    }
}
