/*
 * Shows a gratitude quiz result and links onward to other sections. printShortData reads the
 * stored result number, finds the entry with that id in the application's shared result list,
 * picks up to three of its detail entries at random and pages through them with a dot indicator.
 * setupViewPager shows the more-options panel only on the last page. Every link in that panel goes
 * through onInterFullAds, which shows the home interstitial ad when it is loaded and the limit
 * check passes, and otherwise opens the target screen at once. onCreate calls init before
 * setupViewPager, so the adapter exists before the page callback can run.
 */
package com.example.soulcompanion.gratitude_love_quiz

import ads.BannerAd
import ads.InterstitialAdListener
import ads.PrefsHelper
import base.BaseActivity
import androidx.activity.OnBackPressedCallback
import databinding.GratitudeFinalDetailsBinding
import utils.AppInitializer
import utils.AppLogger
import utils.AppPrefs
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.gratitude_love_quiz.adapter.GratitudeResultPagerAdapter
import com.example.soulcompanion.model.GratitudeFullDetailModel
import com.example.soulcompanion.model.GratitudeResultModel
import com.example.soulcompanion.secretcrush.SecretCrushInfoActivity
import com.example.soulcompanion.soulcompanion.SoulCompInfoActivity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.viewpager2.widget.ViewPager2

class GratitudeFinalDetailsActivity : BaseActivity() {
    lateinit var binding: GratitudeFinalDetailsBinding

    /**
     * Assigned only inside printShortData, and only when an entry's id matches the stored result
     * number; the page-change callback in setupViewPager reads its itemCount.
     */
    private lateinit var pagerAdapter: GratitudeResultPagerAdapter
    /**
     * Starts empty, then printShortData replaces it with the list held by the application
     * instance.
     */
    private var gratitudeShortResultArrayList: java.util.ArrayList<GratitudeResultModel> = java.util.ArrayList()


