/*
 * Shows the entries of one named JSON array whose cate_title matches the Category extra as a
 * horizontal list, opening at the cat_pos index and paging with next and previous buttons.
 * onCreate reads the extras and sets up the toolbar in init, wires back handling and the banner,
 * then builds a readable current-date header and hands it to loadAffirmations, which parses the
 * file, builds the adapter and starts navigation. The adapter's currentPosition is the shared
 * cursor: the buttons, the adapter's scroll callbacks and updateNavigationState all read or move
 * it, and showAffirmation redraws the list after each move.
 */
package com.example.soulcompanion.affirmation_facts

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.soulcompanion.MyApplication
import dialogs.EnjoyBottomSheet
import databinding.AffirmationDetailsBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject
import base.BaseActivity
import ads.BannerAd
import ads.PrefsHelper
import model.AffirmationItem
import adapter.AffirmationAdapter
import utils.AppInitializer
import utils.AppLogger
import com.example.soulcompanion.R

class  AffirmationDetailsActivity : BaseActivity() {

    lateinit var binding: AffirmationDetailsBinding
    var arrayName: String? = ""
    var headerTitle = ""
    var category: String? = ""
    /**
     * Index to open at, taken from the cat_pos extra in onCreate; it must be set before
     * loadAffirmations runs, because the posted scroll there reads it.
     */
    var categoryPosition = 0
    lateinit var affirmationAdapter: AffirmationAdapter
    /**
     * Assigned only by loadAffirmations; showAffirmation bounds-checks against it, so it has to be
     * filled before any navigation callback runs.
     */
    lateinit var affirmations: List<AffirmationItem>
    var currentYear = 0
    var currentMonth = 0
    var currentDay = 0
    /**
     * Filled by init from today's calendar values and joined into selectedDate as day/month/year.
     */
    var selectedDay = 0
    var selectedMonth = 0
    var selectedYear = 0
    var selectedDate: String? = null


    fun showWaitEnjoySheet() {
        EnjoyBottomSheet(this, "Affirmation Details")
            .show(supportFragmentManager, "waitEnjoyBottomSheetDialog")
    }

