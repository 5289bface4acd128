/*
 * A quiz screen that shows questions one page at a time in a pager the user cannot swipe, records
 * each answer or skip, and moves on by itself after a short delay. A tap goes from
 * onAnswerSelected to recordAnswer, which writes the choice onto the question object and into
 * quizResumes, then to a delayed advanceToNextPage. The page callback keeps currentIndex, the
 * progress bar and the counter text in step with the pager. At four fixed pages and on the last
 * page, computeResultScores tallies the weights 1 to 4 and computeResult opens the next screen
 * through loadAd, which may show an interstitial first. The back, reset and skip dialogs all lead
 * to resetQuiz, which returns every question to option 5 and weight 0.
 */
package com.example.soulcompanion.soulcompanion

import com.example.soulcompanion.R
import ads.BannerAd
import ads.InterstitialAdListener
import base.BaseActivity
import databinding.ActivitySoulCompQuizBinding
import adapter.QuizPagerAdapter
import utils.EdgeToEdgeHelper
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.model.QuestionsModel
import com.example.soulcompanion.model.QuizResume

class SoulCompQuizActivity : BaseActivity() {
    /**
     * Captured at construction and used for the result intent and the banner ad.
     */
    private val context: Context = this

    lateinit var binding: ActivitySoulCompQuizBinding
    /**
     * Replaced in init by what MyApplication returns; recordAnswer and the reset paths write
     * selections directly onto these objects.
     */
    private var questions = ArrayList<QuestionsModel>()

    // Current page and the scoring results passed on to the result screens
    private var currentIndex: Int = 0
    /**
     * weightageHigh and weightageSecondHigh hold the weights (1..4) with the most and second-most
     * answers; the percentages are their shares of the counted answers, truncated to Int.
     */
    private var weightageHigh = 0
    private var percentageFirst = 0
    private var weightageSecondHigh = 0
    private var percentageSecond = 0

    /**
     * True from a tap until advanceToNextPage runs 100 ms later, so a second tap in that window
     * cannot record the same page twice.
     */
    private var pageChanging = false

    /**
     * One entry per answered page; its size drives both the progress bar and the scoring.
     */
    private var quizResumes = ArrayList<QuizResume>()
    private var skipCount: Int = 0        // How many skipped so far
    private var lastSkippedIndex: Int = -1
    private var savedIndex: Int = -1

