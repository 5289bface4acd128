/*
 * Typed access to the dialog_info layout: a title TextView and play and close buttons inside a
 * LinearLayout root. The companion inflates the layout or wraps an existing view, and bind
 * resolves each child by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

class DialogInfoBinding private constructor(
    val root: LinearLayout,
    val titleText: TextView,
    val playButton: Button,
    val closeButton: Button
) {
    companion object {
        /**
         * The one-argument form inflates with no parent, so the root gets no layout params from a
         * container until it is placed in one.
         */
        fun inflate(inflater: LayoutInflater): DialogInfoBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): DialogInfoBinding =
            bind(inflater.inflate(R.layout.dialog_info, parent, attach))

        fun bind(view: View): DialogInfoBinding = DialogInfoBinding(
            view as LinearLayout,
            view.findViewById(R.id.titleText),
            view.findViewById(R.id.playButton),
            view.findViewById(R.id.closeButton)
        )
    }
}
