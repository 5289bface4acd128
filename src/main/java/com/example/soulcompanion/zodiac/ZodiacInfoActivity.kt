/*
 * Lets the user pick a zodiac sign and an optional birth date for themselves and for a soulmate,
 * saves those choices to app preferences, then opens ZodiacLoaderActivity. onCreate blanks the
 * saved names and dates and adds a banner. init() then parses the sign list from cached JSON on a
 * background executor and hands the result to the main thread, where every popup adapter reads
 * that same list instance. The date pickers store dates as day-month-year strings, and the
 * calendar getters parse those strings back to seed the next picker. The Next button requires both
 * signs and may show a loaded interstitial before it navigates.
 */
package com.example.soulcompanion.zodiac

import ads.BannerAd
import ads.InterstitialAdListener
import ads.NativeAdManager
import ads.PrefsHelper
import base.BaseActivity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.discover.model.ZodiacSignDisItem
import databinding.ActivityZodiacInfoBinding
import databinding.PopupZodiacListBinding
import utils.AppPrefs
import utils.EdgeToEdgeHelper
import datepicker.DobPickerDialog as GreenPickerDialog
import com.example.soulcompanion.R
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.Executors

/**
 * Holds the selection state for two sides, user and soulmate, which the popup callback, the date
 * pickers and the Next button read and write on the main thread.
 */
class ZodiacInfoActivity : BaseActivity() {
    var nativeAdManagerListTile: NativeAdManager? = null
    var selectedName: String? = ""
    var selectedSoulmateName: String? = ""
    lateinit var binding:ActivityZodiacInfoBinding
    /**
     * Set only by the popup callback; Next is enabled only once both this and
     * selectedZodiacSignSoulmate are non-null.
     */
    var selectedZodiacSignUser: ZodiacSignDisItem? = null
    /**
     * Adapter of the most recently opened popup, kept so the background load can notify it; null
     * until a popup is first shown.
     */
    private var zodiacSignPopupAdapter: ZodiacSignPopupAdapter? = null
    /**
     * Day-month-year with a 1-based month, for example "5-3-1990"; null until the user picks a
     * date.
     */
    private var selectedDate: String? = null
    private var selectedDateSoulmate: String? = null
    /**
     * Name of the array to read inside the cached JSON object, taken from the launching intent.
     */
    private var zodiacArray:String = ""
    /**
     * One list instance shared with every popup adapter; it is only mutated on the main thread.
     */
    private var zodiacSignList = ArrayList<ZodiacSignDisItem>()
    /**
     * A single thread, so parse tasks run one after another; it is shut down in onDestroy.
     */
    private val executor = Executors.newSingleThreadExecutor()
    var selectedZodiacSignSoulmate: ZodiacSignDisItem? = null
    private var adSDKPrefs: PrefsHelper? = null

    /**
     * Always the latest popup; the delayed dismiss in the selection callback acts on whatever this
     * holds at that moment.
     */
    var popupWindow: PopupWindow? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = ActivityZodiacInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        // Blanks the name and date keys on each creation so values from an earlier visit do not
        // carry over; the key_img_* keys are not reset here.
        AppPrefs.getInstance(this)?.putString("key_name_you", "")
        AppPrefs.getInstance(this)?.putString("key_name_you2", "")
        AppPrefs.getInstance(this)?.putString("key_name_soulmate", "")
        AppPrefs.getInstance(this)?.putString("key_name_soulmate2", "")
        AppPrefs.getInstance(this)?.putString("key_dob_you", "")
        AppPrefs.getInstance(this)?.putString("key_dob_soulmate", "")

