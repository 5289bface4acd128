/*
 * Lists the categories found in one JSON array of the app's data file, each with how many entries
 * carry that category title, and opens a details screen for the one tapped. onCreate inflates the
 * binding and fills the banner, then init reads the required "ArrayName" extra, sets the header
 * and calls initRecyclerView before loadCategories, so the layout manager is in place when the
 * adapter is attached. A tap passes the same array name and the category title to
 * TodayCateDetailsActivity, going through MyApplication's shared interstitial when it is loaded
 * and isDialogLimitReached is true.
 */
package com.example.soulcompanion.affirmation_facts

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.CategoryAdapter
import com.example.soulcompanion.MyApplication
import databinding.TodayCategoryBinding
import org.json.JSONException
import org.json.JSONObject
import utils.AppInitializer
import com.example.soulcompanion.R
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener
import model.AffirmationItem

class TodayCategoryActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any other method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: TodayCategoryBinding

    private var title = ""
    /**
     * Key of the JSON array to read, taken from the launching intent and forwarded unchanged to
     * the details screen.
     */
    private var arrayName = ""

    private fun init() {
        // The !! means a launch without the "ArrayName" extra throws NullPointerException during
        // onCreate.
        arrayName = intent.getStringExtra("ArrayName")!!

        // A substring test: any array name containing "AffirmationInfo" gets the affirmation
        // title, and every other name gets the facts title.
        if(arrayName.contains("AffirmationInfo"))
            title = getString(R.string.AFFIRMATION_CATEGORY_TITLE)
        else
            title = getString(R.string.FACTS_CATEGORY_TITLE)

        //  initialize header
        binding.header.headerIcon.visibility = View.GONE
        binding.header.backButton.visibility = View.VISIBLE
        binding.header.titleText.text = title

        initRecyclerView()
        loadCategories()

    }

    fun loadCategories() {
        val jsonString = MyApplication.getInstance().loadDataFromFile(this)

        // A malformed file, a missing array or an entry without "cate_title" throws JSONException,
        // which is only printed, so no adapter is set and the list stays empty.
        try {
            val jsonObject = JSONObject(jsonString)
            val jsonArray = jsonObject.getJSONArray(arrayName)
            // Each title becomes one key, so duplicates collapse into a count.
            val categoryMap = LinkedHashMap<String, Int>()

            // count the entries of each category
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.getJSONObject(i)
                val cateTitle = item.getString("cate_title")

                // Example: titles "Love", "Calm", "Love" give Love=2 and Calm=1.
                categoryMap[cateTitle] = (categoryMap[cateTitle] ?: 0) + 1
            }

            // Each pair becomes an AffirmationItem holding its count as text, and the list is
            // sorted by String's case-sensitive order, so the example above yields Calm "1" then
            // Love "2".
            val categoryList = categoryMap.map { (title, count) ->
                AffirmationItem(title, count.toString())
            }.sortedBy { it.title }

            // The lambda runs on each tap and receives the tapped item.
            val adapter = CategoryAdapter(this, categoryList) { category ->

                val intent = Intent(this, TodayCateDetailsActivity::class.java)
                intent.putExtra("ArrayName", arrayName)
                intent.putExtra("Category", category.title)

                // Advances once per tap, whether or not an ad is then shown.
                MyApplication.getInstance().incrementCounter()
                try {
                    // show the interstitial first when one is ready, otherwise open the details directly
                    if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded() && MyApplication.getInstance().isDialogLimitReached) {
                        // The listener is set before show so that closing the ad opens the
                        // details, clears the used ad and requests a new one.
                        MyApplication.getInstance().homeInterstitialAd!!.listener =
                            object : InterstitialAdListener {
                                override fun adIntClose() {
                                    MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                                    MyApplication.getInstance().homeInterstitialAd = null
                                    startActivity(intent)
                                    MyApplication.getInstance().loadHomeInterstitialAd()
                                }
                                // Clearing the reference sends later taps down the direct branch
                                // until a new ad is assigned.
                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                                    MyApplication.getInstance().homeInterstitialAd = null
                                }

                                override fun adIntLoaded() { MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle()) }

                                override fun adIntOpen() { MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle()) }

                            }
                        MyApplication.getInstance().homeInterstitialAd!!.show(this)
                    } else {
                        startActivity(intent)
                    }
                } catch (_: Exception) {
                    // Any exception during the ad check or show still opens the details, so the
                    // tap always navigates.
                    startActivity(intent)
                }
            }

            binding.recyclerView.adapter = adapter

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun initRecyclerView() {
        val categoryLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        binding.recyclerView.layoutManager = categoryLayoutManager
    }

    private fun addListener() {
        // The back gesture and the header back button both end here, because the button forwards
        // to the dispatcher.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        binding.header.backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is attempted only when at least one of the two banner ids is non-empty.
            if (!MyApplication.getInstance().bannerAdId.equals("", ignoreCase = true) || !MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)) {

                val bannerAdView = BannerAd(this).createView()

                if (bannerAdView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(bannerAdView)
                } else {
                    // With no view returned, the container is collapsed.
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = TodayCategoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Runs after setContentView because it writes into binding.bannerContainer.
        bannerAdsLoadProcess()
        init()
        addListener()

    }
}
