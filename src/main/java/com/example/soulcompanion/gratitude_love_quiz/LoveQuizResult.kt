/*
 * Holds one love quiz result for Gson: each property is bound to a snake_case JSON key and is a
 * String that defaults to empty.
 */
package com.example.soulcompanion.gratitude_love_quiz

import com.google.gson.annotations.SerializedName

data class LoveQuizResult(
    @SerializedName("love_description")
    val loveDescription: String = "",

    @SerializedName("weightage_count")
    val weightageCount: String = "",

    @SerializedName("first_letter")
    val firstLetter: String = "",
    @SerializedName("id")
    val id: String = ""
)
