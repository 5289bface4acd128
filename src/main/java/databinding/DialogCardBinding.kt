/*
 * Gives typed access to the dialog_card layout: a close button, a ViewPager2 and back and next
 * buttons beside it. Both inflate overloads end in bind, which looks each child up by id under the
 * root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.example.soulcompanion.R

/** Full-screen card pager dialog of the card list (layout dialog_card). */
class DialogCardBinding private constructor(
    val root: LinearLayout,
    val btnClose: ImageView,
    val viewPager: ViewPager2,
    val btnBack: ImageView,
    val btnNext: ImageView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): DialogCardBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): DialogCardBinding {
            // Inflating with attachToRoot false still lets a non-null parent supply the root's
            // layout params. The view is added afterwards only when attach is set, and parent!!
            // throws if parent is null then.
            val view = inflater.inflate(R.layout.dialog_card, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): DialogCardBinding = DialogCardBinding(
            view as LinearLayout,
            view.findViewById(R.id.btnClose),
            view.findViewById(R.id.viewPager),
            view.findViewById(R.id.btnBack),
            view.findViewById(R.id.btnNext)
        )
    }
}
