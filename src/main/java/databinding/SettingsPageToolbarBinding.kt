/*
 * Wraps the settings_page_toolbar row, a back icon and a title under a LinearLayout. bind takes
 * the view of a row that already exists, and inflate builds a standalone row.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Toolbar of the FAQs, family apps and feedback screens (layout settings_page_toolbar), included as `toolbar`. */
class SettingsPageToolbarBinding private constructor(
    val root: LinearLayout,
    val btnBack: ImageView,
    val tvTitle: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): SettingsPageToolbarBinding = inflate(inflater, null, false)

        /**
         * The parent supplies layout params during inflation. Attaching happens afterwards, and
         * only when requested.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): SettingsPageToolbarBinding {
            val view = inflater.inflate(R.layout.settings_page_toolbar, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Expects the LinearLayout root of the row, so a different root type makes the cast throw.
         */
        fun bind(view: View): SettingsPageToolbarBinding = SettingsPageToolbarBinding(
            view as LinearLayout,
            view.findViewById(R.id.btnBack),
            view.findViewById(R.id.tvTitle)
        )
    }
}
