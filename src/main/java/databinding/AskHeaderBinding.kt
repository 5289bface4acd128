/*
 * Binds the dice screen header, a LinearLayout holding a back icon, a title and an action icon. It
 * can be used on its own through inflate or nested, when AskQuestionBinding.bind passes it the
 * included view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Header of the dice screen (layout ask_header), included as `header`. */
class AskHeaderBinding private constructor(
    val root: LinearLayout,
    val btnBack: ImageView,
    val tvTitle: TextView,
    val btnAction: ImageView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): AskHeaderBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): AskHeaderBinding {
            val view = inflater.inflate(R.layout.ask_header, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The view passed in must be the header's own LinearLayout root, not the screen that
         * contains it.
         */
        fun bind(view: View): AskHeaderBinding = AskHeaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.btnBack),
            view.findViewById(R.id.tvTitle),
            view.findViewById(R.id.btnAction)
        )
    }
}
