/*
 * Typed access to the dialog_update layout: title and message texts, an extra LinearLayout
 * section, and OK and cancel buttons. Inflation goes through LayoutInflater and then bind, which
 * casts the root to LinearLayout and finds the five children by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

class DialogUpdateBinding private constructor(
    val root: LinearLayout,
    val tvTitle: TextView,
    val tvMessage: TextView,
    val layoutExtra: LinearLayout,
    val btnOk: Button,
    val btnCancel: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): DialogUpdateBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): DialogUpdateBinding =
            bind(inflater.inflate(R.layout.dialog_update, parent, attach))

        /**
         * The cast throws ClassCastException if the given view is not a LinearLayout.
         */
        fun bind(view: View): DialogUpdateBinding = DialogUpdateBinding(
            view as LinearLayout,
            view.findViewById(R.id.tvTitle),
            view.findViewById(R.id.tvMessage),
            view.findViewById(R.id.layoutExtra),
            view.findViewById(R.id.btnOk),
            view.findViewById(R.id.btnCancel)
        )
    }
}
