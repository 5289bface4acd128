/*
 * Binds the sheet_prompt layout: a title, a message, and positive and negative buttons under a
 * LinearLayout root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/**
 * All four child views are declared non-null and are found by id.
 */
class SheetPromptBinding private constructor(
    val root: LinearLayout,
    val titleText: TextView,
    val messageText: TextView,
    val positiveButton: Button,
    val negativeButton: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): SheetPromptBinding = inflate(inflater, null, false)

        /**
         * Passes attach to LayoutInflater unchanged and binds the result. With attach false, the
         * result is the sheet root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): SheetPromptBinding =
            bind(inflater.inflate(R.layout.sheet_prompt, parent, attach))

        fun bind(view: View): SheetPromptBinding = SheetPromptBinding(
            view as LinearLayout,
            view.findViewById(R.id.titleText),
            view.findViewById(R.id.messageText),
            view.findViewById(R.id.positiveButton),
            view.findViewById(R.id.negativeButton)
        )
    }
}
