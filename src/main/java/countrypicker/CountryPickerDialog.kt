/*
 * Builds a titled country list from a fixed table and hands the tapped entry to a listener that
 * the caller sets. The title travels in the fragment arguments set by newInstance, while the
 * listener is a plain field that setListener must fill before taps have any effect.
 */
package countrypicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import com.example.soulcompanion.activity.CountryPickerListener
import databinding.CountryPickerBinding

/**
 * A titled list of countries. A tap tells the listener the country's name, ISO code and dialling
 * code (flagId is 0: the app has no flag images); the listener dismisses the dialog.
 */
class CountryPickerDialog : DialogFragment() {

    /**
     * While this is null, taps do nothing; a fragment the system recreates starts with no listener
     * until setListener is called again.
     */
    private var listener: CountryPickerListener? = null

    fun setListener(listener: CountryPickerListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = CountryPickerBinding.inflate(inflater, container, false)
        // A dialog built without newInstance has no arguments, so the title stays empty.
        binding.titleText.text = arguments?.getString(ARG_TITLE)
        binding.countryList.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, COUNTRIES.map { it.name })
        binding.countryList.setOnItemClickListener { _, _, position, _ ->
            val country = COUNTRIES[position]
            listener?.onSelectCountry(country.name, country.code, country.dialCode, 0)
        }
        return binding.root
    }

    private class Country(val name: String, val code: String, val dialCode: String)

    companion object {
        private const val ARG_TITLE = "title"

        /**
         * Entries are alphabetical by name and their order is the row order; dial codes may
         * repeat, as +1 does for Canada and United States.
         */
        private val COUNTRIES = listOf(
            Country("Argentina", "AR", "+54"),
            Country("Australia", "AU", "+61"),
            Country("Brazil", "BR", "+55"),
            Country("Canada", "CA", "+1"),
            Country("China", "CN", "+86"),
            Country("Egypt", "EG", "+20"),
            Country("France", "FR", "+33"),
            Country("Germany", "DE", "+49"),
            Country("India", "IN", "+91"),
            Country("Indonesia", "ID", "+62"),
            Country("Italy", "IT", "+39"),
            Country("Japan", "JP", "+81"),
            Country("Mexico", "MX", "+52"),
            Country("Nigeria", "NG", "+234"),
            Country("Philippines", "PH", "+63"),
            Country("Russia", "RU", "+7"),
            Country("South Africa", "ZA", "+27"),
            Country("Spain", "ES", "+34"),
            Country("Thailand", "TH", "+66"),
            Country("Turkey", "TR", "+90"),
            Country("United Kingdom", "GB", "+44"),
            Country("United States", "US", "+1"),
            Country("Vietnam", "VN", "+84")
        )

        fun newInstance(title: String): CountryPickerDialog = CountryPickerDialog().apply {
            // Kept in arguments, the title survives the dialog being recreated.
            arguments = Bundle().apply { putString(ARG_TITLE, title) }
        }
    }
}
