/*
 * One card's image address, title and description, filled by Gson from the keys card_url, title
 * and desc, each defaulting to empty.
 */
package com.example.soulcompanion.crush_attract

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CrushRepo(
    @SerializedName("card_url")
    val cardUrl: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("desc")
    val desc: String = ""
)
