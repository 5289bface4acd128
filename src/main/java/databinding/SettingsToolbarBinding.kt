/*
 * Mirrors SettingsPageToolbarBinding for the settings_toolbar layout: a LinearLayout root with
 * backButton and titleText found by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Toolbar of the settings screen (layout settings_toolbar), included as `toolbar`. */
class SettingsToolbarBinding private constructor(
    val root: LinearLayout,
    val backButton: ImageView,
    val titleText: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): SettingsToolbarBinding = inflate(inflater, null, false)

        /**
         * Inflates without attaching so the root is returned. When attach is true, it then adds
         * the root to the parent, which must not be null.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): SettingsToolbarBinding {
            val view = inflater.inflate(R.layout.settings_toolbar, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The root cast throws ClassCastException unless the row is a LinearLayout.
         */
        fun bind(view: View): SettingsToolbarBinding = SettingsToolbarBinding(
            view as LinearLayout,
            view.findViewById(R.id.backButton),
            view.findViewById(R.id.titleText)
        )
    }
}
