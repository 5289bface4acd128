/*
 * Holds the quiz answer the user has picked, as read-only StateFlows backed by private mutable
 * ones. setAnswer and clearAnswer always change the answer and its flag together, so
 * isAnswerSelected is true exactly while selectedAnswer holds a value.
 */
package com.example.soulcompanion.gratitude_love_quiz

import androidx.lifecycle.ViewModel
import com.example.soulcompanion.model.QuizQuestionAnswerModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class QuizViewModel : ViewModel() {
    private val _currentQuestionState =
        MutableStateFlow<QuestionEntity.QuestionsList?>(null)
    val currentQuestionState: StateFlow<QuestionEntity.QuestionsList?> = _currentQuestionState.asStateFlow()

    private val _isAnswerSelected = MutableStateFlow(false)
    val isAnswerSelected: StateFlow<Boolean> = _isAnswerSelected.asStateFlow()

    private val _selectedAnswer = MutableStateFlow<QuizQuestionAnswerModel?>(null)
    val selectedAnswer: StateFlow<QuizQuestionAnswerModel?> = _selectedAnswer.asStateFlow()

    fun setAnswer(questionId: String?, answer: QuizQuestionAnswerModel) {
        // The answer is stored before the flag turns true, so a reader reacting to the flag
        // already finds the answer.
        _selectedAnswer.value = answer
        _isAnswerSelected.value = true
    }

    fun clearAnswer() {
        _selectedAnswer.value = null
        _isAnswerSelected.value = false
    }
}
