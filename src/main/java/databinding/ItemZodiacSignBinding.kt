/*
 * Typed access to the item_zodiac_sign layout: a LinearLayout holding the sign's card ImageView
 * and its name TextView. Each path builds the view tree once through LayoutInflater, or takes a
 * ready-made one, and bind keeps references to its two children.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** One sign: its card art and name (layout item_zodiac_sign). */
class ItemZodiacSignBinding private constructor(
    val root: LinearLayout,
    val cardImage: ImageView,
    val zodiacText: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemZodiacSignBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ItemZodiacSignBinding {
            // Detached inflation lets an adapter's container lend its layout params without adding
            // the view.
            val view = inflater.inflate(R.layout.item_zodiac_sign, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ItemZodiacSignBinding = ItemZodiacSignBinding(
            view as LinearLayout,
            view.findViewById(R.id.cardImage),
            view.findViewById(R.id.zodiacText)
        )
    }
}
