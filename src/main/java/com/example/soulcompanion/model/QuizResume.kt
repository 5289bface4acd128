/*
 * Records the chosen option and weightage for one quiz item id, defaulting to option 5 and
 * weightage 0.
 */
package com.example.soulcompanion.model

import androidx.annotation.Keep

@Keep
data class QuizResume(
    var id:String,
    var selectedOption:Int = 5,
    var selectedWeightage:Int = 0
)