    /**
     * resumeDialog is rebuilt on every call to setupResumeDialog, while skipDialog is built once
     * in onCreate.
     */
    private lateinit var resumeDialog: Dialog
    private lateinit var skipDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = ActivitySoulCompQuizBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        bannerAdsLoadProcess()
        init()
        // Must run before the first answer, because recordAnswer shows skipDialog on the second
        // skip and an uninitialised lateinit would throw.
        setupSkipDialog()
        addListener()
    }

    private fun addListener() {
        // The callback is always enabled, so system back never closes the screen directly; it
        // opens the dialog in mode "1", which finishes only if the user confirms.
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    setupResumeDialog("1") // show reset dialog instead
                }
            })

        // Routed through the dispatcher so the toolbar button gets the same confirm dialog as
        // system back.
        binding.navBar.backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.navBar.resumeButton.setOnClickListener {
            MyApplication.getInstance().disableViewBriefly(it)
            setupResumeDialog("2")
        }
    }

    /**
     * With "1", confirming clears answers and finishes through onBacks; any other value resets in
     * place. The dialog cannot be cancelled, so only its two buttons close it.
     */
    private fun setupResumeDialog(value: String) {
        resumeDialog = Dialog(this)
        resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        resumeDialog.setCancelable(false)
        resumeDialog.setContentView(R.layout.dialog_reset_quiz)
        resumeDialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        val reset_button = resumeDialog.findViewById<Button>(R.id.btnReset)
        val cancel_button = resumeDialog.findViewById<Button>(R.id.btnCancel)
        cancel_button.setOnClickListener {
            resumeDialog.dismiss()
        }

        reset_button.setOnClickListener {
            resumeDialog.dismiss()
            if (value == "1") {
                onBacks()
            } else {
                resetQuiz()
            }
        }


        resumeDialog.show()
    }

    private fun init() {
        binding.navBar.hintLayout.visibility = View.GONE
        binding.navBar.backButton.visibility = View.VISIBLE
        binding.navBar.titleText.text = resources.getString(R.string.quiz_title)

        // Load questions from the application
        questions = MyApplication.getInstance().getSoulCompanionQuestions()

        setupViewPager()
        updateProgress()
    }

    /**
     * Clears the answers, lets resetQuiz repeat that and rewind the pager, then closes the screen.
     */
    fun onBacks() {
        quizResumes.clear()
        for (d in questions) {
            d.selectedOption = 5
            d.selectedWeightage = 0
        }
        resetQuiz()
        finish()
    }

    private fun resetQuiz() {
        currentIndex = 0
        skipCount = 0
        pageChanging = false
        // Sends the next progress-line slide back to the left edge.
        lastProgressX = 0f
        // Stays hidden until page 0 is answered again (see recordAnswer).
        binding.navBar.resumeButton.visibility = View.GONE
        quizResumes.clear()
        for (d in questions) {
            d.selectedOption = 5
            d.selectedWeightage = 0
        }

        binding.viewPager.setCurrentItem(0, false)
        // Recreates the adapter so the pages redraw from the cleared question objects.
        setupViewPager()
        updateProgress()
        setTotalQuestionText(1, questions.size)
    }

    private fun setupSkipDialog() {
        skipDialog = Dialog(this)
        skipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        skipDialog.setCancelable(false)
        skipDialog.setContentView(R.layout.dialog_skip)
        skipDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val yesBtn = skipDialog.findViewById<View>(R.id.btnYes) as TextView
        val noBtn = skipDialog.findViewById<View>(R.id.btnClose) as ImageView
        noBtn.setOnClickListener { skipDialog.dismiss() }
        // Closing with the X only dismisses the dialog; skipCount stays at 2, so later skips make
        // it 3 or more and the dialog is not shown again.
        yesBtn.setOnClickListener {
            skipDialog.dismiss()
            resetQuiz()
        }
    }

    private fun setupViewPager() {
        // Detaching the old adapter first drops the pages built from earlier state.
        binding.viewPager.adapter = null
        val adapter = QuizPagerAdapter(this@SoulCompQuizActivity, questions)
        binding.viewPager.adapter = adapter
        binding.viewPager.offscreenPageLimit = 3
        binding.viewPager.setClipToPadding(false)
        // Unclipped padding and children let neighbouring pages show beside the current one.
        binding.viewPager.setClipChildren(false)
        binding.viewPager.isUserInputEnabled = false // manual swipe disabled; we auto-advance

        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The only place currentIndex changes besides resetQuiz, so recordAnswer relies on
                // this having run for the visible page.
                currentIndex = position
                updateProgress()
                setTotalQuestionText(position + 1, questions.size)
            }
        })

        // Page transformer for carousel effect
        binding.viewPager.setPageTransformer { page: View, position: Float ->
            val baseWidth = resources.getDimensionPixelOffset(R.dimen.page_margin)
            val scaleFactor = resources.getDimensionPixelOffset(R.dimen.page_offset) * 2
            // Each page is shifted against its offset; e.g. if page_margin were 20 px and
            // page_offset 10 px, the page at position 1 moves by -40 px toward the centre. In RTL
            // the sign flips.
            val transformOffset = position * -(baseWidth + scaleFactor)
            if (binding.viewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                if (ViewCompat.getLayoutDirection(binding.viewPager) == View.LAYOUT_DIRECTION_RTL) {
                    page.translationX = -transformOffset
                } else {
                    page.translationX = transformOffset
                }
            } else {
                page.translationY = transformOffset
            }
        }
    }

    // Sets the progress bar from the number of recorded answers
    private fun updateProgress() {
        val total = questions.size
        // The +1 counts the page now shown: with 30 questions and 3 recorded answers this gives (3
        // + 1) / 30 * 100 ≈ 13.3.
        val percentage: Float =
            (((quizResumes.size).toFloat() + 1) / total) * 100
        binding.progressBar.setProgress(percentage)
    }

    // Handles logic for user answer selection
    fun onAnswerSelected(answerIndex: Int) {
        // Ignores taps until the pending advance has cleared the flag.
        if (pageChanging) return
        pageChanging = true
        recordAnswer(answerIndex)
        updateProgressAnimation()
        val delayTime: Long = 100
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ advanceToNextPage() }, delayTime)

        // Pages 4, 15, 23 and 28 close a stage; the result screen starts at once, while the 100 ms
        // advance is still pending.
        if (currentIndex == 4 || currentIndex == 15 || currentIndex == 23 || currentIndex == 28) {
            computeResultScores(false)
        }
        // The final result starts 200 ms after the last question is answered.
        if (currentIndex == questions.size - 1) {
            // The 200 ms delay falls after the 100 ms advance call, which on the last page only
            // clears pageChanging. If the last page were also a checkpoint, both a stage result
            // and the final result would start.
            Handler(Looper.getMainLooper()).postDelayed({ computeResultScores(true) }, 200)
        }
    }

    private fun recordAnswer(answerIndex: Int) {
        val question = questions[currentIndex]
        // Answer index 5 is a skip: it is stored as option 0 with weight 5, which
        // computeResultScores ignores because only weights 1..4 count.
        if (answerIndex == 5) {
            // Skip logic
            question.selectedOption = 0
            question.selectedWeightage = 5
            skipCount++
            lastSkippedIndex = currentIndex
            // The second skip returns before recording, so that page gets no quizResumes entry and
            // the advance already scheduled still runs.
            if (skipCount == 2) {
                skipDialog.show()
                return
            }
        } else {
            // Options are stored 1-based: answerIndex 2 gives selectedOption 3 and the weight of
            // answersArrayList[2].
            question.selectedOption = answerIndex + 1
            question.selectedWeightage = question.answersArrayList.get(answerIndex).weightage
        }

        // The list is filled by appending, so an entry's index matches its page only while no page
        // was left out. For example, if the second skip at page 3 returns early, the answer on
        // page 4 finds size 3 <= 4 and is appended at index 3.
        if (quizResumes.size <= currentIndex) {
            quizResumes.add(
                QuizResume(
                    question.id, question.selectedOption,
                    question.selectedWeightage
                )
            )
        } else {
            quizResumes.set(
                currentIndex, QuizResume(
                    question.id, question.selectedOption,
                    question.selectedWeightage
                )
            )
        }

        if (currentIndex == 0) {
            binding.navBar.resumeButton.visibility = View.VISIBLE
        }
    }

    /**
     * false opens the stage result with both weights and percentages; true opens the final loader
     * and finishes this screen.
     */
    fun computeResult(finish: Boolean) {
        if (!finish) {
            val i = Intent(context, ElementResultActivity::class.java)
            i.putExtra("weightageHigh", weightageHigh)
            i.putExtra("percentageFirst", percentageFirst)
            i.putExtra("weightageSecondHigh", weightageSecondHigh)
            i.putExtra("percentageSecond", percentageSecond)
            // The stage that just ended: checkpoint 4 gives 1, 15 gives 2, 23 gives 3, 28 gives 4.
            i.putExtra("playedStage", listOf(4, 15, 23, 28).indexOf(currentIndex) + 1)
            loadAd(i, false)
        } else {
            var d = Intent(this, PartialLoaderActivity::class.java)
            d.putExtra("Id", weightageHigh)
            d.putExtra("finish", "1")
            loadAd(d, true)

            // Runs right after loadAd returns, so the questions are cleared even while an
            // interstitial is still showing.
            quizResumes.clear()
            for (data in questions) {
                data.selectedOption = 5
                data.selectedWeightage = 0
            }
        }
    }

    /**
     * Example: weights {1:3, 2:5, 3:2, 5:1}, sorted ascending. Weight 1 becomes high (3). Weight 2
     * takes over (5) and pushes weight 1 to second (3). Weight 3 beats neither, and weight 5 is
     * ignored. That gives 10 counted answers, 50% and 30%. On equal counts the lower weight keeps
     * the lead, because the comparisons are strict.
     */
    fun computeResultScores(finish: Boolean) {
        var countHigh = 0
        var countSecond = 0

        // Use QuizResume entries to count weightage groups, ordered by weightage
        val weightCounts: Map<Int, Int> = quizResumes
            .groupingBy { it.selectedWeightage }
            .eachCount()
            .toList()
            .sortedBy { it.first }
            .toMap()

        var answersRecorded = 0
        // Only the second weight is cleared here; if no weight 1..4 is found, weightageHigh and
        // both percentages keep their earlier values.
        weightageSecondHigh = 0

        // Only weights 1..4 count towards the result
        for ((weight, count) in weightCounts) {
            if (weight in 1..4) {
                if (count > countHigh) {
                    if (countHigh > 0) { weightageSecondHigh = weightageHigh; countSecond = countHigh }
                    weightageHigh = weight
                    countHigh = count
                }
                if (count > countSecond && weightageHigh != weight) {
                    weightageSecondHigh = weight
                    countSecond = count
                }
                answersRecorded += count
            }
        }

        if (answersRecorded > 0) {
            percentageFirst = ((countHigh / answersRecorded.toFloat()) * 100).toInt()
            percentageSecond = ((countSecond / answersRecorded.toFloat()) * 100).toInt()
        }

        computeResult(finish)
    }

    /**
     * Start x of the next slide, so each animation begins where the last one stopped.
     */
    private var lastProgressX = 0f
    private fun updateProgressAnimation() {
        // Slide the progress line to the current question's position
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val whiteSpace = metrics.widthPixels * 0.1
        val px = 70
        // Width less 10% and 70 px is split evenly per question. For example, 1080 px wide with 30
        // questions gives (1080 - 108 - 70) / 30 ≈ 30.07 px per step, so index 10 lands at about
        // 300.7 px.
        val toX = ((metrics.widthPixels - whiteSpace - px).div(questions.size)) * currentIndex

        val anim: Animation =
            TranslateAnimation(lastProgressX, toX.toFloat(), 0f, 0f)
        anim.setDuration(500)
        // Keeps the line at its end position after the animation finishes.
        anim.setFillAfter(true)
        lastProgressX = toX.toFloat()
        binding.progressLine.startAnimation(anim)
    }

    private fun advanceToNextPage() {
        // On the last page there is nothing to advance to, but the guard must still be cleared.
        if (currentIndex < questions.size - 1) {
            binding.viewPager.setCurrentItem(currentIndex + 1)
        }
        pageChanging = false
    }

    fun setTotalQuestionText(index: Int, total: Int) {
        val text1 = getString(R.string.question_of)
        val str = "$index $text1 $total"
        val span = SpannableString(str)
        val startEnd1 = index.toString().length
        // The second span starts at the first match of the total's digits in the string.
        val start2 = str.indexOf(total.toString(), 0, false)
        val total2 = total.toString()
        val end2 = start2 + total2.length


        span.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.highlight)),
            0, startEnd1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        span.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.highlight)),
            start2, end2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.questionCountText.text = span

        // The stage comes from currentIndex, not from the index argument; its ranges end at the
        // same pages as the checkpoints in onAnswerSelected.
        val current = currentIndex

        // Compute level based on question ranges
        var level = when {
            current in 0..4 -> 1
            current in 5..15 -> 2
            current in 16..23 -> 3
            current in 24..28 -> 4
            else -> 5
        }

        binding.levelText.text = "${getString(R.string.stage)} $level"


    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is built only when at least one of the two banner ids is non-empty. If
            // BannerAd gives no view, the container is hidden, and any exception is printed and
            // ignored.
            if (!MyApplication.getInstance().bannerAdId
                    .equals("", ignoreCase = true) ||
                !MyApplication.getInstance().adxBannerAdId
                    .equals("", ignoreCase = true)
            ) {
                val binnerAd = BannerAd(context)
                val adView = binnerAd.createView()
                if (adView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(adView)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadAd(obj: Intent, finishActivity: Boolean) {
        // Counted on every call, whether or not an ad is shown.
        MyApplication.getInstance().incrementCounter()
        try {
            // The interstitial is shown only when it exists, is loaded and isDialogLimitReached is
            // true; AdCallback then starts the intent on close. Otherwise, or on any exception,
            // the intent starts at once.
            if (MyApplication.getInstance().getHomeInterstitialAd() != null && MyApplication.getInstance().getHomeInterstitialAd()!!
                    .isLoaded() && MyApplication.getInstance().isDialogLimitReached
            ) {
                MyApplication.getInstance().getHomeInterstitialAd()!!
                    .listener = AdCallback(finishActivity, this, obj)
                MyApplication.getInstance().getHomeInterstitialAd()!!
                    .show(this)
            } else {
                if (!finishActivity) {
                    startActivity(obj)
                } else {
                    startActivity(obj)
                    finish()
                }
            }
        } catch (e: Exception) {
            startActivity(obj)
            if (finishActivity) finish()
        }
    }


    /**
     * v tells it whether to finish s after starting i. On close it clears the stored ad, opens the
     * next screen and asks for a fresh ad. On a load failure it logs the failure and clears the
     * stored ad.
     */
    class AdCallback(
        val v: Boolean,
        val s: SoulCompQuizActivity,
        val i: Intent
    ) :
        InterstitialAdListener {
        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
            MyApplication.getInstance().setHomeInterstitialAd(null)
        }

        override fun adIntLoaded() {
            MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
        }

        override fun adIntOpen() {
            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
        }

        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            MyApplication.getInstance().setHomeInterstitialAd(null)
            if (!v) {
                s.startActivity(i)
            } else {
                s.startActivity(i)
                s.finish()
            }
            MyApplication.getInstance().loadHomeInterstitialAd()
        }
    }


}
