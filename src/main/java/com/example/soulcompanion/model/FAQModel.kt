/*
 * Holds one FAQ entry that Gson fills from the keys Title and Detail, with isExpanded starting
 * false.
 */
package com.example.soulcompanion.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FAQModel(
    @SerializedName("Title")
    var title: String = "",
    @SerializedName("Detail")
    var description: String = "",
    var isExpanded: Boolean = false
)
