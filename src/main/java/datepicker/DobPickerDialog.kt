package datepicker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.example.soulcompanion.R
import databinding.DobPickerBinding
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Date picker dialog: month, day and year wheels. OK reports the date with a 0-based month,
 * Cancel reports a cancel; the caller dismisses it from those listeners. Also imported as
 * picker.GreenPickerDialog and v2.DatePickerDialogFragment.
 */
class DobPickerDialog : DialogFragment() {

    interface OnDateSetListener {
        fun onSet(month: Int, dayOfMonth: Int, year: Int)
    }

    interface OnCancelListener {
        fun onCancel()
    }

    private var pickerContext: Context? = null
    private var currentDate: Calendar = Calendar.getInstance()
    private var maxDate: Calendar = Calendar.getInstance()
    private var buttonColor: Int? = null
    private var textColor: Int? = null
    private var showTitle = false
    private var onDateSetListener: OnDateSetListener? = null
    private var onCancelListener: OnCancelListener? = null

    /** The context the wheels are built in (month names); the fragment's own when not set. */
    fun setContext(context: Context) {
        pickerContext = context
    }

    /** The date shown when the dialog opens. */
    fun setCurrentDate(calendar: Calendar) {
        currentDate = calendar.clone() as Calendar
    }

    /** The year wheel ends at this date's year. */
    fun setMaxDate(calendar: Calendar) {
        maxDate = calendar.clone() as Calendar
    }

    /** Colour of the OK and Cancel buttons. */
    fun setButtonColor(color: Int) {
        buttonColor = color
    }

    /** Colour of the title. */
    fun setTextColor(color: Int) {
        textColor = color
    }

    fun setShowTitle(show: Boolean) {
        showTitle = show
    }

    fun setOnDateSetListener(listener: OnDateSetListener) {
        onDateSetListener = listener
    }

    fun setOnCancelListener(listener: OnCancelListener) {
        onCancelListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DobPickerBinding.inflate(inflater, container, false)
        val context = pickerContext ?: requireContext()

        binding.titleText.visibility = if (showTitle) View.VISIBLE else View.GONE
        binding.titleText.text = context.getString(R.string.utils_pick_date)
        textColor?.let { binding.titleText.setTextColor(it) }
        buttonColor?.let {
            binding.okButton.setTextColor(it)
            binding.cancelButton.setTextColor(it)
        }

        binding.monthPicker.minValue = 0
        binding.monthPicker.maxValue = 11
        binding.monthPicker.displayedValues =
            DateFormatSymbols.getInstance(context.resources.configuration.locales[0]).shortMonths.copyOf(12)
        binding.yearPicker.minValue = MIN_YEAR
        binding.yearPicker.maxValue = maxOf(MIN_YEAR, maxDate.get(Calendar.YEAR))
        binding.yearPicker.wrapSelectorWheel = false
        binding.dayPicker.minValue = 1

        binding.monthPicker.value = currentDate.get(Calendar.MONTH)
        binding.yearPicker.value = currentDate.get(Calendar.YEAR)
        updateDays(binding)
        binding.dayPicker.value = currentDate.get(Calendar.DAY_OF_MONTH)

        binding.monthPicker.setOnValueChangedListener { _, _, _ -> updateDays(binding) }
        binding.yearPicker.setOnValueChangedListener { _, _, _ -> updateDays(binding) }

        binding.okButton.setOnClickListener {
            onDateSetListener?.onSet(binding.monthPicker.value, binding.dayPicker.value, binding.yearPicker.value)
        }
        binding.cancelButton.setOnClickListener { onCancelListener?.onCancel() }
        return binding.root
    }

    /** The day wheel holds the days of the chosen month and year (a day past the end moves back). */
    private fun updateDays(binding: DobPickerBinding) {
        val month = GregorianCalendar(binding.yearPicker.value, binding.monthPicker.value, 1)
        binding.dayPicker.maxValue = month.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private companion object {
        const val MIN_YEAR = 1900
    }
}
