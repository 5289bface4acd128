/*
 * Binds the country picker layout: a title text and the ListView of countries under a LinearLayout
 * root. bind reads both children by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.example.soulcompanion.R

class CountryPickerBinding private constructor(
    val root: LinearLayout,
    val titleText: TextView,
    val countryList: ListView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): CountryPickerBinding = inflate(inflater, null, false)

        /**
         * Unlike the other bindings here, this passes attach straight to LayoutInflater.inflate
         * instead of adding the view afterwards.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): CountryPickerBinding =
            bind(inflater.inflate(R.layout.country_picker, parent, attach))

        fun bind(view: View): CountryPickerBinding = CountryPickerBinding(
            view as LinearLayout,
            view.findViewById(R.id.titleText),
            view.findViewById(R.id.countryList)
        )
    }
}
