/*
 * Binds the gratitude result screen and, unlike the bindings that expose root as a property, keeps
 * the root private behind getRoot(). bind resolves the quiz toolbar include, result image, four
 * level markers, two texts, the action button and a native ad container in one pass.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.soulcompanion.R

/**
 * Gratitude result screen (layout activity_gratitude_result). rlOne..rlFour are the four level
 * markers, rlOne the highest. Its caller reads the root as getRoot().
 */
class ActivityGratitudeResultBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: QuizToolbarBinding,
    val ivResult: ImageView,
    val rlOne: RelativeLayout,
    val rlTwo: RelativeLayout,
    val rlThree: RelativeLayout,
    val rlFour: RelativeLayout,
    val tvResultTitle: TextView,
    val tvResultShort: TextView,
    val btnWayToGratitude: Button,
    val nativeAdContainer: FrameLayout
) {
    /**
     * Returns the same LinearLayout that bind was given, the view a caller sets as content or adds
     * to a parent.
     */
    fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityGratitudeResultBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityGratitudeResultBinding {
            val view = inflater.inflate(R.layout.activity_gratitude_result, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * rlOne to rlFour share one type, so the compiler won't catch two of them swapped in this
         * argument list; their order has to match the constructor's.
         */
        fun bind(view: View): ActivityGratitudeResultBinding = ActivityGratitudeResultBinding(
            view as LinearLayout,
            QuizToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.ivResult),
            view.findViewById(R.id.rlOne),
            view.findViewById(R.id.rlTwo),
            view.findViewById(R.id.rlThree),
            view.findViewById(R.id.rlFour),
            view.findViewById(R.id.tvResultTitle),
            view.findViewById(R.id.tvResultShort),
            view.findViewById(R.id.btnWayToGratitude),
            view.findViewById(R.id.nativeAdContainer)
        )
    }
}
