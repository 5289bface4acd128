/*
 * Binds the quiz header from its included LinearLayout; the parent binding calls bind with that
 * view.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Header of the secret crush quiz (layout crush_quiz_header), included as `header`. */
class CrushQuizHeaderBinding private constructor(
    val root: LinearLayout,
    val backButton: ImageView,
    val subtitleLayout: LinearLayout,
    val lookingForText: TextView,
    val restartButton: ImageView
) {
    companion object {
        /**
         * After the root cast, back, the subtitle row, the looking-for text and restart are all
         * found by id inside the header, and the subtitle row is kept as a LinearLayout.
         */
        fun bind(view: View): CrushQuizHeaderBinding = CrushQuizHeaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.backButton),
            view.findViewById(R.id.subtitleLayout),
            view.findViewById(R.id.lookingForText),
            view.findViewById(R.id.restartButton)
        )
    }
}
