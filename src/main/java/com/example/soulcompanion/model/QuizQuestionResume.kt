/*
 * Records the chosen gratitude option and weightage for one question id, defaulting to option 50
 * and weightage 0.
 */
package com.example.soulcompanion.model

import androidx.annotation.Keep

@Keep
data class QuizQuestionResume(
    var id:String,
    var selectedGratitudeOption:Int = 50,
    var selectedGratitudeWeightage:Int = 0
)
