/*
 * Shows the result of a played stage by reading the top and second element ids, their percentages
 * and the stage number from the launching intent, and matching the ids against the shared readings
 * list to fill in the names and images. onCreate loads a banner, then init fills the header and
 * calls populateResult, and addListener wires back, finish and continue. The fields firstElement
 * and secondElement are set only while populateResult scans the readings, and they choose the
 * images afterwards. Continue opens PartialLoaderActivity with the top id and a finish flag of
 * "2". When the shared home interstitial is loaded and isDialogLimitReached holds, the ad is shown
 * first and AdListener opens that screen once it closes.
 */
package com.example.soulcompanion.soulcompanion

import res.DrawableIds
import com.example.soulcompanion.R
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.model.ReadingsModel
import databinding.ElementResultBinding
import utils.AppInitializer
import utils.AppLogger

class ElementResultActivity : BaseActivity() {
    lateinit var binding: ElementResultBinding
    var readings = ArrayList<ReadingsModel>()
    private var firstElement = ""
    private var secondElement = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = ElementResultBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This needs binding, so it must run after inflation and setContentView.
        bannerAdsLoadProcess()
        init()
        addListener()
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is tried when either ad id is non-empty, compared ignoring case. When both
            // are empty the container is left as laid out.
            if (!MyApplication.getInstance().bannerAdId.equals(
                    "",
                    true
                ) || !MyApplication.getInstance().adxBannerAdId.equals(
                    "",
                    true
                )
            ) {
                // A null view hides the container instead of leaving an empty space. Any exception
                // in here is only printed and does not stop onCreate.
                val mBanner = BannerAd(this).createView()
                if (mBanner != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(mBanner)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        binding.header.headerIcon.visibility = View.GONE
        binding.header.backButton.visibility = View.VISIBLE
        populateResult()
    }

    fun populateResult() {
        readings = MyApplication.getInstance().readingsList
        // The extra named "weightageHigh" holds the top element's id, and "percentageFirst" holds
        // its percentage. Any missing extra reads as 0.
        val id = intent.getIntExtra("weightageHigh", 0)
        val weightageHighValue = intent.getIntExtra("percentageFirst", 0)
        val weightageSecondHigh = intent.getIntExtra("weightageSecondHigh", 0)
        val weightageSecondHighValue = intent.getIntExtra("percentageSecond", 0)
        val playedStage = intent.getIntExtra("playedStage", 0)

        AppLogger.d("id---weightageHigh----> $id")
        AppLogger.d("id---weightageHighValue----> $weightageHighValue")
        AppLogger.d("id---weightageSecondHigh----> $weightageSecondHigh")
        AppLogger.d("id---percentageSecond----> $weightageSecondHighValue")
        AppLogger.d("id---playedStage----> $playedStage")

        // A second id of 0 means there is no second element, so its whole layout is hidden.
        if (weightageSecondHigh == 0) {
            binding.secondElementLayout.visibility = View.GONE
        }
        // The header is built as HTML. For playedStage 3 it is the stage string and 3 in the green
        // font, followed by the result string.
        val stage =
            "<font color=#0D984A>" + getString(R.string.stage) + " " + playedStage + "</font>"
        val result = getString(R.string.result)
        binding.header.titleText.text = HtmlCompat.fromHtml(
            "$stage $result",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        // Every reading is checked against both ids. If several readings share an id, the last one
        // wins. If no reading matches, the text keeps its layout value and the element name stays
        // empty.
        for (i in readings.indices) {

            if (readings[i].id.toInt() == id) {
                binding.firstElementText.text = readings[i].element
                firstElement = readings[i].element
                AppLogger.d("textReading----> ${binding.firstElementText.text}")
                AppLogger.d("id-2------> ${readings[i].id}")
            }
            if (readings[i].id.toInt() == weightageSecondHigh) {

                binding.secondElementText.text = readings[i].element
                secondElement = readings[i].element
                AppLogger.d("id-3------> ${readings[i].id}")
            }
        }
        // The image is set only for these exact, case-sensitive names. Any other name, including
        // the empty one, leaves the image unchanged.
        when (firstElement) {
            "Air" -> {
                binding.firstElementImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.air,
                        theme
                    )
                )
            }

            "Fire" -> {
                binding.firstElementImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.fire,
                        theme
                    )
                )

            }

            "Earth" -> {
                binding.firstElementImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.earth,
                        theme
                    )
                )

            }

            "Water" -> {
                binding.firstElementImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.water,
                        theme
                    )
                )
            }
        }
        when (secondElement) {
            "Air" -> {
                binding.secondElementImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.air,
                        theme
                    )
                )
            }

            "Fire" -> {
                binding.secondElementImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.fire,
                        theme
                    )
                )

            }

            "Earth" -> {
                binding.secondElementImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.earth,
                        theme
                    )
                )

            }

            "Water" -> {
                binding.secondElementImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.water,
                        theme
                    )
                )
            }
        }
        // Appends the percentage to whatever text is shown, so "Fire" with 62 becomes "Fire
        // (62%)". This runs even when no reading matched.
        binding.firstElementText.text =
            HtmlCompat.fromHtml(
                "${binding.firstElementText.text} " + "(" + weightageHighValue + "%)",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        // The percentage is added only for a positive second id. A negative id would leave the
        // layout visible, since it is hidden only for 0.
        if (weightageSecondHigh > 0) {
            binding.secondElementText.text =
                HtmlCompat.fromHtml(
                    "${binding.secondElementText.text} " + "(" + weightageSecondHighValue + "%)",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
        }
    }

    private fun addListener() {

        // Both the system back and the header button go through this callback, so either one
        // finishes the screen.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        binding.header.backButton.setOnClickListener { v: View ->
            onBackPressedDispatcher.onBackPressed()
        }
        binding.finishButton.setOnClickListener { v: View ->
            finish()
        }

        binding.continueButton.setOnClickListener { v: View ->
            val id = intent.getIntExtra("weightageHigh", 0)
            val intent = Intent(this, PartialLoaderActivity::class.java)
            intent.putExtra("Id", id)
            intent.putExtra("finish", "2")
            // The counter goes up on every continue tap, whether or not an ad is then shown.
            MyApplication.getInstance().incrementCounter()
            try {
                // Show the interstitial first when it is ready and allowed, otherwise open the next screen directly
                if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded && MyApplication.getInstance().isDialogLimitReached) {
                    // The listener is set before show so that closing the ad can open the next
                    // screen. It replaces any listener left by another screen.
                    MyApplication.getInstance().homeInterstitialAd!!.listener = AdListener(this, intent)
                    MyApplication.getInstance().homeInterstitialAd!!.show(this)
                } else {
                    startActivity(intent)
                    finish()
                }
            } catch (e: Exception) {
                // Any failure while checking or showing the ad falls back to opening the next
                // screen directly.
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Opens the next screen only when the ad closes. A load failure just clears the shared ad and
     * does not open the screen itself.
     */
    class AdListener(
        private val activity: ElementResultActivity,
        private val intent: Intent,
    ) : InterstitialAdListener {
        override fun adIntLoaded() {
            MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
            MyApplication.getInstance().homeInterstitialAd = null
        }

        override fun adIntOpen() {
            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
        }

        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            // The used ad is cleared, so later checks skip the ad until a new one is set.
            // Navigation comes first and the reload request follows it.
            MyApplication.getInstance().homeInterstitialAd = null
            activity.startActivity(intent)
            activity.finish()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }
    }

}
