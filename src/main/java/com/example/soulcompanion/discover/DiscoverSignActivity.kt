/*
 * Shows a two-column grid of zodiac sign cards for the group named by the "zodiac_sign_array"
 * extra and moves on to the next discover screen. onCreate resets the discover preferences, shows
 * a loading dialog and parses cached JSON on a single worker thread. The parsed list is handed
 * back to the main looper, which dismisses the dialog and binds the adapter. Tapping a card saves
 * that sign's fields and a birth date to AppPrefs, and the Next button skips that step. Both paths
 * may show the shared home interstitial first and open the next screen only after it closes.
 */
package com.example.soulcompanion.discover

import base.BaseActivity
import ads.InterstitialAdListener
import ads.NativeAdListener
import ads.NativeAdManager
import ads.NativeAdStyle
import ads.PrefsHelper
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.discover.model.ZodiacSignDisItem
import databinding.ActivityDiscoverSignBinding
import adapter.ZodiacSignAdapter
import java.util.Calendar
import java.util.concurrent.Executors
import org.json.JSONObject
import utils.AppInitializer
import utils.AppPrefs
import utils.LoadingDialog

/**
 * The three AppPrefs date keys and four discover keys are cleared in init and written only when a
 * card is chosen, so later screens read empty values unless a card was picked here.
 */
class DiscoverSignActivity : BaseActivity() {
    lateinit var binding: ActivityDiscoverSignBinding
    private var progressDialog: LoadingDialog? = null
    private lateinit var zodiacSignAdapter: ZodiacSignAdapter
    private var selectedItem: ZodiacSignDisItem? = null
    private lateinit var adSDKPrefs: PrefsHelper
    var nativeAdManagerListTile: NativeAdManager? = null
    /**
     * Names the JSON array read from the cached data and is forwarded unchanged to both next
     * screens; it stays empty if init fails before reading the extra.
     */
    private var zodiacSign: String = ""
    /**
     * Filled on the worker thread and read on the main thread only after the post in
     * loadZodiacData, so the grid never sees a half-built list.
     */
    private val zodiacSignItems = ArrayList<ZodiacSignDisItem>()
    /**
     * A single thread runs the one load task queued from init.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * The result is derived from the text before " - ": for "21,3 - 19,4" the first part is
     * "21,3", giving day 21 and month 3, stored as ints with the current calendar year, and
     * "21-3-<year>" is returned.
     */
    private fun saveBirthDate(str: String): String {
        val parts = str.split(" - ")
        val fullString = parts[0]

        // Input without a comma throws IndexOutOfBoundsException, and parts with spaces or
        // non-digits make toInt throw NumberFormatException; nothing here catches either.
        val dateParts = fullString.split(",")
        val day = dateParts[0]
        val month = dateParts[1]
        // The year never comes from the string; it is always the current year from the device
        // clock.
        val year = Calendar.getInstance().get(Calendar.YEAR)

        AppPrefs.getInstance(applicationContext)!!.putInt("dob_an_day", day.toInt())
        AppPrefs.getInstance(applicationContext)!!.putInt("dob_an_month", month.toInt())
        AppPrefs.getInstance(applicationContext)!!.putInt("dob_an_year", year)

        val selectedDate = "$day-$month-$year"
        return selectedDate
    }

