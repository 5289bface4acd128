/*
 * Runs a gratitude or love quiz, one question at a time, and hands the score to
 * QuizLoaderActivity. The quiz type depends on whether the "readingArray" extra starts with
 * "GratitudeQuiz". onCreate loads a banner, takes the matching question list from MyApplication,
 * and restores saved answers when the resume flag is set. It then builds a ViewPager that cannot
 * be swiped and prepares the skip dialog. moveToNextQuestion and handleSkip move the pager
 * forward, keep currentItemQuizViewPager and the progress text in step, and record each answered
 * question in weightageArrayList. Confirming back, reset or the skip dialog clears those answers
 * and the saved prefs.
 */
package com.example.soulcompanion.gratitude_love_quiz

import com.example.soulcompanion.R
import ads.BannerAd
import ads.InterstitialAdListener
import base.BaseActivity
import utils.AppLogger
import utils.AppPrefs
import utils.EdgeToEdgeHelper
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.gratitude_love_quiz.adapter.QuizQuestionAdapter
import com.example.soulcompanion.model.GratitudeQuizModel
import com.example.soulcompanion.model.QuizQuestionResume
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import databinding.QuizQuestionBinding

class QuizQuestionActivity : BaseActivity(){

    /**
     * Public and lateinit; it is assigned in onCreate before any other method here touches a view.
     */
    lateinit var binding: QuizQuestionBinding
    private var toolbarTitle = ""
    /**
     * Read from the "readingArray" extra. Its "GratitudeQuiz" prefix picks both the question list
     * in init and the result path in the result button listener.
     */
    private var readingArray: String? = ""
    /**
     * Zero-based index of the page the pager shows; moveToNextQuestion and resetQuiz are the only
     * places that change it.
     */
    private var currentItemQuizViewPager = 0
    internal var quizQuestionsArrayList: ArrayList<GratitudeQuizModel> = ArrayList()
    /**
     * Answers recorded in page order as the user advances; gotoResult sums this list, not the
     * question objects.
     */
    private var weightageArrayList: ArrayList<QuizQuestionResume> = ArrayList()
    private lateinit var resumeDialog: Dialog
    /**
     * Counts skips since the last reset, not consecutive skips. moveToNextQuestion never clears
     * it, so answering between skips does not restart the count.
     */
    private var skipCount = 0
    private val SKIP_LIMIT = 2
    private lateinit var skipDialog: Dialog
    /**
     * Only the love path uses this field; gotoResult declares its own local of the same name.
     */
    private var totalWeightage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the window is configured before the activity sets up its
        // content.
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = QuizQuestionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        readingArray = intent.getStringExtra("readingArray")
        bannerAdsLoadProcess()
        init()
        // Builds skipDialog once here; handleSkip shows it later, so handleSkip must not run
        // before this line.
        setupSkipDialog()
        addListener()

    }
    private fun addListener() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
            // "1" makes the dialog's confirm button leave the screen instead of restarting the
            // quiz.
            setupResumeDialog("1")
            }
        })
        binding.toolbar.ivBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.toolbar.ivReset.setOnClickListener {
            MyApplication.getInstance().disableViewBriefly(it)
            setupResumeDialog("2")
        }
        binding.btnResult.setOnClickListener {
            MyApplication.getInstance().disableViewBriefly(it)
            Log.d("TagCheck", "weightageArrayList Size->${weightageArrayList.size}")
            // The same prefix test as in init, so the result path always matches the list that was
            // loaded.
            if (readingArray!!.startsWith("GratitudeQuiz")) {
                gotoResult()
            } else {
                goToLoveResult()
            }
        }
    }
    private fun bannerAdsLoadProcess() {
        try {
            // Ids are compared with "" ignoring case. A banner is tried if either network has an
            // id; with neither, the container is left as it is.
            if ((!MyApplication.getInstance().bannerAdId.equals("",true) || !MyApplication.getInstance().adxBannerAdId.equals("",true)) )
            {
                BannerAd(this).createView()?.let {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(it)
                } ?: run {
                    binding.bannerContainer.visibility = View.GONE
                }
            }

        }catch (e:Exception){
            e.printStackTrace()
        }


    }
    private fun goToLoveResult() {
        totalWeightage = 0
        // Sums weightages stored on the question objects rather than weightageArrayList, so
        // restored or reset values on every question count.
        quizQuestionsArrayList.forEach {
            totalWeightage += it.selectedGratitudeWeightage
        }
        Log.d("WeightageCheck", "Total Weightage: $totalWeightage")

        AppPrefs.getInstance(this)?.putString("gratitude_weightage_array_list", "")
        AppPrefs.getInstance(this)?.putInt("TOTAL_WEIGHTAGE", totalWeightage)
        quizQuestionsArrayList.forEachIndexed { index, s ->
            s.selectedGratitudeOption = 50
            s.selectedGratitudeWeightage = 49
        }
        // Replaces the activity's own intent property. The ad close callback later starts whatever
        // this property then holds.
        intent = Intent(this, QuizLoaderActivity::class.java)
        intent.putExtra("resultNumber", totalWeightage)
        intent.putExtra("readingArray", readingArray)

        MyApplication.getInstance().incrementCounter()
        try {
            MyApplication.getInstance().getHomeInterstitialAd()?.let { ad ->

                if (ad.isLoaded() && MyApplication.getInstance().isDialogLimitReached()) {
                    ad.listener = object : InterstitialAdListener {

                        override fun adIntLoaded() {
                            MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
                        }

                        override fun adIntFailedToLoad() {
                            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                            MyApplication.getInstance().setHomeInterstitialAd(null)

                        }

                        override fun adIntOpen() {
                            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
                        }

                        // On this path navigation waits for the ad to close. The stored ad is
                        // cleared and a new one is requested after this activity finishes.
                        override fun adIntClose() {
                            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                            MyApplication.getInstance().setHomeInterstitialAd(null)
                            startActivity(intent)
                            finish()
                            MyApplication.getInstance().loadHomeInterstitialAd()
                        }

                        fun adIntClick() {
                        }
                    }
                    ad.show(this)
                } else {
                    startActivity(intent)
                    finish()
                }
            } ?: run {
                startActivity(intent)
                finish()
            }
        } catch (e: Exception) {
            startActivity(intent)
            finish()
        }


    }

    private fun gotoResult() {
        var totalWeightage = 0
        for (x in 0 until weightageArrayList.count()) {
            // Local sum over the recorded answers only; questions never reached add nothing.
            totalWeightage = totalWeightage + weightageArrayList[x].selectedGratitudeWeightage
        }
        AppLogger.d("totalWeightage--> $totalWeightage")
        //Gratitude Quiz
        val resultNumber = when {
            // Bands the sum into a result number. For example, a sum of 30 falls in 29..42 and
            // gives 3, 43 or more gives 4, and anything under 15, negatives included, gives 1.
            totalWeightage >= 43 -> 4
            totalWeightage in 29..42 -> 3
            totalWeightage in 15..28 -> 2
            else -> 1
        }
        AppPrefs.getInstance(this)?.putString("gratitude_weightage_array_list", "")
        quizQuestionsArrayList.forEachIndexed { index, s ->
            s.selectedGratitudeOption = 50
            s.selectedGratitudeWeightage = 49
        }
        intent = Intent(this, QuizLoaderActivity::class.java)
        // The gratitude path sends the 1–4 band, whereas goToLoveResult sends the raw total.
        intent.putExtra("resultNumber", resultNumber)
        intent.putExtra("readingArray", readingArray)
        startActivity(intent)
        finish()
        // Clears the recorded answers after finish has been requested; the activity instance still
        // holds the list until it is destroyed.
        weightageArrayList.clear()
    }

    private fun init() {
        // The branch both sets the toolbar title and chooses the application-level list that the
        // pager and the result code use.
        quizQuestionsArrayList = if (readingArray!!.startsWith("GratitudeQuiz")) {
            toolbarTitle = getString(R.string.gratitude_quiz)
            MyApplication.getInstance().gratitudeQuizList
        } else {
            toolbarTitle = getString(R.string.love_quiz)
            MyApplication.getInstance().loveQuizList
        }
        binding.toolbar.ivMenu.visibility = View.GONE
        binding.toolbar.ivBack.visibility = View.VISIBLE
        binding.toolbar.tvTitle.text = toolbarTitle
        // currentItemQuizViewPager is 0 here, so the bar starts empty. resetQuiz and
        // updateProgress count the shown question instead, so after a reset a 10-question quiz
        // shows 10%.
        val fl = ((currentItemQuizViewPager).toFloat() / quizQuestionsArrayList.size) * 100
        binding.progressBar.setProgress(fl)
        setTotalQuestionText(currentItemQuizViewPager + 1, quizQuestionsArrayList.size)
        val isGratitudeQuizResume = AppPrefs.getInstance(this)?.getBoolean("is_gratitude_quiz_resume", false)
        if (isGratitudeQuizResume == true) {
            binding.toolbar.ivReset.visibility = View.VISIBLE
            val jsonString = AppPrefs.getInstance(this)?.getString("gratitude_weightage_array_list", "")
            if (jsonString!!.isNotEmpty()) {
                val type = object : TypeToken<java.util.ArrayList<QuizQuestionResume>>() {}.type
                // Parsing happens only for a non-empty string; an empty one leaves
                // weightageArrayList empty.
                weightageArrayList = Gson().fromJson(jsonString, type)
                // Restore the saved answers onto the matching questions
                weightageArrayList.forEachIndexed { _, weightage ->
                    quizQuestionsArrayList.forEachIndexed { index, question ->
                        if (weightage.id == question.id) {
                            question.selectedGratitudeOption = weightage.selectedGratitudeOption
                            question.selectedGratitudeWeightage = weightage.selectedGratitudeWeightage
                        }
                    }
                }
            }
        }
        // Runs after the restore loop so the new adapter is built from questions that already
        // carry their restored selections.
        setTabLayout()

    }

    private fun resetQuiz() {
        currentItemQuizViewPager = 0
        skipCount = 0
        binding.toolbar.ivReset.visibility = View.GONE
        binding.btnResult.visibility = View.GONE
        weightageArrayList.clear()
        // Sets option 50 and weightage 0 on every question, so each restarts from the same state
        // whichever result path ran before.
        quizQuestionsArrayList.forEachIndexed { index, s ->
            s.selectedGratitudeOption = 50
            s.selectedGratitudeWeightage = 0
        }
        AppPrefs.getInstance(this)?.putString("gratitude_weightage_array_list", "")
        AppPrefs.getInstance(this)?.putBoolean("is_gratitude_quiz_resume", false)
        // Jumps without animation; user swiping is off, so this call and the one in
        // moveToNextQuestion are what move the page.
        binding.viewPager.setCurrentItem(0, false)
        val fl = ((currentItemQuizViewPager + 1).toFloat() / quizQuestionsArrayList.size) * 100
        binding.progressBar.setProgress(fl)
        setTotalQuestionText(currentItemQuizViewPager + 1, quizQuestionsArrayList.size)
        setTabLayout()
    }

    private fun setTabLayout() {
        // Detaching first makes the pager drop the old adapter's pages before the new adapter,
        // built on the current list, is attached.
        binding.viewPager.adapter = null
        val adapter = QuizQuestionAdapter(this, quizQuestionsArrayList)
        binding.viewPager.adapter = adapter
        binding.viewPager.offscreenPageLimit = 3
        binding.viewPager.clipToPadding = false
        binding.viewPager.clipChildren = false
        // Swiping is disabled, so the page changes only through setCurrentItem.
        binding.viewPager.isUserInputEnabled = false
    }

    private fun setTotalQuestionText(currentPosition: Int, totalQuestion: Int) {
        // For position 3 of 10 this builds "3 <question_of> 10". The first span colors "3", and
        // the second colors the first occurrence of "10" that indexOf finds.
        val texts = "$currentPosition ${getString(R.string.question_of)} $totalQuestion"
        val spannableString = SpannableString(texts)
        val currentPositionLength = currentPosition.toString().length
        val totalQuestionIndex = texts.indexOf(totalQuestion.toString())
        val totalQuestionLength = totalQuestion.toString().length
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
            0, currentPositionLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
            totalQuestionIndex, totalQuestionIndex + totalQuestionLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.tvQuestionCount.text = spannableString
    }

    // type "1" leaves the screen on confirm, any other value restarts the quiz
    private fun setupResumeDialog(type: String) {
        // A new dialog is built on every call rather than reused, so each one carries its own type
        // in the confirm listener.
        resumeDialog = Dialog(this)
        resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so only the two buttons close it; "no" dismisses it without changing any
        // state.
        resumeDialog.setCancelable(false)
        resumeDialog.setContentView(R.layout.quiz_resume_dialog)
        resumeDialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val txtOk = resumeDialog.findViewById<Button>(R.id.ok_btn)
        val txtNo = resumeDialog.findViewById<Button>(R.id.no_btn)
        txtNo.setOnClickListener { resumeDialog.dismiss() }
        txtOk.setOnClickListener {
            resumeDialog.dismiss()
            if (type == "1") {
                onBacks()
            } else {
                resetQuiz()
            }
        }
        resumeDialog.show()
    }

    private fun setupSkipDialog() {
        skipDialog = Dialog(this)
        skipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        skipDialog.setCancelable(false)
        skipDialog.setContentView(R.layout.quiz_skip_dialog)
        skipDialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val txtOk = skipDialog.findViewById<TextView>(R.id.tv_reset)
        val txtNo = skipDialog.findViewById<ImageView>(R.id.iv_close)
        txtNo.setOnClickListener { skipDialog.dismiss() }
        // Confirming the skip dialog restarts the whole quiz; closing it leaves the page,
        // skipCount (already 0) and the answers untouched.
        txtOk.setOnClickListener {
            skipDialog.dismiss()
            resetQuiz()
        }
    }

    /**
     * Only reached when moveToNextQuestion is called on the last page; this reveals the result
     * button.
     */
    private fun showQuizComplete() {
        binding.toolbar.ivReset.visibility = View.VISIBLE
        binding.btnResult.visibility = View.VISIBLE
    }

    private fun updateProgress() {
        // Counts the shown question. For example, at index 2 of a 10-question list this gives (3 /
        // 10) * 100 = 30.
        val fl = ((currentItemQuizViewPager + 1).toFloat() / quizQuestionsArrayList.size) * 100
        binding.progressBar.setProgress(fl)
        setTotalQuestionText(currentItemQuizViewPager + 1, quizQuestionsArrayList.size)
    }

    fun handleSkip() {
        // With SKIP_LIMIT 2, the first skip advances the page and the second shows the skip dialog
        // instead of advancing.
        skipCount++
        if (skipCount >= SKIP_LIMIT) {
            skipCount = 0
            skipDialog.show()
        } else moveToNextQuestion()
    }

    fun moveToNextQuestion() {
        // Captured before the index moves, so the recorded answer belongs to the page the user
        // just left.
        val currentQuestion = quizQuestionsArrayList[currentItemQuizViewPager]
        // On the last page the index does not move; the completion buttons are shown instead.
        if (currentItemQuizViewPager < quizQuestionsArrayList.size - 1) {
            currentItemQuizViewPager++
            binding.viewPager.setCurrentItem(currentItemQuizViewPager, true)
            updateProgress()
        } else showQuizComplete()

        // Compares against the new index. Starting fresh, answering page 0 moves the index to 1
        // while the list is still empty, so page 0 is appended at position 0. On the last page of
        // n the index stays at n-1 and the n-th record is appended.
        if (weightageArrayList.size <= currentItemQuizViewPager) {
            weightageArrayList.add(
                QuizQuestionResume(
                    currentQuestion.id,
                    currentQuestion.selectedGratitudeOption,
                    currentQuestion.selectedGratitudeWeightage
                )
            )
        }
        // Overwrites an existing record at the current index. In a fresh run this happens when the
        // last page is submitted again, since that record already exists.
        weightageArrayList.forEachIndexed { index, weightage ->
            if (index == currentItemQuizViewPager) {
                AppLogger.d("index--weightage--> $index---$weightage")
                weightage.id = currentQuestion.id
                weightage.selectedGratitudeOption = currentQuestion.selectedGratitudeOption
                weightage.selectedGratitudeWeightage = currentQuestion.selectedGratitudeWeightage
                AppLogger.d("condition-->" + weightageArrayList[index].toString())
                AppLogger.d("weightageArrayList--> " + weightageArrayList.size)
            }
        }
    }
    /**
     * Clears the answers and prefs, then calls resetQuiz, which repeats that clearing and also
     * resets the pager and UI, before the activity finishes.
     */
    fun onBacks() {
        weightageArrayList.clear()
        quizQuestionsArrayList . forEachIndexed {
                index, s ->
            s.selectedGratitudeOption = 50
            s.selectedGratitudeWeightage = 0
        }
        resetQuiz()
        AppPrefs.getInstance(this)?.putString("gratitude_weightage_array_list","")
        AppPrefs.getInstance(this)?.putBoolean("is_gratitude_quiz_resume",false)
        finish()
    }
}
