package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.example.soulcompanion.R

/** Toolbar of the secret crush info screen (layout crush_info_toolbar), included as `toolbar`. */
class CrushInfoToolbarBinding private constructor(
    val root: LinearLayout,
    val ivBack: ImageView,
    val ivAction: ImageView
) {
    companion object {
        fun bind(view: View): CrushInfoToolbarBinding = CrushInfoToolbarBinding(
            view as LinearLayout,
            view.findViewById(R.id.ivBack),
            view.findViewById(R.id.ivAction)
        )
    }
}
