/*
 * Binds the secret crush info screen: a CrushInfoToolbarBinding built from the toolbar include,
 * the info text, a next button and a banner container, each found once by bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Secret crush info screen (layout activity_secret_crush_info). */
class ActivitySecretCrushInfoBinding private constructor(
    val root: LinearLayout,
    val toolbar: CrushInfoToolbarBinding,
    val tvInfo: TextView,
    val btnNext: Button,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivitySecretCrushInfoBinding = inflate(inflater, null, false)

        /**
         * Inflation never attaches; the optional addView happens after, so attach true with a null
         * parent throws NullPointerException.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivitySecretCrushInfoBinding {
            val view = inflater.inflate(R.layout.activity_secret_crush_info, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Root must be a LinearLayout; the toolbar include is resolved before the remaining views.
         */
        fun bind(view: View): ActivitySecretCrushInfoBinding = ActivitySecretCrushInfoBinding(
            view as LinearLayout,
            CrushInfoToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.tvInfo),
            view.findViewById(R.id.btnNext),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
