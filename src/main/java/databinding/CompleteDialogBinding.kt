/*
 * Binds the quiz completion dialog layout, whose LinearLayout root holds a close icon and the home
 * and retake buttons. Because bind only needs a view, the class can wrap a tree inflated here or
 * one inflated by a dialog.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.example.soulcompanion.R

/** Quiz completion dialog (layout dialog_quiz_complete): close, home, retake. */
class CompleteDialogBinding private constructor(
    val root: LinearLayout,
    val btnClose: ImageView,
    val btnHome: Button,
    val btnRetake: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): CompleteDialogBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): CompleteDialogBinding {
            val view = inflater.inflate(R.layout.dialog_quiz_complete, parent, false)
            // If attach is true, parent must be non-null; otherwise the !! throws
            // NullPointerException.
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): CompleteDialogBinding = CompleteDialogBinding(
            view as LinearLayout,
            view.findViewById(R.id.btnClose),
            view.findViewById(R.id.btnHome),
            view.findViewById(R.id.btnRetake)
        )
    }
}
