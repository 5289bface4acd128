/*
 * Maps one JSON content document onto a single object that Gson fills by reflection, one property
 * per top-level key named in its @SerializedName. Because every constructor parameter has a
 * default, Kotlin also emits a no-argument constructor, so a key absent from the JSON leaves that
 * property as an empty list or empty string. Several keys share an item type: SoulmateReadings and
 * SecretCrushZodiacData both hold ReadingsModel entries, for example.
 */
package com.example.soulcompanion.model

import androidx.annotation.Keep

import com.example.soulcompanion.ask_question.AskAnswer
import com.example.soulcompanion.crush_attract.CrushRepo
import com.example.soulcompanion.discover.model.ZodiacSignDisItem
import com.example.soulcompanion.gratitude_love_quiz.LoveQuizResult
import com.example.soulcompanion.zodiac.ZodiacResultItem
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class ApplicationModel(


    @SerializedName("version") var version: String = "",

    @SerializedName("About") var aboutArrayList: ArrayList<AboutModel> = arrayListOf(),

    @SerializedName("FAQs") var faqsArrayList: ArrayList<FAQModel> = arrayListOf(),

    @SerializedName("SoulmateReadings") var readingsArrayList: ArrayList<ReadingsModel> = arrayListOf(),

    @SerializedName("SecretCrushZodiacData") var secretCrushZodiacData: ArrayList<ReadingsModel> = arrayListOf(),

    @SerializedName("SecretCrushQuestions") var questionsArrayList: ArrayList<QuestionsModel> = arrayListOf(),

    @SerializedName("GratitudeQuiz") var gratitudeQuizArrayList: ArrayList<GratitudeQuizModel> = arrayListOf(),

    @SerializedName("GratitudeResult") var gratitudeResultArrayList: ArrayList<GratitudeResultModel> = arrayListOf(),

    @SerializedName("CrusingSignInfo") var crashingSignArrayList: ArrayList<CrushRepo> = arrayListOf(),

    @SerializedName("AttractInfo") var attractInfoArrayList: ArrayList<CrushRepo> = arrayListOf(),

    @SerializedName("AskQuestionInfo") var askQuestionInfoArrayList: ArrayList<AskAnswer> = arrayListOf(),

    @SerializedName("LoveResults") var loveQuizResultArrayList: ArrayList<LoveQuizResult> = arrayListOf(),

    @SerializedName("SoulCompanionQuestions") var soulCompiQuestionsArrayList: ArrayList<QuestionsModel> = arrayListOf(),

    @SerializedName("LoveQuiz") var loveQuizArrayList: ArrayList<GratitudeQuizModel> = arrayListOf(),

    @SerializedName("DiscoverZodiacSign") var zodiacSignArrayList: ArrayList<ZodiacSignDisItem> = arrayListOf(),
    @SerializedName("ZodiacMatch") var zodiacResultItem: ArrayList<ZodiacResultItem> = arrayListOf(),

)
