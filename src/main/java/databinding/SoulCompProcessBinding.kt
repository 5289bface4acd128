/*
 * Holds the single text view of the soul_comp_process layout together with its LinearLayout root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Soul companion "processing" wait screen (layout soul_comp_process). */
class SoulCompProcessBinding private constructor(
    val root: LinearLayout,
    val processTextView: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): SoulCompProcessBinding = inflate(inflater, null, false)

        /**
         * Builds the tree against the parent for layout params, then attaches it only if asked.
         * attach true with a null parent throws.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): SoulCompProcessBinding {
            val view = inflater.inflate(R.layout.soul_comp_process, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The cast fails for any root that is not a LinearLayout.
         */
        fun bind(view: View): SoulCompProcessBinding = SoulCompProcessBinding(
            view as LinearLayout,
            view.findViewById(R.id.processTextView)
        )
    }
}
