/*
 * Binds the eye colour screen, which holds two previews of the same CrushEyePreviewBinding type,
 * one under maleLayout and one under femaleLayout, plus a toolbar include, description, colour
 * list, next row and banner. bind builds each preview from its own container view, so each wraps a
 * separate subtree.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R

/** Eye colour picker and portrait (layout activity_eye_color). */
class ActivityEyeColorBinding private constructor(
    val root: LinearLayout,
    val toolbar: CrushEyeToolbarBinding,
    val maleLayout: CrushEyePreviewBinding,
    val femaleLayout: CrushEyePreviewBinding,
    val tvDescription: TextView,
    val rvEyeColors: RecyclerView,
    val layoutNext: LinearLayout,
    val btnNext: Button,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityEyeColorBinding = inflate(inflater, null, false)

        /**
         * Inflated unattached in every case; attach true adds it with addView afterwards and
         * requires a non-null parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityEyeColorBinding {
            val view = inflater.inflate(R.layout.activity_eye_color, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * layoutNext and btnNext are separate fields, the row and its button, and both are looked
         * up from the root.
         */
        fun bind(view: View): ActivityEyeColorBinding = ActivityEyeColorBinding(
            view as LinearLayout,
            CrushEyeToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            CrushEyePreviewBinding.bind(view.findViewById(R.id.maleLayout)),
            CrushEyePreviewBinding.bind(view.findViewById(R.id.femaleLayout)),
            view.findViewById(R.id.tvDescription),
            view.findViewById(R.id.rvEyeColors),
            view.findViewById(R.id.layoutNext),
            view.findViewById(R.id.btnNext),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
