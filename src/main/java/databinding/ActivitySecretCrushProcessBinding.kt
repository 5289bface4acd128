/*
 * Wraps the processing layout with only its root exposed, so no child view is looked up or
 * reachable through this binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.example.soulcompanion.R

/** Processing screen before the quiz (layout activity_secret_crush_process). */
class ActivitySecretCrushProcessBinding private constructor(
    val root: LinearLayout
) {
    companion object {
        /**
         * Inflates with no parent, leaving placement to the caller.
         */
        fun inflate(inflater: LayoutInflater): ActivitySecretCrushProcessBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivitySecretCrushProcessBinding {
            val view = inflater.inflate(R.layout.activity_secret_crush_process, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * bind only casts; a root that isn't a LinearLayout throws ClassCastException.
         */
        fun bind(view: View): ActivitySecretCrushProcessBinding = ActivitySecretCrushProcessBinding(view as LinearLayout)
    }
}
