package com.example.soulcompanion.gratitude_love_quiz

/** The question held by QuizViewModel.currentQuestionState (nothing sets or reads it yet). */
class QuestionEntity {
    class QuestionsList
}
