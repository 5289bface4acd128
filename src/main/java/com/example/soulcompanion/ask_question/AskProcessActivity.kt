/*
 * Rolls a die for the next empty slot, plays the matching dice video and, when playback ends,
 * stores the digit and opens AskPrintNumberActivity for that slot. rollDice picks the digit and
 * the slot up front and hands both to onVideoCompleted through the completion listener, so the
 * number is saved through DiceNumberHelper only after the video finishes. Leaving before then
 * stores nothing there, though the dice_digit_number preference has already been updated. The
 * zodiac_array extra is passed along unchanged.
 */
package com.example.soulcompanion.ask_question

import ads.BannerAd
import com.example.soulcompanion.R
import base.BaseActivity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import androidx.activity.OnBackPressedCallback
import helper.DiceNumberHelper
import com.example.soulcompanion.MyApplication
import databinding.AskProcessBinding
import utils.AppInitializer
import utils.AppPrefs
import java.util.Random

class AskProcessActivity : BaseActivity() {

    private lateinit var binding: AskProcessBinding
    private var position = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this);
        super.onCreate(savedInstanceState)
        binding = AskProcessBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bannerAdsLoadProcess()
        position = intent.getIntExtra("position", 1)
        rollDice()

        onBackPressedDispatcher.addCallback(object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }


    private fun rollDice() {

        val random = Random()
        // nextInt(4) yields 0 to 3, so the digit is 1 to 4, one for each of the four videos below.
        val resultDigit = random.nextInt(4) + 1

        // first of the three positions that has no number stored yet
        var nextPosition = 1
        // With all three slots already filled the loop stops at 4.
        while (nextPosition <= 3 &&
            DiceNumberHelper.getNumber(this, nextPosition) != 0
        ) {
            nextPosition++
        }
        val prefs = AppPrefs.getInstance(this)!!
        val digitsText = "$resultDigit,"
        // Appends the digit to the comma list when one exists; a value with no comma, such as the
        // default "0", is replaced. Example: "3," and a roll of 2 give "3,2,", while "0" gives
        // "2,".
        val storedDigits = prefs.getString("dice_digit_number", "0")
        storedDigits?.let {
            val updatedDigits = if (it.contains(",")) {
                "$it$digitsText"
            } else {
                digitsText
            }
            prefs.putString("dice_digit_number", updatedDigits)
        }
        val mediaController = MediaController(this)
        mediaController.setAnchorView(binding.videoView)

        val videoId = when (resultDigit) {
            1 -> R.raw.dice_one
            2 -> R.raw.dice_two
            3 -> R.raw.dice_three
            else -> R.raw.dice_four
        }
        // Addresses the raw resource by its numeric id inside this package so VideoView can play
        // it.
        val videoUri = Uri.parse("android.resource://$packageName/$videoId")
        binding.videoView.setMediaController(mediaController)
        binding.videoView.setVideoURI(videoUri)
        binding.videoView.requestFocus()
        binding.videoView.setZOrderOnTop(true)
        binding.videoView.setMediaController(null)
        binding.videoView.start()
        // Captures nextPosition and resultDigit so the completion handler saves exactly what this
        // roll chose.
        binding.videoView.setOnCompletionListener { mediaPlayer ->
            onVideoCompleted(nextPosition, resultDigit, mediaPlayer)
        }
    }


    private fun onVideoCompleted(
        nextPosition: Int,
        resultDigit: Int,
        mediaPlayer: MediaPlayer
    ) {
        DiceNumberHelper.saveNumber(this, nextPosition, resultDigit)
        binding.tvNumber.setText(resultDigit.toString())
        MyApplication.getInstance().updateDiceClickCount()
        val intent = Intent(this, AskPrintNumberActivity::class.java)
        intent.putExtra("position", nextPosition)
        intent.putExtra("zodiac_array", getIntent().getStringExtra("zodiac_array"))
        startActivity(intent)

        // Finishing removes this screen, so going back from the number screen does not return here
        // to roll again.
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Restarts playback when the screen comes back to the foreground; on first launch this
        // follows the start call in rollDice.
        binding.videoView.start()
    }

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