    /**
     * Routed through the dispatcher so the toolbar button reaches the same callback as system
     * back, which finishes the activity.
     */
    private fun onBackClicked(view: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * The counter is raised on every tap, before the ad check, so taps count even when no ad is
     * shown.
     */
    private fun onNextClicked(view: View?) {
        MyApplication.getInstance().incrementCounter()
        try {
            if (MyApplication.getInstance().homeInterstitialAd != null) {
                // An ad is shown only when one exists, has loaded and isDialogLimitReached is
                // true; any other case opens DiscoverNameActivity at once.
                if (MyApplication.getInstance().homeInterstitialAd!!.isLoaded && MyApplication.getInstance().isDialogLimitReached) {
                    MyApplication.getInstance().homeInterstitialAd!!.listener = object : InterstitialAdListener {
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

                        // Navigation waits for the ad to close: the spent ad is dropped, the next
                        // screen starts, and a fresh load is requested for the next time.
                        override fun adIntClose() {
                            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                            val LoaderActivity = Intent(this@DiscoverSignActivity, DiscoverNameActivity::class.java).putExtra("zodiac_sign_array", zodiacSign)
                            startActivity(LoaderActivity)
                            MyApplication.getInstance().loadHomeInterstitialAd()
                        }
                    }
                    MyApplication.getInstance().homeInterstitialAd!!.show(this)
                } else {
                    val LoaderActivity = Intent(this@DiscoverSignActivity, DiscoverNameActivity::class.java).putExtra("zodiac_sign_array", zodiacSign)
                    startActivity(LoaderActivity)
                }
            } else {
                val LoaderActivity = Intent(this@DiscoverSignActivity, DiscoverNameActivity::class.java).putExtra("zodiac_sign_array", zodiacSign)
                startActivity(LoaderActivity)
            }
        } catch (e: Exception) {
            val LoaderActivity = Intent(this@DiscoverSignActivity, DiscoverNameActivity::class.java).putExtra("zodiac_sign_array", zodiacSign)
            startActivity(LoaderActivity)
        }

    }

    /**
     * Runs on the executor thread. A missing key, a non-JSON string or an entry lacking any of the
     * six fields throws JSONException; that is only logged, and items added before the failure are
     * kept.
     */
    private fun loadZodiacData() {
        val jsonString = MyApplication.getInstance().readCachedData(this@DiscoverSignActivity)
        Log.d("TagFileVersion", "Respo->" + jsonString)
        try {
            val jsonObject = JSONObject(jsonString)
            // zodiacSign picks one array out of the cached object, so each group gets its own
            // list.
            val jsonArray = jsonObject.getJSONArray(zodiacSign)

            for (i in 0 until jsonArray.length()) {
                val zodiacObject: JSONObject = jsonArray.getJSONObject(i)
                val item = ZodiacSignDisItem(
                    zodiacObject.getString("zodiac"),
                    zodiacObject.getString("zodiac_display"),
                    zodiacObject.getString("card_url"),
                    zodiacObject.getString("born"),
                    zodiacObject.getString("time"),
                    zodiacObject.getString("detail")
                )
                zodiacSignItems.add(item)
            }
        } catch (e: Exception) {
            Log.d("TagError", "Error->" + e.message)
        }
        // Posted whether or not parsing worked, so the dialog is always dismissed and the grid is
        // bound, possibly with an empty list.
        Handler(mainLooper).post {
            runSetupOnUiThread()
        }

    }

    private fun runSetupOnUiThread() {
        // This already runs on the main looper, so runOnUiThread runs the block at once rather
        // than queueing it again.
        runOnUiThread {
            setupZodiacAdapter()
        }
    }

    /**
     * Must run on the main thread after loading ends, because it dismisses the dialog shown in
     * init and attaches the adapter to the view.
     */
    private fun setupZodiacAdapter() {
        safelyDismissProgress()
        // The callback receives one item; all four discover keys are overwritten with its values
        // before the birth date is derived from its born text.
        zodiacSignAdapter = ZodiacSignAdapter(this, zodiacSignItems) { item ->
            selectedItem = item
            selectedItem?.let { privateSign ->
                AppPrefs.getInstance(this)!!.putString("discover_sign", privateSign.zodiac)
                AppPrefs.getInstance(this)!!.putString("discover_sign2", privateSign.zodiacDisplay)
                AppPrefs.getInstance(this)!!.putString("discover_img", privateSign.cardUrl)
                AppPrefs.getInstance(this)!!.putString("discover_sign_Details", privateSign.detail)
                val BirthDate = privateSign.born

                // A null born value throws here, and any parse error from saveBirthDate escapes as
                // well, since both sit before the try below. The returned date string is not kept.
                saveBirthDate(BirthDate!!)


                MyApplication.getInstance().incrementCounter()
                try {
                    if (MyApplication.getInstance().homeInterstitialAd != null) {
                        // Same ad rule as the Next button, but every path goes to
                        // DiscoverLoaderActivity with type "item" as well as the sign group.
                        if (MyApplication.getInstance().homeInterstitialAd!!.isLoaded && MyApplication.getInstance().isDialogLimitReached) {
                            MyApplication.getInstance().homeInterstitialAd!!.listener = object : InterstitialAdListener {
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

                                // Only closing the ad starts the loader screen; adIntFailedToLoad
                                // drops the ad without navigating.
                                override fun adIntClose() {
                                    MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                                    MyApplication.getInstance().homeInterstitialAd = null
                                    val LoaderActivity = Intent(this@DiscoverSignActivity, DiscoverLoaderActivity::class.java).putExtra("zodiac_sign_array", zodiacSign).putExtra("type", "item")
                                    startActivity(LoaderActivity)
                                    MyApplication.getInstance().loadHomeInterstitialAd()
                                }
                            }
                            MyApplication.getInstance().homeInterstitialAd!!.show(this)
                        } else {
                            val LoaderActivity = Intent(this@DiscoverSignActivity, DiscoverLoaderActivity::class.java).putExtra("zodiac_sign_array", zodiacSign).putExtra("type", "item")
                            startActivity(LoaderActivity)
                        }
                    } else {
                        val LoaderActivity = Intent(this@DiscoverSignActivity, DiscoverLoaderActivity::class.java).putExtra("zodiac_sign_array", zodiacSign).putExtra("type", "item")
                        startActivity(LoaderActivity)
                    }
                } catch (e: Exception) {
                    val LoaderActivity = Intent(this@DiscoverSignActivity, DiscoverLoaderActivity::class.java).putExtra("zodiac_sign_array", zodiacSign).putExtra("type", "item")
                    startActivity(LoaderActivity)
                }

            }
        }
        // Set up the RecyclerView with a grid layout
        binding.rvZodiacSign.layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        // Two columns scrolling vertically, one cell per parsed item.
        binding.rvZodiacSign.adapter = zodiacSignAdapter
    }

    private fun addListener() {
        // Handle back press using OnBackPressedDispatcher
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            // Enabled from the start, so back always finishes this screen with no confirmation.
            override fun handleOnBackPressed() {
                finish()
            }
        })

