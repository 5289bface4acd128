package com.example.soulcompanion.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Selected option and weightage have no JSON name; constructor defaults are 5 and 0. Every
 * parameter has a default, so Gson builds each question through the no-argument constructor and
 * keeps these defaults.
 */
@Keep
data class QuestionsModel(
    @SerializedName("id")
    var id : String = "",
    @SerializedName("title")
    var title : String = "",
    @SerializedName("answers")
    var answersArrayList : ArrayList<AnswerModel> = ArrayList() ,
    var selectedOption : Int = 5,
    var selectedWeightage : Int = 0
)
