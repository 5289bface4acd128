/*
 * Binds the family apps screen, which carries views for three states: a no-data text, a
 * no-internet block with its retry button, and the apps list, alongside a
 * SettingsPageToolbarBinding. bind looks them all up together and leaves which one shows to the
 * caller.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R

/** Family apps screen (layout activity_family_app). */
class ActivityFamilyAppBinding private constructor(
    val root: LinearLayout,
    val toolbar: SettingsPageToolbarBinding,
    val btnRetry: Button,
    val layoutNoData: TextView,
    val layoutNoInternet: LinearLayout,
    val rvApps: RecyclerView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityFamilyAppBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityFamilyAppBinding {
            val view = inflater.inflate(R.layout.activity_family_app, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * layoutNoData is typed TextView despite its name, so the layout must use a TextView for
         * that id.
         */
        fun bind(view: View): ActivityFamilyAppBinding = ActivityFamilyAppBinding(
            view as LinearLayout,
            SettingsPageToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.btnRetry),
            view.findViewById(R.id.layoutNoData),
            view.findViewById(R.id.layoutNoInternet),
            view.findViewById(R.id.rvApps)
        )
    }
}