        // Both calls use binding, so they must run after setContentView.
        init()
        addListener()
    }

    override fun onDestroy() {
        // Stops new tasks only; a parse already running still finishes, and its runOnUiThread
        // block may still post.
        executor.shutdown()
        super.onDestroy()
    }

    private fun addListener() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back simply closes the screen, and the chosen signs and dates kept in fields are
                // discarded.
                finish()
            }
        })

        binding.header.backButton.setOnClickListener {
            this.onBackPressedDispatcher.onBackPressed()
        }
        binding.nextButton.setOnClickListener {


            // A sign counts as chosen once its text is non-blank; in this class that text is set
            // only by the popup callback.
            if (binding.zodiacYouText.text.trim().isEmpty()) {
                Toast.makeText(
                    this, "Choose your zodiac name", Toast.LENGTH_SHORT
                ).show()
            } else if (binding.zodiacSoulmateText.text.trim().isEmpty()) {
                Toast.makeText(
                    this, "Choose your soulmate's zodiac name", Toast.LENGTH_SHORT
                ).show()
            }else{
                // Birth dates are optional; only the two signs are checked before continuing.
                startNextPage()
            }
        }
        binding.dobYouText.setOnClickListener {
            // 1 selects the user's picker, and any other value selects the soulmate's.
            showDateDialog(1)
        }

        binding.dobSoulmateText.setOnClickListener {
            showDateDialog(2)

        }

        binding.zodiacYouText.setOnClickListener {
            // The Boolean decides which side the picked sign is stored under.
            showZodiacPopup(it,false)
        }


        binding.zodiacSoulmateText.setOnClickListener {
            showZodiacPopup(it,true)
        }
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is tried when at least one of the two ad ids is non-empty; otherwise the
            // container is left untouched.
            if (!MyApplication.getInstance().bannerAdId.equals("", ignoreCase = true) || !MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)) {
                    val bannerAdView = BannerAd(this@ZodiacInfoActivity).createView()
                    if (bannerAdView != null) {
                        binding.adContainer.removeAllViews()
                        binding.adContainer.addView(bannerAdView)
                    } else {
                        // A null banner view hides the container so it takes no space.
                        binding.adContainer.visibility = View.GONE
                    }
            }
        } catch (e: java.lang.Exception) {
            // Any failure is only logged, and the screen carries on without a banner.
            e.printStackTrace()
        }
    }

    /**
     * Builds a picker opened on the user's last chosen date, or on today, with today as the latest
     * allowed date; the declared ParseException is caught in showDateDialog.
     */
    @Throws(ParseException::class)
    private fun getGreenPickerDialog(): GreenPickerDialog {
        val maxDate = Calendar.getInstance()
        val dialog = GreenPickerDialog()
        dialog.setContext(this@ZodiacInfoActivity)
        dialog.setCurrentDate(dobCalendar)
        dialog.setMaxDate(maxDate)
        dialog.setButtonColor(ContextCompat.getColor(this, android.R.color.black))
        dialog.setTextColor(Color.BLACK)
        dialog.setShowTitle(true)
        dialog.setOnDateSetListener(object : GreenPickerDialog.OnDateSetListener {
            override fun onSet(month: Int, day: Int, year: Int) {
                // The listener's month is 0-based, so 1 is added for storage: month 2, day 5, year
                // 1990 becomes "5-3-1990", which dobCalendar turns back into month index 2.
                selectedDate = "$day-${month + 1}-$year"
                dobDateFormat(year, month, day)
                dialog.dismiss()

                // The field shows the same string that startNextPage later saves under
                // key_dob_you.
                binding.dobYouText.setText(selectedDate)
            }
        })
        dialog.setOnCancelListener(object : GreenPickerDialog.OnCancelListener {
            override fun onCancel() {
                dialog.dismiss()
            }
        })
        return dialog
    }
    /**
     * Same as getGreenPickerDialog but reads and writes the soulmate's date and field.
     */
    @Throws(ParseException::class)
    private fun getGreenPickerSoulmateDialog(): GreenPickerDialog {
        val maxDate = Calendar.getInstance()
        val dialog = GreenPickerDialog()
        dialog.setContext(this@ZodiacInfoActivity)
        dialog.setCurrentDate(dobSoulmateCalendar)
        dialog.setMaxDate(maxDate)
        dialog.setButtonColor(ContextCompat.getColor(this, android.R.color.black))
        dialog.setTextColor(Color.BLACK)
        dialog.setShowTitle(true)
        dialog.setOnDateSetListener(object : GreenPickerDialog.OnDateSetListener {
            override fun onSet(month: Int, day: Int, year: Int) {
                selectedDateSoulmate = "$day-${month + 1}-$year"
                dobDateFormat(year, month, day)
                dialog.dismiss()

                binding.dobSoulmateText.setText(selectedDateSoulmate)
            }
        })
        dialog.setOnCancelListener(object : GreenPickerDialog.OnCancelListener {
            override fun onCancel() {
                dialog.dismiss()
            }
        })
        return dialog
    }

    /**
     * Builds a fresh Calendar on each access, today by default. "5-3-1990" splits into
     * ["5","3","1990"] and sets year 1990, month index 2, day 5. The string must have the
     * three-part form written by onSet.
     */
    private val dobSoulmateCalendar: Calendar
        get() {
            val currentDate = Calendar.getInstance()
            if (!selectedDateSoulmate.isNullOrEmpty()) {
                // Stored as day-month-year
                val parts = selectedDateSoulmate!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (parts.isNotEmpty()) {
                    val month = parts[1].toInt() - 1
                    val day = parts[0].toInt()
                    currentDate.set(parts[2].toInt(), month, day)
                }
            }
            return currentDate
        }
    /**
     * The user's counterpart of dobSoulmateCalendar, parsing selectedDate the same way.
     */
    private val dobCalendar: Calendar
        get() {
            val currentDate = Calendar.getInstance()
            if (!selectedDate.isNullOrEmpty()) {
                // Stored as day-month-year
                val parts = selectedDate!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (parts.isNotEmpty()) {
                    val month = parts[1].toInt() - 1
                    val day = parts[0].toInt()
                    currentDate.set(parts[2].toInt(), month, day)
                }
            }
            return currentDate
        }
    private fun dobDateFormat(year: Int, month: Int, day: Int) {
        val sDate = SimpleDateFormat("dd MMM yyyy")
        val calendar = GregorianCalendar(year, month, day)
        val mills = calendar.timeInMillis
    }

    private fun init() {
        // The activity must be started with a zodiac_sign_array string extra; without it this line
        // throws.
        zodiacArray = intent.getStringExtra("zodiac_sign_array")!!

        binding.header.title.visibility = View.GONE
        binding.header.backButton.visibility = View.VISIBLE

        // The cached JSON is read and parsed off the main thread. The parsed items are added to
        // zodiacSignList on the main thread, where the popup adapter reads this same list instance,
        // and an open popup is told of them.
        executor.execute {
            // Reading the cache happens on the executor thread, off the main thread.
            val respo = MyApplication.getInstance().readCachedData(this@ZodiacInfoActivity)
            val items = ArrayList<ZodiacSignDisItem>()
            Log.d("TagFileVersion","Respo->$respo")
            // A missing key or malformed JSON ends the loop at that point, but items parsed before
            // the error are still delivered.
            try {
                val jsonObject = JSONObject(respo)
                val cardArry = jsonObject.getJSONArray(zodiacArray)
                for (i in 0 until cardArry.length()) {
                    val jsonObject2 = cardArry.getJSONObject(i)
                    val cardUrl = jsonObject2.getString("card_url")
                    val zodiacNames = jsonObject2.getString("zodiac")
                    val zodiacDisplay = jsonObject2.getString("zodiac_display")
                    val time = jsonObject2.getString("time")
                    val born = jsonObject2.getString("born")
                    val detail = jsonObject2.getString("detail")

                    val item = ZodiacSignDisItem(
                        zodiacNames, zodiacDisplay, cardUrl,born,time,detail
                    )
                    items.add(item)
                }
            }catch (e:Exception){
                Log.d("TagError","Error->${e.message}")
            }
            // Both the list and the adapter are touched on the main thread only, so the adapter
            // never sees the list change mid-layout.
            runOnUiThread {
                zodiacSignList.addAll(items)
                // The adapter is null if no popup has been opened yet; any popup opened later is
                // built over the already filled list.
                zodiacSignPopupAdapter?.notifyDataSetChanged()
            }
        }
        // Only one branch runs: when key_dob_you is non-empty, the soulmate date is not restored
        // here.
        val dobYou = AppPrefs.getInstance(this)?.getString("key_dob_you", "")
        val dobSoulMate = AppPrefs.getInstance(this)?.getString("key_dob_soulmate", "")
        if (!dobYou.equals("")) {
            binding.dobYouText.setText(dobYou)
        } else if (!dobSoulMate.equals("")) {
            binding.dobSoulmateText.setText(dobSoulMate)
        }
    }
    /**
     * Shows a non-cancelable picker, so it closes only through its own set or cancel listeners,
     * which dismiss it.
     */
    private fun showDateDialog(i: Int) {
        var dialog: DialogFragment? = null
        try {
            if (i == 1) {
                dialog = getGreenPickerDialog()
            } else {
                dialog = getGreenPickerSoulmateDialog()
            }

            dialog.isCancelable = false
            dialog.show(supportFragmentManager, "")
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
    }
    /**
     * Each call makes a new popup and adapter, with the popup's width matching the anchor field.
     */
    private fun  showZodiacPopup(anchorView: View, isSoulmate: Boolean){
        val popupBinding = PopupZodiacListBinding.inflate(layoutInflater)
        
        popupWindow = PopupWindow(
            popupBinding.root,
            anchorView.width,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            isOutsideTouchable = true
            isFocusable = true
        }
        
        popupBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter receives the shared list rather than a copy made here, so items added later
        // appear after notifyDataSetChanged.
        val zodiacSignPopupAdapter = ZodiacSignPopupAdapter(this@ZodiacInfoActivity,zodiacSignList) { selectedZodiac ->

            if (isSoulmate){
                selectedZodiacSignSoulmate = selectedZodiac
                binding.zodiacSoulmateText.text = selectedZodiac.zodiacDisplay
                // Change UI color when selected
                binding.zodiacSoulmateText.setTextColor(ContextCompat.getColor(this, R.color.textPrimary))
                // key_name_* holds the sign's zodiac value, *2 holds its display text, and
                // key_img_* holds its card URL.
                AppPrefs.getInstance(this)?.putString("key_name_soulmate", selectedZodiac.zodiac)
                AppPrefs.getInstance(this)?.putString("key_img_soulmate", selectedZodiac.cardUrl)
                AppPrefs.getInstance(this)?.putString("key_name_soulmate2", selectedZodiac.zodiacDisplay)
                selectedSoulmateName = selectedZodiac.zodiacDisplay
            }else{
                selectedZodiacSignUser = selectedZodiac
                binding.zodiacYouText.text = selectedZodiac.zodiacDisplay
                binding.zodiacYouText.setTextColor(ContextCompat.getColor(this, R.color.textPrimary))
                AppPrefs.getInstance(this)?.putString("key_name_you", selectedZodiac.zodiac)
                AppPrefs.getInstance(this)?.putString("key_img_you", selectedZodiac.cardUrl)
                AppPrefs.getInstance(this)?.putString("key_name_you2", selectedZodiac.zodiacDisplay)
                selectedName = selectedZodiac.zodiacDisplay
            }

            // Enable Next button if both are selected
            val isUserSelected = selectedZodiacSignUser != null
            val isSoulmateSelected = selectedZodiacSignSoulmate != null
            
            binding.nextButton.isEnabled = isUserSelected && isSoulmateSelected
            
            // Dismiss the popup after a short delay
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                popupWindow?.dismiss()
            }, 150)
        }
        
        // Stored in the field so the background load can notify this popup if it is still open.
        this.zodiacSignPopupAdapter = zodiacSignPopupAdapter
        popupBinding.recyclerView.adapter = zodiacSignPopupAdapter
        
        popupWindow?.apply {
            // A transparent background means only the inflated layout's own styling shows.
            setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
            elevation = resources.getDimension(R.dimen.popupElevation)
            
            val location = IntArray(2)
            // Coordinates are relative to the window; the popup is placed just below the anchor,
            // so an anchor at y 400 with height 56 puts the popup's top at 456.
            anchorView.getLocationInWindow(location)
            
            showAtLocation(
                anchorView,
                android.view.Gravity.NO_GRAVITY,
                location[0],
                location[1] + anchorView.height
            )
        }
    }
    /**
     * Saves any non-blank dates, counts the tap, then either shows the home interstitial or opens
     * ZodiacLoaderActivity at once.
     */
    private fun startNextPage(){
        if (binding.dobYouText.text.trim()
                .isNotEmpty()
        ) {
            AppPrefs.getInstance(this)?.putString(
                "key_dob_you",
                binding.dobYouText.text.toString()
            )
        }
        if (binding.dobSoulmateText.text.trim().isNotEmpty()) {
            AppPrefs.getInstance(this)?.putString(
                "key_dob_soulmate",
                binding.dobSoulmateText.text.toString()
            )
        }

        // Counts every Next tap that passes validation, before the ad checks run.
        MyApplication.getInstance().incrementCounter()
        try {
            // The ad is shown only when it exists, is loaded and the dialog limit is reached; if
            // any of these fails, navigation happens directly.
            if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded && MyApplication.getInstance().isDialogLimitReached) {
                    // The listener is replaced before show so that closing the ad drives
                    // navigation from this screen.
                    MyApplication.getInstance().homeInterstitialAd!!.listener = object : InterstitialAdListener {
                        fun adIntClick() {}
                        override fun adIntLoaded() {
                            MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
                        }

                        override fun adIntFailedToLoad() {
                            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                            // Clears the shared ad after a failed load.
                            MyApplication.getInstance().homeInterstitialAd = null
                        }

                        override fun adIntOpen() {
                            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
                        }

                        // Navigation waits for the ad to close; the shared ad is then cleared and
                        // a new one is requested for later screens.
                        override fun adIntClose() {
                            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                            startActivity(Intent(this@ZodiacInfoActivity, ZodiacLoaderActivity::class.java))
                            finish()
                            MyApplication.getInstance().loadHomeInterstitialAd()
                        }
                    }
                    MyApplication.getInstance().homeInterstitialAd!!.show(this)

                } else {
                    startActivity(Intent(this@ZodiacInfoActivity, ZodiacLoaderActivity::class.java))
                    finish()
                }
        } catch (exception: Exception) {
            startActivity(Intent(this@ZodiacInfoActivity, ZodiacLoaderActivity::class.java))
            finish()
        }
    }
}
