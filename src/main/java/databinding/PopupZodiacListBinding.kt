/*
 * Gives typed access to the popup_zodiac_list layout, a FrameLayout root around one RecyclerView.
 * inflate builds the tree and bind wraps it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R

/** The popup list of signs under a Zodiac Match sign field (layout popup_zodiac_list). */
class PopupZodiacListBinding private constructor(
    val root: FrameLayout,
    val recyclerView: RecyclerView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): PopupZodiacListBinding = inflate(inflater, null, false)

        /**
         * attachToRoot false makes the layout root the returned view. attach true needs a non-null
         * parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): PopupZodiacListBinding {
            val view = inflater.inflate(R.layout.popup_zodiac_list, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Casts the root to FrameLayout, so any other root type throws.
         */
        fun bind(view: View): PopupZodiacListBinding = PopupZodiacListBinding(
            view as FrameLayout,
            view.findViewById(R.id.recyclerView)
        )
    }
}
