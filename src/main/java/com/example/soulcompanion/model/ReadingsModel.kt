/*
 * Gson-mapped reading entry holding an id, element, zodiac signs and short description, plus the
 * paragraphs from the JSON "Reading" array as ReadingDescModel items.
 */
package com.example.soulcompanion.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so an instance can be built with no arguments, starting with empty
 * strings and an empty list.
 */
@Keep
data class ReadingsModel(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("Element")
    var element: String = "",
    @SerializedName("ZodiacSigns")
    var zodiacSigns: String = "",
    @SerializedName("Shortdisc")
    var shortDiscription: String = "",
    @SerializedName("Reading")
    var readingArrayList: ArrayList<ReadingDescModel> = ArrayList()
)