    /**
     * Loads affirmation data from the JSON file and filters by category.
     *
     */
    @SuppressLint("NotifyDataSetChanged")
    fun loadAffirmations(dateHeader: String) {
        // The whole data file is read through the application object; parse failures below land in
        // the JSONException branch, which shows the empty view.
        val dataFetch = MyApplication.getInstance().loadDataFromFile(this)

        try {
            val jsonObject = JSONObject(dataFetch)
            // Relies on init having already set arrayName from the intent extras.
            val jsonArray = jsonObject.getJSONArray(arrayName!!)

            affirmations = ArrayList()

            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val title = obj.getString("cate_title")
                // Only entries whose cate_title equals the Category extra are kept, in file order;
                // for example, with entries titled A, B, A and Category A, the list holds the
                // first and third.
                if (title == category) {
                    affirmations = affirmations + AffirmationItem(title, obj.getString("details"))
                }
            }

            // Setup adapter
            affirmationAdapter = AffirmationAdapter(
                this,
                affirmations,
                dateHeader,
                onScrollToCurrent = { scrollToCurrentAffirmation() },
                onScrollReset = { resetScrollToFirst() }
            )

            binding.recyclerView.apply {
                layoutManager = LinearLayoutManager(this@AffirmationDetailsActivity, LinearLayoutManager.HORIZONTAL, false)
                adapter = affirmationAdapter
            }

            // Restore previous scroll position
            binding.recyclerView.post {
                // Posted so it runs after onCreate returns and the adapter is attached; the
                // adapter's currentPosition is synced to the same index, and the button states are
                // refreshed from it.
                binding.recyclerView.scrollToPosition(categoryPosition)
                affirmationAdapter.currentPosition = categoryPosition
                updateNavigationState()
            }

            // Handle navigation visibility
            if (affirmations.size == 1) {
                // Exactly one entry hides both buttons; any other size, including zero, goes
                // through setupNavigation, which makes them visible.
                binding.nextButton.visibility = View.GONE
                binding.previousButton.visibility = View.GONE
            } else {
                setupNavigation()
            }


            // Show or hide "no data" view
            if (affirmations.isEmpty()) {
                binding.noDataView.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
            } else {
                binding.noDataView.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
            }

        } catch (e: JSONException) {
            // A failure before the adapter is built leaves it unset and shows only the empty view.
            e.printStackTrace()
            binding.noDataView.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        }
    }

    /**
     * Scrolls to the adapter's current affirmation.
     */
    private fun scrollToCurrentAffirmation() {
        // Scrolls to whatever currentPosition the adapter holds when it invokes this callback,
        // then redraws the list and refreshes the buttons.
        binding.recyclerView.smoothScrollToPosition(affirmationAdapter.currentPosition)
        showAffirmation(affirmationAdapter.currentPosition)
        updateNavigationState()
    }

    /**
     * Performs the same steps as scrollToCurrentAffirmation, using the adapter's currentPosition
     * at the moment it calls back.
     */
    private fun resetScrollToFirst() {
        binding.recyclerView.smoothScrollToPosition(affirmationAdapter.currentPosition)
        showAffirmation(affirmationAdapter.currentPosition)
        updateNavigationState()
    }


    /**
     * Initializes navigation buttons for next and previous affirmations.
     */
    private fun setupNavigation() {
        binding.nextButton.visibility = View.VISIBLE
        binding.previousButton.visibility = View.VISIBLE

        binding.nextButton.setOnClickListener {
            // Upper guard: with 5 items, next only acts from positions 0 to 3, so the position
            // never passes 4.
            if (affirmationAdapter.currentPosition < affirmationAdapter.itemCount - 1) {
                affirmationAdapter.moveNext()
                showAffirmation(affirmationAdapter.currentPosition)
                updateNavigationState()
            }
        }

        binding.previousButton.setOnClickListener {
            // Lower guard, so the position never drops below 0.
            if (affirmationAdapter.currentPosition > 0) {
                affirmationAdapter.movePrevious()
                showAffirmation(affirmationAdapter.currentPosition)
                updateNavigationState()
            }
        }
        // Sets the initial enabled and alpha state before any click happens.
        updateNavigationState()
    }

    /**
     * Updates the navigation button alpha and enabled state based on current position.
     */
    private fun updateNavigationState() {
        // With itemCount 5 at position 4, atLast is true, so next is disabled and dimmed to 0.5
        // while previous stays fully enabled; with itemCount 1, both flags are true.
        val atFirst = affirmationAdapter.currentPosition == 0
        val atLast = affirmationAdapter.currentPosition == affirmationAdapter.itemCount - 1

        binding.previousButton.apply {
            isEnabled = !atFirst
            alpha = if (atFirst) 0.5f else 1.0f
        }

        binding.nextButton.apply {
            isEnabled = !atLast
            alpha = if (atLast) 0.5f else 1.0f
        }
    }


    /**
     * Refreshes the list for the given position and logs the shown text.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun showAffirmation(i: Int) {
        // Out-of-range indexes are ignored; the item is read only for the log line.
        if (i < 0 || i >= affirmations.size) return
        val affirmation = affirmations[i]
        // Posted to the root view so the full rebind of every item runs after the current click or
        // scroll callback has finished.
        binding.root.post {
            binding.recyclerView.adapter?.notifyDataSetChanged()
        }
        AppLogger.d("AFFIRMATION_UPDATE", "Updated text to: ${affirmation.details}")
    }

    /**
     * Sets up click listeners on back button.
     */
    private fun addListener() {
        //back press handle
        onBackPressedDispatcher.addCallback(object :
            OnBackPressedCallback(true) {
            // Logs the back event, then closes the screen; the toolbar button below routes through
            // the same dispatcher, so both paths are logged.
            override fun handleOnBackPressed() {
                // move back
                PrefsHelper.getInstance(this@AffirmationDetailsActivity).logEvent("All_Back","back_all")
                finish()
            }
        })
        binding.toolbar.backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Loads the banner ad.
     */
    private fun bannerAdsLoadProcess() {
        try {
            // Runs when at least one of the two banner ids is non-empty (compared ignoring case);
            // otherwise the container is left as it is.
            if (
                !MyApplication.getInstance().bannerAdId.equals(
                        "",
                        true
                    ) ||
                !MyApplication.getInstance().adxBannerAdId.equals(
                        "",
                        true
                    )
            ) {
                val bannerAd = BannerAd(this)
                val adView = bannerAd.createView()
                if (adView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(adView)
                } else {
                    // When BannerAd returns no view, the container is collapsed rather than left
                    // as blank space.
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (ex: java.lang.Exception) {
            // Any failure while building the banner is only printed, so the screen still opens.
            ex.printStackTrace()
        }
    }

    /**
     * Initializes UI components from intent extras.
     */
    private fun init() {
        // Get Intent Extras
        arrayName = intent.getStringExtra("ArrayName")
        category = intent.getStringExtra("Category")
        // Set Header Title
        if (arrayName.equals("AffirmationInfo")) {
            headerTitle = getString(R.string.affirmations)
            binding.affirmationLayout.visibility = View.VISIBLE
            binding.factsLayout.visibility = View.GONE
        } else {
            headerTitle = getString(R.string.facts)
            binding.affirmationLayout.visibility = View.GONE
            binding.factsLayout.visibility = View.VISIBLE
        }
        binding.toolbar.menuButton.visibility = View.GONE
        binding.toolbar.backButton.visibility = View.VISIBLE
        binding.toolbar.titleText.text = headerTitle


        val calendar: Calendar = Calendar.getInstance()

        selectedDay = calendar.get(Calendar.DAY_OF_MONTH)
        selectedMonth = calendar.get(Calendar.MONTH)
        selectedYear = calendar.get(Calendar.YEAR)

        selectedDate = "${selectedDay}" + "/${selectedMonth}" + "/${selectedYear}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = AffirmationDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Restore previous scroll position if available
        categoryPosition = intent.getIntExtra("cat_pos", 0)
        // init must come before loadAffirmations, because it sets arrayName and category, which
        // the load reads.
        init()
        addListener()
        bannerAdsLoadProcess()
        val calendar: Calendar = Calendar.getInstance()
        currentYear = calendar.get(Calendar.YEAR)
        currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        currentMonth = calendar.get(Calendar.MONTH)

        // Formatting current month name
        val monthFormat: SimpleDateFormat = SimpleDateFormat("MMMM")
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.MONTH, currentMonth)
        val strMonth: String = monthFormat.format(cal.getTime())

        //Current date
        val dateFormat: SimpleDateFormat = SimpleDateFormat("EEEE")
        val calN: Calendar = Calendar.getInstance()
        calN.set(Calendar.DAY_OF_MONTH, currentDay)
        val strdate: String = dateFormat.format(calN.getTime())

        // Header text takes the form weekday, day, month name, year, and is passed to the adapter
        // as its date header.
        val currentDate = strdate + ", " + currentDay + " " + strMonth + ", " + currentYear
        // Load affirmation list
        loadAffirmations(currentDate)
    }
}
