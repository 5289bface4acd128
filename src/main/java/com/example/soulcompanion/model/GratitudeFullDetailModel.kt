/*
 * Holds a title and text pair that Gson reads from the keys title and desc.
 */
package com.example.soulcompanion.model

import com.google.gson.annotations.SerializedName

data class GratitudeFullDetailModel(
    @SerializedName("title")
    var title: String = "",
    @SerializedName("desc")
    var desc: String = ""
)
