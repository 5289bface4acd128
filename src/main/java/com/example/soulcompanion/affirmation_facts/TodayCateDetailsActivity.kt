/*
 * Lists the entries of the ArrayName JSON array whose cate_title equals the Category extra, one
 * per row, and opens AffirmationDetailsActivity for a tapped row. onCreate runs readIntentExtras
 * before init and loadCategories, since both read the values it stores. A tap passes the array
 * name, the row's title and its index; because the details screen filters the same array by that
 * title, the index points at the same entry there. Before opening, a loaded shared home
 * interstitial may be shown instead, with InterstitialAdListener starting the details screen once
 * the ad closes.
 */
package com.example.soulcompanion.affirmation_facts

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.soulcompanion.MyApplication
import databinding.TodayCateDetailsBinding
import org.json.JSONException
import org.json.JSONObject
import base.BaseActivity
import ads.BannerAd
import model.AffirmationItem
import adapter.CategoryAdapter
import utils.AppInitializer

class TodayCateDetailsActivity : BaseActivity() {
    lateinit var binding: TodayCateDetailsBinding
    var arrayName: String? = ""
    var category: String? = ""

    // Reads extras from intent
    private fun readIntentExtras() {
        // init shows category as the toolbar title, and loadCategories needs arrayName, so this
        // must run before both.
        arrayName = intent.getStringExtra("ArrayName")
        category = intent.getStringExtra("Category")
    }

    // Loads category-wise text data from JSON and binds to RecyclerView
    private fun loadCategories() {
        val dataFetch = MyApplication.getInstance().loadDataFromFile(this)
        try {
            // Parse JSON data
            val jsonObject: JSONObject = JSONObject(dataFetch)
            val jsonArray = jsonObject.getJSONArray(arrayName!!)
            val affirmations = ArrayList<AffirmationItem>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject1: JSONObject = jsonArray.getJSONObject(i)
                val title = jsonObject1.getString("cate_title")
                // Matching entries are kept in file order, so row positions line up with the
                // filtered list in AffirmationDetailsActivity.
                if (title == category) {
                    val details = jsonObject1.getString("details")
                    affirmations.add(AffirmationItem(title, details))
                }
            }
            // Setup RecyclerView with adapter
            val adapter = CategoryAdapter(this@TodayCateDetailsActivity, affirmations, arrayName!!) { item, position ->
                // On click: open details activity
                val intent =
                    Intent(this@TodayCateDetailsActivity, AffirmationDetailsActivity::class.java)
                intent.putExtra("ArrayName", arrayName)
                intent.putExtra("Category", item.title)
                intent.putExtra("cat_pos", position)

                // Show interstitial ad before opening details
                MyApplication.getInstance().incrementCounter()
                try {
                    // The ad is shown only when it exists, reports loaded, and
                    // isDialogLimitReached is true; every other case opens the details screen
                    // straight away.
                    if (MyApplication.getInstance().homeInterstitialAd == null ||
                        !MyApplication.getInstance().homeInterstitialAd!!.isLoaded ||
                        !MyApplication.getInstance().isDialogLimitReached
                    ) {
                        startActivity(intent)
                    } else {
                        // The listener holds the intent and starts it on close, so navigation
                        // waits until the ad is dismissed.
                        MyApplication.getInstance().homeInterstitialAd!!.listener =
                            InterstitialAdListener(this, intent)
                        MyApplication.getInstance().homeInterstitialAd!!
                            .show(this@TodayCateDetailsActivity)
                    }
                } catch (ex: Exception) {
                    // Any exception from the ad checks or the show call falls back to opening the
                    // details screen directly.
                    startActivity(intent)
                }
            }
            binding.recyclerView.adapter = adapter
            // Show "no data" view if list is empty
            if (affirmations.isEmpty()) {
                binding.noDataView.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
            } else {
                binding.noDataView.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // A parse failure leaves the list without an adapter and shows only the empty view.
            binding.noDataView.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        }
    }

    // Handles back press and button click events
    private fun addListener() {
        //back press handle
        onBackPressedDispatcher.addCallback(object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        // Routes through the dispatcher, so the callback above handles both system back and the
        // toolbar button.
        binding.toolbar.backButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    // Load banner ad
    private fun bannerAdsLoadProcess() {
        try {
            // Builds the banner only when at least one of the two banner ids is non-empty,
            // compared ignoring case.
            if (!MyApplication.getInstance().bannerAdId.equals(
                    "", true
                ) || !MyApplication.getInstance().adxBannerAdId.equals(
                    "", true
                )
            ) {
                val bannerAd: BannerAd = BannerAd(this@TodayCateDetailsActivity)
                val adView = bannerAd.createView()
                if (adView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(adView)
                } else {
                    // When BannerAd returns no view, the container is collapsed rather than left
                    // empty.
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    // Initializes UI and layout
    private fun init() {
        // Initialize header
        val header = binding.toolbar
        header.menuButton.visibility = View.GONE
        header.backButton.visibility = View.VISIBLE
        val headerTitle = category
        header.titleText.text = headerTitle
        // Initialize list
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        // initialize binding
        binding = TodayCateDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The banner does not depend on the intent extras, so it can load before they are read.
        bannerAdsLoadProcess()
        readIntentExtras()
        init()
        addListener()
        loadCategories()
    }
}
