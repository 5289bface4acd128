/*
 * Reads the three stored dice slots, shows each as filled or empty, and either offers a roll for
 * the first empty slot or, once all three are set, shows the combined zodiac number and a Continue
 * button. Rolling goes to AskProcessActivity, which returns here through AskPrintNumberActivity,
 * so updateDiceDisplay in onCreate is what refreshes the screen after each roll. Continue leads to
 * AskLoaderActivity, optionally behind the shared home interstitial, whose close is handled by
 * AskQuestionAdListener. The zodiac_array extra is forwarded on each route and renamed z_array2
 * for the loader.
 */
package com.example.soulcompanion.ask_question

import ads.BannerAd
import com.example.soulcompanion.R
import res.DrawableIds
import base.BaseActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import helper.DiceNumberHelper
import com.example.soulcompanion.MyApplication
import databinding.AskQuestionBinding
import utils.AppInitializer
import utils.AppPrefs

class AskQuestionActivity : BaseActivity() {

    private lateinit var binding: AskQuestionBinding
    /**
     * The three digits joined without separators, set only once all slots are filled.
     */
    private var zodiacNumber: String = ""
    /**
     * The slot to roll next, 1 to 3, chosen by updateDiceDisplay; it stays 1 when all slots are
     * filled, though the roll button is hidden then.
     */
    private var questionType: Int = 1
    private var context: Context = this
    private var extraText: String = ""
    private var extraText2: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this);
        super.onCreate(savedInstanceState)
        binding = AskQuestionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bannerAdsLoadProcess()
        setupHeader()
        updateDiceDisplay()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        onBackPressedDispatcher.addCallback(object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        binding.header.btnBack.setOnClickListener { onBackClicked(it) }
        binding.btnRollDice.setOnClickListener { onRollClicked(it) }
        binding.btnContinue.setOnClickListener { onLoaderClicked(it) }
    }

    private fun onBackClicked(v: View) {
        // Routes through the dispatcher so the header back button and system back share the
        // callback that finishes.
        onBackPressedDispatcher.onBackPressed()
    }

    private fun onRollClicked(v: View) {

        // Counted on each roll tap; no ad is shown on this path.
        MyApplication.getInstance().incrementCounter()

        val intent = Intent(this, AskProcessActivity::class.java)
        // AskProcessActivity receives the first empty slot as its position and passes the
        // zodiac_array extra on, so it comes back to this screen.
        intent.putExtra("position", questionType)
        intent.putExtra("zodiac_array", getIntent().getStringExtra("zodiac_array"))
        startActivity(intent)
        finish()
    }

    private fun onLoaderClicked(v: View) {

        MyApplication.getInstance().incrementCounter()

        try {
            // The interstitial is shown only if it exists, has loaded and isDialogLimitReached is
            // true; otherwise, or on any exception, the loader opens directly with the same extra
            // that AskQuestionAdListener sends.
            if (MyApplication.getInstance().getHomeInterstitialAd() != null && MyApplication.getInstance().getHomeInterstitialAd()!!.isLoaded &&
                MyApplication.getInstance().isDialogLimitReached()
            ) {

                MyApplication.getInstance().getHomeInterstitialAd()!!.listener = AskQuestionAdListener(this)
                MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
            } else {

                val intent = Intent(this, AskLoaderActivity::class.java)
                intent.putExtra("z_array2", getIntent().getStringExtra("zodiac_array"))
                startActivity(intent)
                finish()
            }
        } catch (e: Exception) {

            val intent = Intent(this, AskLoaderActivity::class.java)
            intent.putExtra("z_array2", getIntent().getStringExtra("zodiac_array"))
            startActivity(intent)
            finish()
        }
    }

    private fun setupHeader() {
        binding.header.apply {
            btnAction.setVisibility(View.GONE)
            btnBack.setVisibility(View.VISIBLE)
            tvTitle.setText(getString(R.string.askQuestionTitle))
        }
    }

    private fun updateDiceDisplay() {
        // A stored 0 means the slot has not been rolled; every view below is chosen from that
        // test.
        var num1 = 0
        var num2 = 0
        var num3 = 0

        DiceNumberHelper.let { dice ->
            num1 = dice.getNumber(this, 1)
            num2 = dice.getNumber(this, 2)
            num3 = dice.getNumber(this, 3)
        }

        binding.tvDigit1.text = if (num1 != 0) num1.toString() else ""
        binding.tvDigit2.text = if (num2 != 0) num2.toString() else ""
        binding.tvDigit3.text = if (num3 != 0) num3.toString() else ""

        binding.emptyDigit1.setVisibility(if (num1 == 0) View.VISIBLE else View.GONE)
        binding.emptyDigit2.setVisibility(if (num2 == 0) View.VISIBLE else View.GONE)
        binding.emptyDigit3.setVisibility(if (num3 == 0) View.VISIBLE else View.GONE)

        binding.digitBox1.setBackgroundResource(if (num1 == 0) DrawableIds.digitEmptyBackground else DrawableIds.digitFilledBackground)
        binding.digitBox2.setBackgroundResource(if (num2 == 0) DrawableIds.digitEmptyBackground else DrawableIds.digitFilledBackground)
        binding.digitBox3.setBackgroundResource(if (num3 == 0) DrawableIds.digitEmptyBackground else DrawableIds.digitFilledBackground)

        binding.tvDigitLabel1.setTextColor(
            ContextCompat.getColor(context, if (num1 == 0) R.color.digitEmptyText else R.color.digitFilledText)
        )
        binding.tvDigitLabel2.setTextColor(
            ContextCompat.getColor(context, if (num2 == 0) R.color.digitEmptyText else R.color.digitFilledText)
        )
        binding.tvDigitLabel3.setTextColor(
            ContextCompat.getColor(context, if (num3 == 0) R.color.digitEmptyText else R.color.digitFilledText)
        )

        // Only the first empty slot decides the mode. Example: digits 3, 0, 0 label the button for
        // the second number and set questionType to 2, while 2, 4, 1 switch to zodiac mode.
        when {
            num1 == 0 -> {
                binding.btnRollDice.setText(getString(R.string.rollFirstNumber))
                questionType = 1
                showDiceMode()
            }
            num2 == 0 -> {
                binding.btnRollDice.setText(getString(R.string.rollSecondNumber))
                questionType = 2
                showDiceMode()
            }
            num3 == 0 -> {
                binding.btnRollDice.setText(getString(R.string.rollThirdNumber))
                questionType = 3
                showDiceMode()
            }
            else -> {

                showZodiacMode(num1, num2, num3)
            }
        }

        // Rewrites dice_digit_number from the slots as a comma list, so slots holding 3 and 5 give
        // "3,5,", replacing whatever AskProcessActivity appended. With no slot filled nothing is
        // written and the old value stays.
        val allDigits = StringBuilder()
        if (num1 > 0) allDigits.append("$num1,")
        if (num2 > 0) allDigits.append("$num2,")
        if (num3 > 0) allDigits.append("$num3,")

        if (allDigits.length > 0) {
            AppPrefs.getInstance(this)!!.putString(
                "dice_digit_number",
                allDigits.toString()
            )
        }
    }

    private fun showDiceMode() {
        binding.layoutZodiacResult.setVisibility(View.GONE)
        binding.btnRollDice.setVisibility(View.VISIBLE)
        binding.btnContinue.setVisibility(View.GONE)
        binding.layoutDice.setVisibility(View.VISIBLE)
    }

    private fun showZodiacMode(digit1: Int, digit2: Int, digit3: Int) {
        binding.layoutZodiacResult.setVisibility(View.VISIBLE)
        binding.btnRollDice.setVisibility(View.GONE)
        binding.btnContinue.setVisibility(View.VISIBLE)
        binding.layoutDice.setVisibility(View.GONE)

        // Example: digits 2, 4 and 1 give "241", which is also saved under pref_zodiac_no.
        zodiacNumber = "$digit1$digit2$digit3"
        AppPrefs.getInstance(this)!!.putString("pref_zodiac_no", zodiacNumber)
        binding.tvZodiacNumber.setText(
            getString(R.string.zodiacNumberPrefix) + " " + zodiacNumber + " " + getString(
                R.string.zodiacNumberSuffix
            )
        )

    }

    /**
     * A banner is created only when either banner id is non-empty, compared ignoring case. If
     * createView returns null the container is hidden, and when both ids are empty it is left as
     * laid out. Errors are printed and the screen carries on.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals("", true) ||
                !MyApplication.getInstance().adxBannerAdId.equals(
                    "",
                    true
                )
            ) {
                val adView = BannerAd(this).createView()
                if (adView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(adView)
                } else {
                    binding.bannerContainer.setVisibility(View.GONE)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
