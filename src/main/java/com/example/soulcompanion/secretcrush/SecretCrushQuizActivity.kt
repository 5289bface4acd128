/*
 * Runs a paged quiz, with one question per page of a ViewPager2 whose swiping is turned off, so
 * pages change only from code. The adapter's option callback feeds selectOption, which writes the
 * choice into the question object and into selectedAnswers, then moves on after half a second.
 * Answering the last question leads to finishQuizWithResult, which sums the weightages into a
 * result id for FindLoaderActivity. A second skip opens a dialog that can roll answers back to the
 * first gap, and back or restart opens a confirmation dialog. onCreate must load the questions
 * before building the adapter.
 */
package com.example.soulcompanion.secretcrush

import adapter.QuizAdapter
import ads.BannerAd
import ads.InterstitialAdListener
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import base.BaseActivity
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.model.QuestionsModel
import com.example.soulcompanion.model.QuizResume
import databinding.ActivityQuizBinding
import com.example.soulcompanion.R
import utils.AppInitializer
import utils.AppLogger
import utils.AppPrefs

class SecretCrushQuizActivity : BaseActivity() {

    private lateinit var binding: ActivityQuizBinding
    private lateinit var quizAdapter: QuizAdapter
    private var topWeightage: Int = 0
    private var secondWeightage: Int = 0
    /**
     * Index of the page on screen. onPageSelected keeps it in step, and selectOption,
     * discardAnswersFromFirstUnanswered and resetQuiz set it ahead of the pager; updateProgress
     * reads it.
     */
    private var currentPosition: Int = 0
    /**
     * Replaced in init by the application's list. Each question carries its own selectedOption and
     * selectedWeightage: option 5 with weightage 0 means unanswered, and option 0 with weightage 5
     * means skipped.
     */
    private var questions = ArrayList<QuestionsModel>()
    /**
     * Holds at most one entry per question id, because selectOption replaces an existing entry
     * instead of appending one; weightage 5 marks a skip.
     */
    private var selectedAnswers = ArrayList<QuizResume>()
    /**
     * Grows by one on every skip, including a repeated skip of the same question.
     * discardAnswersFromFirstUnanswered recounts it from selectedAnswers.
     */
    private var skipCount = 0
    private var lastSelectedIndex = -1
    private var firstUnansweredIndex = -1
    private var lookingFor: String = ""
    private lateinit var resumeDialog: Dialog
    private lateinit var skipDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = ActivityQuizBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        // init must come before setupViewPager because the adapter is built from the list that
        // init assigns. setupSkipDialog must come before the first selectOption, which shows
        // skipDialog.
        init()
        setupViewPager()
        setupSkipDialog()
        setupClickListeners()
    }

    private fun setupViewPager() {
        quizAdapter = QuizAdapter(this, questions) { questionPosition, optionIndex ->
            selectOption(questionPosition, optionIndex)
        }

        binding.viewPager.adapter = quizAdapter
        binding.viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // With swiping off, only the setCurrentItem calls in this class move between pages.
        binding.viewPager.isUserInputEnabled = false

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Also fires for page changes made in code, so progress and the next button follow
                // every jump.
                currentPosition = position
                updateProgress()
                updateNextButton(position)
            }
        })
    }

    fun setupClickListeners() {
        // Enabled from the start, so every system back press opens the confirmation dialog instead
        // of closing the screen.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                setupResumeDialog("1")
            }
        })

        binding.header.backButton.setOnClickListener {
            // Routed through the dispatcher so the header button gets the same dialog as a system
            // back press.
            onBackPressedDispatcher.onBackPressed()
        }

        binding.header.restartButton.setOnClickListener {
            MyApplication.getInstance().disableViewBriefly(it)
            setupResumeDialog("2")
        }
    }

    fun showSkipDialogIfNeeded() {
        // Counts the skips among the recorded answers. If every entry is a skip, which includes an
        // empty list since 0 equals 0, nothing happens; otherwise the quiz is scored and closed.
        val skippedQuestions = selectedAnswers.count { it.selectedWeightage == 5 }
        Log.d("TagCheck", "weightageArrayList Size->${selectedAnswers.size}")
        Log.d("TagCheck", "skipCount->${skippedQuestions}")

        if (skippedQuestions == selectedAnswers.size) {
            return
        }
        finishQuizWithResult()
    }

    fun selectOption(position: Int, optionIndex: Int) {
        val question = questions[position]

        // Option index 5 marks a skipped question
        if (optionIndex == 5) {
            // Skips store option 0 and the marker weightage 5. finishQuizWithResult leaves that
            // weightage out of the sum, and discardAnswersFromFirstUnanswered treats it as a gap.
            question.selectedOption = 0
            question.selectedWeightage = 5
            skipCount++
            lastSelectedIndex = position

            // Replaces the entry for this question id if there is one and appends otherwise, so
            // answering again never adds a duplicate.
            val weightageIndex = selectedAnswers.indexOfFirst { it.id == question.id }
            if (weightageIndex != -1) {
                selectedAnswers[weightageIndex] =
                    QuizResume(
                        id = question.id,
                        selectedOption = 0,
                        selectedWeightage = 5
                    )
            } else {
                selectedAnswers.add(
                    QuizResume(
                        id = question.id,
                        selectedOption = 0,
                        selectedWeightage = 5
                    )
                )
            }

            // The dialog opens only when the count is exactly 2. Returning here skips the delayed
            // advance, so the pager stays on the skipped question while the dialog is up.
            if (skipCount == 2) {
                skipDialog.show()
                return
            }
        } else {
            // Stored 1-based: picking the third option, index 2, stores 3 and takes the weightage
            // of answersArrayList[2].
            question.selectedOption = optionIndex + 1
            question.selectedWeightage = question.answersArrayList[optionIndex].weightage

            val weightageIndex = selectedAnswers.indexOfFirst { it.id == question.id }
            if (weightageIndex != -1) {
                selectedAnswers[weightageIndex] =
                    QuizResume(
                        id = question.id,
                        selectedOption = question.selectedOption,
                        selectedWeightage = question.selectedWeightage
                    )
            } else {
                selectedAnswers.add(
                    QuizResume(
                        id = question.id,
                        selectedOption = question.selectedOption,
                        selectedWeightage = question.selectedWeightage
                    )
                )
            }
        }

        // Runs after a 500 ms pause and does nothing once the screen is finishing. With 10
        // questions, an answer on position 3 moves to 4, while an answer on position 9 stays put
        // and calls showSkipDialogIfNeeded.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isFinishing) {
                if (position < questions.size - 1) {
                    currentPosition = position + 1
                    binding.viewPager.setCurrentItem(currentPosition, true)
                }
                updateProgress()
                if (position == questions.size - 1) {
                    showSkipDialogIfNeeded()
                }

            }
        }, 500)
    }

    fun finishQuizWithResult() {
        val maxItems = selectedAnswers.size
        var actualSum = 0
        // Every weightage except a skip's 5 is added. For example, answers of 4, 3 and a skip give
        // 7.
        for (i in 0 until maxItems) {
            val value = selectedAnswers[i].selectedWeightage
            if (value != 5) actualSum += value
        }

        val groupsByRange = selectedAnswers.groupBy {
            it.selectedWeightage
        }

        val sortedGroups: Map<Int, List<QuizResume>> =
            groupsByRange.toSortedMap(compareBy { it })

        Log.d("TagCheck", "sortedGroups->${sortedGroups}")
        for ((weightage, list) in sortedGroups) {
            if (weightage in 1..4) {
                when {
                    list.size > topWeightage -> {
                        secondWeightage = topWeightage
                        topWeightage = weightage
                    }

                    list.size > secondWeightage && weightage != topWeightage -> {
                        secondWeightage = weightage
                    }
                }
            }
        }

        // Answers and question selections are wiped before leaving, which returns every question
        // object to the unanswered marker.
        selectedAnswers.clear()
        questions.forEach {
            it.selectedOption = 5
            it.selectedWeightage = 0
        }

        // Bands: 40 or more gives 4, 26 to 39 gives 3, 11 to 25 gives 2, and 10 or less gives 1. A
        // sum of 7 gives 1.
        val resultId = when {
            actualSum >= 40 -> 4
            actualSum > 25 -> 3
            actualSum > 10 -> 2
            else -> 1
        }

        AppLogger.d("totalWeightage--> $actualSum")

        // The result reaches the next screen as the Int extra "Id".
        val intent = Intent(this, FindLoaderActivity::class.java)
        intent.putExtra("Id", resultId)
        MyApplication.getInstance().incrementCounter()
        try {
            if (MyApplication.getInstance().homeInterstitialAd != null) {
                // The interstitial is shown only when one is loaded and isDialogLimitReached
                // returns true. In every other branch, and on any exception, FindLoaderActivity
                // starts at once.
                if (MyApplication.getInstance().homeInterstitialAd!!.isLoaded() && MyApplication.getInstance().isDialogLimitReached()) {
                    MyApplication.getInstance().homeInterstitialAd!!.listener = object : InterstitialAdListener {
                        override fun adIntLoaded() {
                            MyApplication.getInstance()
                                .logEventWithBundle("home_AdLoad", Bundle())
                        }

                        override fun adIntFailedToLoad() {
                            MyApplication.getInstance()
                                .logEventWithBundle("home_AdFail", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                        }

                        override fun adIntOpen() {
                            MyApplication.getInstance()
                                .logEventWithBundle("home_AdShow", Bundle())
                        }

                        // Navigation waits for the ad to close; the used ad reference is dropped
                        // and another load is started.
                        override fun adIntClose() {
                            MyApplication.getInstance()
                                .logEventWithBundle("home_AdClose", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                            startActivity(intent)
                            finish()
                            MyApplication.getInstance().loadHomeInterstitialAd()
                        }
                    }
                    MyApplication.getInstance().homeInterstitialAd!!.show(this)
                } else {
                    startActivity(intent)
                    finish()
                }
            } else {
                startActivity(intent)
                finish()
            }
        } catch (e: Exception) {
            startActivity(intent)
            finish()
        }
    }

    fun discardAnswersFromFirstUnanswered() {
        // The first question that is unanswered (option 5) or skipped (weightage 5) marks the cut.
        // For answered, skipped, skipped this gives index 1: questions 1 onward are reset, only
        // question 0's answer is kept, skipCount becomes 0 and the pager returns to question 1.
        firstUnansweredIndex =
            questions.indexOfFirst { it.selectedOption == 5 || it.selectedWeightage == 5 }

        if (firstUnansweredIndex != -1) {
            for (i in firstUnansweredIndex until questions.size) {
                questions[i].selectedOption = 5
                questions[i].selectedWeightage = 0
            }

            val filtered = selectedAnswers.filter { answer ->
                val index = questions.indexOfFirst { it.id == answer.id }
                index < firstUnansweredIndex
            }

            selectedAnswers.clear()
            selectedAnswers.addAll(filtered)

            skipCount = selectedAnswers.count { it.selectedWeightage == 5 }
            currentPosition = firstUnansweredIndex

            // Posted to the pager's message queue so the unanimated jump and the rebinding of all
            // pages run after the current click has been handled.
            binding.viewPager.post {
                binding.viewPager.setCurrentItem(firstUnansweredIndex, false)
                quizAdapter.notifyDataSetChanged()
            }

            updateProgress()
        }
    }

    fun updateNextButton(position: Int) {
        // The adapter hides its next button on the last page.
        val isNotLastQuestion = position != questions.size - 1
        quizAdapter.setNextButtonVisible(isNotLastQuestion)
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is built only when at least one of the two ad ids is set. A null view hides
            // the container, and any exception is only printed.
            if (!MyApplication.getInstance().bannerAdId.equals("", ignoreCase = true) ||
                !MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)
            ) {
                val adMobInstance = BannerAd(this)
                val adView = adMobInstance.createView()

                if (adView != null) {
                    binding.adContainer.removeAllViews()
                    binding.adContainer.addView(adView)
                } else {
                    binding.adContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        // If AppPrefs.getInstance returns null, the value is null, which is not equal to "Male",
        // so the other label is chosen. A missing key reads as "Male".
        val lookingForValue = AppPrefs.getInstance(this)?.getString("key_looking_for", "Male")
        lookingFor =
            if (lookingForValue.equals("Male")) getString(R.string.looking_for_male) else getString(
                R.string.looking_for_other)
        binding.header.subtitleLayout.visibility = View.GONE
        binding.header.backButton.visibility = View.VISIBLE
        binding.header.lookingForText.text = lookingFor
        questions = MyApplication.getInstance().getQuestionsList()
        // updateProgress touches only views, so it can run before setupViewPager builds the
        // adapter.
        updateProgress()
    }

    private fun setTotalQuestionText(currentPos: Int, totalItems: Int) {
        val questionText = getString(R.string.question_of)
        // For position 3 of 10, the text is 3, then the question_of string, then 10.
        val fullText = "$currentPos $questionText $totalItems"

        val spannable = SpannableString(fullText)

        val currStart = 0
        val currEnd = currentPos.toString().length
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.highlight)),
            currStart, currEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The total is located by the first occurrence of its digits in the text.
        val totalStart = fullText.indexOf(totalItems.toString())
        val totalEnd = totalStart + totalItems.toString().length
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.highlight)),
            totalStart, totalEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.questionCountText.text = spannable
    }

    fun onBacks() {
        // Resets the shared question state before closing, so the question objects keep no
        // selections after the screen is gone.
        resetQuiz()
        finish()
    }

    fun resetQuiz() {
        // Puts every counter and question back to its start value, then goes to page 0 without
        // animation and rebinds all pages.
        currentPosition = 0
        selectedAnswers.clear()
        skipCount = 0
        lastSelectedIndex = -1
        firstUnansweredIndex = -1

        questions.forEach {
            it.selectedOption = 5
            it.selectedWeightage = 0
        }
        binding.header.restartButton.visibility = View.GONE
        binding.nextButton.visibility = View.GONE

        binding.viewPager.setCurrentItem(0, false)
        updateProgress()
        quizAdapter.notifyDataSetChanged()
    }

    fun setupResumeDialog(type: String) {
        // Builds a new dialog on each call. It cannot be cancelled, so only its two buttons close
        // it.
        resumeDialog = Dialog(this)
        resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        resumeDialog.setCancelable(false)
        resumeDialog.setContentView(R.layout.dialog_quiz_exit)

        resumeDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val startAgainButton = resumeDialog.findViewById<Button>(R.id.btn_start_again)
        val cancelButton = resumeDialog.findViewById<Button>(R.id.btn_cancel)

        cancelButton.setOnClickListener {
            resumeDialog.dismiss()
        }

        startAgainButton.setOnClickListener {
            resumeDialog.dismiss()
            // "1" comes from the back press, anything else from the restart button
            if (type == "1") {
                // onBacks resets and also closes the screen, while resetQuiz keeps it open on the
                // first question.
                onBacks()
            } else {
                resetQuiz()
            }
        }

        resumeDialog.show()
    }

    fun setupSkipDialog() {
        // Built once from onCreate and reused each time selectOption shows it.
        skipDialog = Dialog(this)
        skipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        skipDialog.setCancelable(false)
        skipDialog.setContentView(R.layout.dialog_quiz_end)

        skipDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val submitButton = skipDialog.findViewById<TextView>(R.id.tv_submit)
        val cancelButton = skipDialog.findViewById<ImageView>(R.id.iv_close)

        cancelButton.setOnClickListener {
            // Closing only dismisses the dialog and leaves the answers and the page as they are.
            skipDialog.dismiss()
        }

        submitButton.setOnClickListener {
            skipDialog.dismiss()
            discardAnswersFromFirstUnanswered()
        }
    }

    fun updateProgress() {
        // Position 4 of 20 questions gives (5 / 20) * 100 = 25.
        val progress = ((currentPosition + 1).toFloat() / questions.size.toFloat()) * 100
        binding.progressBar.setProgress(progress)
        setTotalQuestionText(currentPosition + 1, questions.size)
        // The restart button is shown only past the first page.
        binding.header.restartButton.visibility =
            if (currentPosition > 0) View.VISIBLE else View.GONE
    }
}
