package com.example.soulcompanion.gratitude_love_quiz

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The quiz progress bar (binding.progressBar): a horizontal bar that takes its progress as a
 * Float percent, 0 to 100.
 */
class QuizProgressBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    fun setProgress(percent: Float) {
        progress = percent.toInt()
    }
}
