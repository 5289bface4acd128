package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** The crush's zodiac signs (layout zodics_sign). */
class ZodicsSignBinding private constructor(
    val root: LinearLayout,
    val toolbar: CrushDeckToolbarBinding,
    val tvShortDescription: TextView,
    val ivSignFirst: ImageView,
    val tvFirstSign: TextView,
    val ivSignSecond: ImageView,
    val tvSecondSign: TextView,
    val ivSignThird: ImageView,
    val tvThirdSign: TextView,
    val btnInfo: ImageView,
    val btnNext: Button,
    val adContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ZodicsSignBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ZodicsSignBinding {
            val view = inflater.inflate(R.layout.zodics_sign, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ZodicsSignBinding = ZodicsSignBinding(
            view as LinearLayout,
            CrushDeckToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.tvShortDescription),
            view.findViewById(R.id.ivSignFirst),
            view.findViewById(R.id.tvFirstSign),
            view.findViewById(R.id.ivSignSecond),
            view.findViewById(R.id.tvSecondSign),
            view.findViewById(R.id.ivSignThird),
            view.findViewById(R.id.tvThirdSign),
            view.findViewById(R.id.btnInfo),
            view.findViewById(R.id.btnNext),
            view.findViewById(R.id.adContainer)
        )
    }
}
