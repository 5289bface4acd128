/*
 * Typed access to the dob_picker layout: a title, three NumberPicker wheels for month, day and
 * year, and cancel and OK buttons. Creation always ends in bind, which finds each child by id
 * under the LinearLayout root. bind sets no range or value on the pickers.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.example.soulcompanion.R

class DobPickerBinding private constructor(
    val root: LinearLayout,
    val titleText: TextView,
    val monthPicker: NumberPicker,
    val dayPicker: NumberPicker,
    val yearPicker: NumberPicker,
    val cancelButton: Button,
    val okButton: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): DobPickerBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): DobPickerBinding =
            bind(inflater.inflate(R.layout.dob_picker, parent, attach))

        fun bind(view: View): DobPickerBinding = DobPickerBinding(
            view as LinearLayout,
            view.findViewById(R.id.titleText),
            view.findViewById(R.id.monthPicker),
            view.findViewById(R.id.dayPicker),
            view.findViewById(R.id.yearPicker),
            view.findViewById(R.id.cancelButton),
            view.findViewById(R.id.okButton)
        )
    }
}
