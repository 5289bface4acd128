/*
 * Binds one hair preview from its FrameLayout. The same class serves each included copy, since
 * lookups stay inside the view it is given.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.example.soulcompanion.R

/** Hair preview (layout crush_hair_preview), included as `maleLayout` and `femaleLayout`; its root is previewContainer. */
class CrushHairPreviewBinding private constructor(
    val root: FrameLayout,
    val previewContainer: FrameLayout,
    val baseImage: ImageView,
    val hairView: View,
    val topImage: ImageView
) {
    companion object {
        /**
         * root and previewContainer receive the same view, and hairView is kept as a plain View.
         */
        fun bind(view: View): CrushHairPreviewBinding = CrushHairPreviewBinding(
            view as FrameLayout,
            view,
            view.findViewById(R.id.baseImage),
            view.findViewById(R.id.hairView),
            view.findViewById(R.id.topImage)
        )
    }
}
