/*
 * Binds the hair_color layout: a header, a title, male and female preview blocks, a RecyclerView
 * of hair colours, a next button with an indicator image, and a banner FrameLayout. The header and
 * both previews are included layouts wrapped by shared bindings, while the rest are plain views
 * found by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R

/** Hair colour picker (layout hair_color). */
class HairColorBinding private constructor(
    val root: LinearLayout,
    val header: CrushHairHeaderBinding,
    val titleText: TextView,
    val maleLayout: CrushHairPreviewBinding,
    val femaleLayout: CrushHairPreviewBinding,
    val hairRecycler: RecyclerView,
    val nextButton: Button,
    val nextIndicator: ImageView,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): HairColorBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): HairColorBinding {
            val view = inflater.inflate(R.layout.hair_color, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Both previews go through the same CrushHairPreviewBinding.bind, so they share inner ids.
         * Binding each from its own root, maleLayout or femaleLayout, keeps the two sets of
         * children separate.
         */
        fun bind(view: View): HairColorBinding = HairColorBinding(
            view as LinearLayout,
            CrushHairHeaderBinding.bind(view.findViewById(R.id.header)),
            view.findViewById(R.id.titleText),
            CrushHairPreviewBinding.bind(view.findViewById(R.id.maleLayout)),
            CrushHairPreviewBinding.bind(view.findViewById(R.id.femaleLayout)),
            view.findViewById(R.id.hairRecycler),
            view.findViewById(R.id.nextButton),
            view.findViewById(R.id.nextIndicator),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
