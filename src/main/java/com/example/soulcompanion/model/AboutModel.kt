package com.example.soulcompanion.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One page of the "About" intro: a title, its text and an image URL.
 */
@Keep
data class AboutModel(
    @SerializedName("title")
    var title: String = "",
    @SerializedName("description")
    var description: String = "",
    @SerializedName("image")
    var image: String = ""
)
