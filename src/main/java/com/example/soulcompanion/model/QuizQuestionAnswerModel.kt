/*
 * Gson-mapped answer option for a quiz question, pairing a required score weightage with optional
 * text or image URL.
 */
package com.example.soulcompanion.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class QuizQuestionAnswerModel(
    @SerializedName("weightage")var weightage:Int,
    @SerializedName("text")var text:String = "" ,
    @SerializedName("image_url")var imageUrl:String = ""
    )
