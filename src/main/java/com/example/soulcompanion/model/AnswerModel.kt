package com.example.soulcompanion.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One answer of a QuestionsModel: its text and the weightage it adds to the quiz score.
 */
@Keep
data class AnswerModel(
    @SerializedName("weightage")
    var weightage: Int = 0,
    @SerializedName("text")
    var text: String = ""
)
