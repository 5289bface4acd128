package com.example.soulcompanion.activity

/** Told which country was picked in countrypicker.CountryPickerDialog. */
interface CountryPickerListener {
    fun onSelectCountry(name: String?, code: String?, dialCode: String?, flagId: Int)
}
