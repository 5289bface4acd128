package com.example.soulcompanion.zodiac

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys in SerializedName must match the payload, not the property names. Missing keys
 * keep the empty-string default.
 */
data class ZodiacResultItem(
    @SerializedName("match_percentage")
    val percentage: String = "",
    @SerializedName("zodiac_solmate_url")
    val zodiacSolmateUrl: String = "",
    @SerializedName("zodiac_vs_zodiac")
    val zodiacName: String = "",
    @SerializedName("zodiac_vs_zodiac_display")
    val zodiacNameDisplay: String = "",
    @SerializedName("short_description")
    val shortdesc: String = "",
    @SerializedName("dob_vs_dob")
    val dobVsDob: String = "",
    @SerializedName("description")
    val longdesc: String = ""
    // No need to specify a default constructor explicitly;
    // if all properties have default values, Kotlin generates it.
)
