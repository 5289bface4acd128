/*
 * Gson-mapped single reading paragraph taken from the JSON "desc" key, empty by default.
 */
package com.example.soulcompanion.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ReadingDescModel(
    @SerializedName("desc")
    var desc: String = ""
)
