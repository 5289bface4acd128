package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.example.soulcompanion.R

/** Face preview of the eye screen (layout crush_eye_preview), included as `maleLayout` and `femaleLayout`; its root is layoutMain. */
class CrushEyePreviewBinding private constructor(
    val root: LinearLayout,
    val layoutMain: LinearLayout,
    val layoutCapture: FrameLayout,
    val ivFace: ImageView,
    val ivHair: ImageView,
    val ivEyes: ImageView
) {
    companion object {
        fun bind(view: View): CrushEyePreviewBinding = CrushEyePreviewBinding(
            view as LinearLayout,
            view,
            view.findViewById(R.id.layoutCapture),
            view.findViewById(R.id.ivFace),
            view.findViewById(R.id.ivHair),
            view.findViewById(R.id.ivEyes)
        )
    }
}
