package com.example.soulcompanion.discover.model

import com.google.gson.annotations.SerializedName

/**
 * A data class representing a single zodiac sign.
 */
data class ZodiacSignDisItem(
    @SerializedName("zodiac")
    val zodiac: String? = "",


    @SerializedName("zodiac_display")
    val zodiacDisplay: String? = "",


    @SerializedName("card_url")
    val cardUrl: String? = "",

    @SerializedName("born")
    val born: String? = "",

    @SerializedName("time")
    val time: String? = "",

    @SerializedName("detail")
    val detail: String? = "",

    )