    /**
     * enableEdgeToEdge runs before super.onCreate and before the layout is inflated. The remaining
     * steps need the binding, so they follow setContentView, and init must come before
     * setupViewPager because the page callback reads pagerAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = GratitudeFinalDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bannerAdsLoadProcess()
        init()
        addListener()
        setupViewPager()

    }
    /**
     * The callback is registered as enabled, so it takes over both system back and the toolbar
     * arrow. It writes "All_Back" as "back_all" and sets "resultNumbers" to 0, so the next read in
     * printShortData finds 0 rather than this result's id, before finishing.
     */
    private fun addListener() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                PrefsHelper.getInstance(this@GratitudeFinalDetailsActivity).putString(
                    "All_Back",
                    "back_all"
                )
                PrefsHelper.getInstance(this@GratitudeFinalDetailsActivity).putInt(
                    "resultNumbers",
                    0
                )
                finish()
            }
        })

        // Routing the arrow through the dispatcher runs the same preference writes as system back,
        // instead of only calling finish.
        binding.toolbar.ivBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }


    /**
     * A banner is attempted only when at least one of the two banner ids is non-empty. The check
     * uses equals with ignoreCase against "". If createView returns null, the container is hidden.
     * If both ids are empty, the container keeps its layout visibility. Any exception is printed
     * and not rethrown.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals(
                    "",
                    true
                ) || !MyApplication.getInstance().adxBannerAdId.equals(
                    "", true
                )
            ) {
                BannerAd(this).createView()?.let {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(it)
                } ?: run {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shuffles a mutable copy, so the caller's list keeps its order, then takes the first
     * adjustedCount items. With 5 details and count 3 it returns 3 distinct random items. With 2
     * details it returns both in random order. An empty list gives an empty result.
     */
    private fun getRandomDetails(
        details: List<GratitudeFullDetailModel>,
        count: Int
    ): List<GratitudeFullDetailModel> {
        val adjustedCount = minOf(count, details.size)
        val shuffledDetails = details.toMutableList().apply { shuffle() }
        return shuffledDetails.take(adjustedCount)
    }

    /**
     * Null until init sets it from createRatingDialog.
     */
    private var customDialogProgress: MyApplication.FullScreenDialog? = null


    /**
     * Builds the pager content first, then creates the dialog.
     */
    private fun init() {

        printShortData()


        customDialogProgress = MyApplication.getInstance().createRatingDialog(this)
    }

    /**
     * Every call increments the application counter before any ad check. type picks the target:
     * "Soulmate" opens SoulCompInfoActivity, "Secret" opens SecretCrushInfoActivity, and any other
     * string opens QuizInfoActivity. The ad is shown only when the cached home ad is non-null,
     * isLoaded is true and isDialogLimitReached returns true. In that case navigation waits for
     * adIntClose; in every other case, including a thrown exception, the screen opens directly.
     */
    private fun onInterFullAds(type: String) {
        MyApplication.getInstance().incrementCounter()
        if (type == "Soulmate") {
            try {
                val homeAd =  MyApplication.getInstance().getHomeInterstitialAd()
                if (homeAd != null) {
                    // The listener is replaced just before show, so this screen's close handler is
                    // the one that navigates and reloads.
                    if (homeAd.isLoaded && MyApplication.getInstance().isDialogLimitReached()) {
                        homeAd.listener = object : InterstitialAdListener {
                            override fun adIntOpen() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdShow", Bundle())
                            }

                            // A failed ad is dropped from the cache. This callback does not
                            // navigate.
                            override fun adIntFailedToLoad() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdFail", Bundle())
                                MyApplication.getInstance().setHomeInterstitialAd(null)
                            }

                            override fun adIntLoaded() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdLoad", Bundle())
                            }

                            // Order on close: log the event, clear the cached ad, open the target,
                            // then request a fresh home ad for the next call.
                            override fun adIntClose() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdClose", Bundle())
                                MyApplication.getInstance().setHomeInterstitialAd(null)
                                startActivity(
                                    Intent(
                                        this@GratitudeFinalDetailsActivity,
                                        SoulCompInfoActivity::class.java
                                    )
                                )
                                MyApplication.getInstance().loadHomeInterstitialAd()
                            }

                            fun adIntClick() {
                            }
                        }
                        homeAd.show(this)
                    } else {
                        startActivity(
                            Intent(
                                this,
                                SoulCompInfoActivity::class.java
                            )
                        )
                    }
                } else {
                    startActivity(
                        Intent(
                            this,
                            SoulCompInfoActivity::class.java
                        )
                    )
                }
            } catch (e: Exception) {
                // Any exception in the ad path still opens the target, so a tap on the link is not
                // lost.
                startActivity(
                    Intent(
                        this,
                        SoulCompInfoActivity::class.java
                    )
                )
            }
        }else if (type == "Secret") {
            try {
                val homeAd =  MyApplication.getInstance().getHomeInterstitialAd()
                if (homeAd != null) {
                    // Same gate as the Soulmate branch; only the target activity and its extra
                    // differ.
                    if (homeAd.isLoaded && MyApplication.getInstance().isDialogLimitReached()) {
                        homeAd.listener = object : InterstitialAdListener {
                            override fun adIntOpen() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdShow", Bundle())
                            }

                            override fun adIntFailedToLoad() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdFail", Bundle())
                                MyApplication.getInstance().setHomeInterstitialAd(null)
                            }

                            override fun adIntLoaded() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdLoad", Bundle())
                            }

                            override fun adIntClose() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdClose", Bundle())
                                MyApplication.getInstance().setHomeInterstitialAd(null)
                                // "totalDeck" carries the int stored under "total_deskss" in
                                // AppPrefs, or 3 when that key is absent.
                                startActivity(
                                    Intent(
                                        this@GratitudeFinalDetailsActivity,
                                        SecretCrushInfoActivity::class.java
                                    ).putExtra("totalDeck",AppPrefs.getInstance(this@GratitudeFinalDetailsActivity)!!.getInt(
                                            "total_deskss", 3
                                        ))
                                )
                                // The replacement ad is requested after navigation starts, so
                                // loading it does not delay opening the next screen.
                                MyApplication.getInstance().loadHomeInterstitialAd()

                            }

                            fun adIntClick() {
                            }
                        }
                        homeAd.show(this)
                    } else {
                        startActivity(
                            Intent(
                                this,
                                SecretCrushInfoActivity::class.java
                            ).putExtra("totalDeck",AppPrefs.getInstance(this@GratitudeFinalDetailsActivity)!!.getInt(
                                "total_deskss", 3
                            ))
                        )
                    }
                } else {
                    startActivity(
                        Intent(
                            this,
                            SecretCrushInfoActivity::class.java
                        ).putExtra("totalDeck",AppPrefs.getInstance(this@GratitudeFinalDetailsActivity)!!.getInt(
                            "total_deskss", 3
                        ))
                    )
                }
            } catch (e: Exception) {
                startActivity(
                    Intent(
                        this,
                        SecretCrushInfoActivity::class.java
                    ).putExtra("totalDeck",AppPrefs.getInstance(this@GratitudeFinalDetailsActivity)!!.getInt(
                        "total_deskss", 3
                    ))
                )
            }
        } else {
            // The fallback branch handles "GratitudeQuiz", "LoveQuiz" and any other type string
            // the same way.
            try {
                val homeAd =  MyApplication.getInstance().getHomeInterstitialAd()
                if (homeAd != null) {
                    if (homeAd.isLoaded && MyApplication.getInstance().isDialogLimitReached()) {
                        homeAd.listener = object : InterstitialAdListener {
                            override fun adIntOpen() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdShow", Bundle())
                            }

                            override fun adIntFailedToLoad() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdFail", Bundle())
                                MyApplication.getInstance().setHomeInterstitialAd(null)
                            }

                            override fun adIntLoaded() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdLoad", Bundle())
                            }

                            override fun adIntClose() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdClose", Bundle())

                                MyApplication.getInstance().setHomeInterstitialAd(null)
                                // The raw type string is passed as "r_array", e.g. "LoveQuiz", so
                                // QuizInfoActivity receives which quiz was chosen.
                                startActivity(
                                    Intent(
                                        this@GratitudeFinalDetailsActivity,
                                        QuizInfoActivity::class.java
                                    ).putExtra("r_array", type)
                                )
                                MyApplication.getInstance().loadHomeInterstitialAd()

                            }

                            fun adIntClick() {
                            }
                        }
                        homeAd.show(this)
                    } else {
                        startActivity(
                            Intent(
                                this,
                                QuizInfoActivity::class.java
                            ).putExtra("r_array", type)
                        )
                    }
                } else {
                    startActivity(
                        Intent(
                            this,
                            QuizInfoActivity::class.java
                        ).putExtra("r_array", type)
                    )
                }
            } catch (e: Exception) {
                startActivity(
                    Intent(
                        this,
                        QuizInfoActivity::class.java
                    ).putExtra("r_array", type)
                )
            }
        }

    }




    /**
     * The stored "resultNumbers" defaults to 1 when absent and is compared with each entry's id
     * converted to Int. For example, a stored 2 selects the entry whose id converts to 2. If no
     * entry matches, the title and pager are left unchanged and pagerAdapter stays unassigned. If
     * several entries match, each one rebuilds the adapter and sets the title, so the last match
     * is what shows.
     */
    private fun printShortData() {
      val resultValue1 = PrefsHelper.getInstance(this).getInteger("resultNumbers", 1)
        val resultValue = resultValue1.toInt()
        AppLogger.d("resultValue----> " + resultValue)
        // Takes the result list from the application instance, so the content depends on it being
        // filled before this screen opens.
        gratitudeShortResultArrayList =
            MyApplication.getInstance().gratitudeResultList
        for (i in gratitudeShortResultArrayList.indices) {
            if (gratitudeShortResultArrayList[i].id.toInt() == resultValue) {
                binding.toolbar.tvTitle.text = gratitudeShortResultArrayList[i].secHeading
                // The selection is random on each creation, so the same result can show different
                // details on each visit.
                val randomDetails =
                    getRandomDetails(gratitudeShortResultArrayList[i].fullDetailsArrayList, 3)
                // Initialize ViewPager2 Adapter
                pagerAdapter = GratitudeResultPagerAdapter(this)
                // The adapter is attached before the indicator so attachToPager binds to a pager
                // that already has its adapter.
                binding.viewPager.adapter = pagerAdapter
                binding.dotsIndicator.attachToPager(binding.viewPager)
                // Passes the random subset together with the entry's detailTitle, so every page
                // shares one title.
                pagerAdapter.setItems(
                    randomDetails,
                    gratitudeShortResultArrayList[i].detailTitle
                )

            }
        }


    }

    /**
     * The panel starts hidden, and the callback shows it only when position equals itemCount - 1.
     * With 3 pages, only position 2 shows it. With a single page, position 0 is already the last
     * page, so the panel appears on the first selection.
     */
    private fun setupViewPager() {
        binding.moreOptions.layoutMoreOptions.visibility = View.GONE
        // Show the extra options only on the last page
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                binding.moreOptions.layoutMoreOptions.visibility =
                    if (position == pagerAdapter.itemCount - 1) View.VISIBLE else View.GONE
            }
        })

        // Three of the four links are visible. The gratitude quiz row is hidden, although click
        // listeners are still attached to it and to its button below.
        binding.moreOptions.layoutSecretCrush.visibility = View.VISIBLE
        binding.moreOptions.layoutGratitudeQuiz.visibility = View.GONE
        binding.moreOptions.layoutLoveQuiz.visibility = View.VISIBLE
        binding.moreOptions.layoutSoulmate.visibility = View.VISIBLE


        binding.moreOptions.layoutGratitudeQuiz.setOnClickListener {
            onInterFullAds("GratitudeQuiz")
        }
        binding.moreOptions.layoutLoveQuiz.setOnClickListener {
            onInterFullAds("LoveQuiz")
        }
        binding.moreOptions.layoutSoulmate.setOnClickListener {
            onInterFullAds("Soulmate")
        }
        binding.moreOptions.layoutSecretCrush.setOnClickListener {
            onInterFullAds("Secret")
        }

        // Each button opens the same type as its row, so tapping either one goes through
        // onInterFullAds with the same string.
        binding.moreOptions.btnGratitudeQuiz.setOnClickListener {
            onInterFullAds("GratitudeQuiz")
        }
        binding.moreOptions.btnLoveQuiz.setOnClickListener {
            onInterFullAds("LoveQuiz")
        }
        binding.moreOptions.btnSoulmate.setOnClickListener {
            onInterFullAds("Soulmate")
        }
        binding.moreOptions.btnSecretCrush.setOnClickListener {
            onInterFullAds("Secret")
        }

    }
}