        // Binding back button click to function
        binding.toolbar.btnBack.setOnClickListener(this::onBackClicked)

        // Binding next button click to function
        binding.btnNext.setOnClickListener(this::onNextClicked)
    }

    /**
     * Preferences are reset first so values from an earlier pass through this flow do not reach
     * later screens.
     */
    private fun init() {
        try {

            AppPrefs.getInstance(applicationContext)!!.putInt("dob_an_day", 0)
            AppPrefs.getInstance(applicationContext)!!.putInt("dob_an_month", 0)
            AppPrefs.getInstance(applicationContext)!!.putInt("dob_an_year", 0)
            AppPrefs.getInstance(applicationContext)!!.putString("pref_key_my_name", "")
            AppPrefs.getInstance(applicationContext)!!.putString("discover_sign", "")
            AppPrefs.getInstance(applicationContext)!!.putString("discover_sign2", "")
            AppPrefs.getInstance(applicationContext)!!.putString("discover_img", "")
            AppPrefs.getInstance(applicationContext)!!.putString("discover_sign_Details", "")
            if (progressDialog == null) {
                progressDialog = LoadingDialog(this)
            }

            // A missing extra throws here; the catch then dismisses a dialog that was never shown,
            // and no load is queued, so the grid stays unbound.
            zodiacSign = intent.getStringExtra("zodiac_sign_array")!!
            binding.toolbar.icon.visibility = View.GONE
            binding.toolbar.btnBack.visibility = View.VISIBLE
            binding.toolbar.tvTitle.text = getString(R.string.soul_deco_text)
            // The dialog is shown before the task is queued, so the later dismiss in
            // setupZodiacAdapter always follows the show.
            if (!isFinishing) {
                progressDialog?.show()
            }

            // Execute the loading task on a background thread
            executor.execute {
                loadZodiacData()
            }

        } catch (e: Exception) {
            safelyDismissProgress()
        }
    }

    /**
     * The ad container stays visible only when the network is up, the user is not premium and the
     * remote tag is not "off" (default "on"); any other case hides it.
     */
    private fun loadNativeAd() {
        adSDKPrefs = PrefsHelper.getInstance(this)

        if (MyApplication.getInstance().isNetworkAvailable(this)) {
            if (!AppPrefs.getInstance(this)!!.isPremium()) {
                adSDKPrefs = PrefsHelper.getInstance(this)
                // The early return keeps the container visible even if loading later fails, in
                // which case it stays empty.
                if (adSDKPrefs.getString("tag_app_admob_native_discover_screen_tag", "on") != "off") {
                    try {
                        nativeAdManagerListTile = NativeAdManager(this, MyApplication.getInstance().discoverNativeAdId, NativeAdStyle.Default, object : NativeAdListener {
                            override fun nativeAdLoadedSuccessfully() {
                                // On success, any earlier ad view is removed and the new one fills
                                // the width with its own height.
                                val nativeAdLayout = nativeAdManagerListTile!!.getNativeAdView() // Get the ad layout

                                // Add to container
                                binding.nativeAdContainer.removeAllViews()
                                nativeAdLayout.layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                binding.nativeAdContainer.addView(nativeAdLayout)
                            }

                            override fun nativeAdFailedToLoad() {
                                // Dropping the manager lets a later screen start clean; the
                                // container is left as is.
                                nativeAdManagerListTile = null
                            }
                        })
                    } catch (e: Exception) {
                    }
                }
                return
            }
        }
        binding.nativeAdContainer.visibility = View.GONE
    }

    /**
     * The dialog is touched only while the activity is not finishing and only when it is showing,
     * and any error is printed instead of thrown.
     */
    private fun safelyDismissProgress() {
        try {
            if (!isFinishing) { // Check if the activity is not being finished
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog?.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is applied before super.onCreate, and the binding is inflated before
        // loadNativeAd and init, since both use its views.
        AppInitializer.enableEdgeToEdge(this@DiscoverSignActivity)
        super.onCreate(savedInstanceState)
        binding = ActivityDiscoverSignBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadNativeAd()
        init()
        addListener()
    }

    override fun onDestroy() {
        // shutdown stops new tasks but does not interrupt a load already running, which will still
        // post its setup to the main looper.
        executor.shutdown()
        super.onDestroy()
    }
}
