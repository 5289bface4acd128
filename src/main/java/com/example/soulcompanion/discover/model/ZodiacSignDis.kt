package com.example.soulcompanion.discover.model

import com.google.gson.annotations.SerializedName

/**
 * A data class holding the list of zodiac sign entries.
 */
data class ZodiacSignDis(

    @SerializedName("ZodiacSignDis")
    val zodiacSignDis: List<ZodiacSignDisItem>? = null
)
