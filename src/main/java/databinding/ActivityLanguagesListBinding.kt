/*
 * Binds the language list screen: a back image, a text-styled done control, the language
 * RecyclerView and a banner row, with no nested toolbar binding; every view is found directly
 * under the root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R

/** Language list (layout activity_languages_list). */
class ActivityLanguagesListBinding private constructor(
    val root: LinearLayout,
    val btnBack: ImageView,
    val btnDone: TextView,
    val rvLanguageList: RecyclerView,
    val llBanner: LinearLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityLanguagesListBinding = inflate(inflater, null, false)

        /**
         * Parent is used for layout params at inflation; addView joins it only on attach, and a
         * null parent then throws NullPointerException.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityLanguagesListBinding {
            val view = inflater.inflate(R.layout.activity_languages_list, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ActivityLanguagesListBinding = ActivityLanguagesListBinding(
            view as LinearLayout,
            view.findViewById(R.id.btnBack),
            view.findViewById(R.id.btnDone),
            view.findViewById(R.id.rvLanguageList),
            view.findViewById(R.id.llBanner)
        )
    }
}
