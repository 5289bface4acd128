/*
 * Binds the bar of quiz links that a parent layout includes, and offers bind only. It holds eight
 * buttons, each found by id under the bar's LinearLayout root.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.example.soulcompanion.R

/** Links to the other quizzes (layout crush_bottom_bar), included as `bottomBar`; its root is container. */
class CrushBottomBarBinding private constructor(
    val root: LinearLayout,
    val container: LinearLayout,
    val gratitudeAdButton: Button,
    val loveQuizButton: Button,
    val soulmateButton: Button,
    val secretButton: Button,
    val gratitudeAltButton: Button,
    val loveQuizAdButton: Button,
    val soulmateAdButton: Button,
    val secretAdButton: Button
) {
    companion object {
        /**
         * root and container are the same object, because the cast view is passed twice, so
         * changes made through either reference affect the one layout.
         */
        fun bind(view: View): CrushBottomBarBinding = CrushBottomBarBinding(
            view as LinearLayout,
            view,
            view.findViewById(R.id.gratitudeAdButton),
            view.findViewById(R.id.loveQuizButton),
            view.findViewById(R.id.soulmateButton),
            view.findViewById(R.id.secretButton),
            view.findViewById(R.id.gratitudeAltButton),
            view.findViewById(R.id.loveQuizAdButton),
            view.findViewById(R.id.soulmateAdButton),
            view.findViewById(R.id.secretAdButton)
        )
    }
}
