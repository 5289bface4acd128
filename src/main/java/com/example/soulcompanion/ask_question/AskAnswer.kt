/*
 * Gson-mapped entry pairing an answer text with the number string it is matched against.
 */
package com.example.soulcompanion.ask_question

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AskAnswer(
    @SerializedName("answer") val answer: String? = null,
    @SerializedName("numbers") val numbers: String? = null
)
