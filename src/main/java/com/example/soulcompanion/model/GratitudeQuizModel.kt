/*
 * Holds one quiz question and its answer list, which Gson reads from the keys id, title and
 * answers.
 */
package com.example.soulcompanion.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The last two fields have no SerializedName and start at 50 and 0.
 */
@Keep
data class GratitudeQuizModel(
    @SerializedName("id")
    var id : String = "",
    @SerializedName("title")
    var title : String = "",
    @SerializedName("answers")
    var answersArrayList : ArrayList<QuizQuestionAnswerModel> = ArrayList(),
    var selectedGratitudeOption : Int = 50,
    var selectedGratitudeWeightage : Int = 0
)
