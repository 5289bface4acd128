/*
 * Collects the user's name and date of birth, then hands off to DiscoverLoaderActivity with type
 * "custom". onCreate loads a native ad, then init reads the "zodiac_sign_array" extra and fills in
 * the saved name, then addListener wires the controls. The picker built by greenPickerDialog
 * writes the chosen date into dob, the date text and three AppPrefs ints, and dobCalendar reads
 * dob back to preset the picker. The next button checks both fields and saves the name. It then
 * either shows the shared home interstitial, whose NameAdEventListener starts the loader, or
 * starts the loader at once.
 */
package com.example.soulcompanion.discover

import androidx.core.content.ContextCompat
import com.example.soulcompanion.R
import base.BaseActivity
import ads.InterstitialAdListener
import ads.NativeAdListener
import ads.NativeAdManager
import ads.NativeAdStyle
import ads.PrefsHelper
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import databinding.DiscoverNameBinding
import utils.AppInitializer
import utils.AppPrefs
import datepicker.DobPickerDialog as DatePickerDialogFragment
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar

class DiscoverNameActivity : BaseActivity() {
    lateinit var binding: DiscoverNameBinding
    private lateinit var adSDKPrefs: PrefsHelper
    /**
     * Holds the picked date as day-month-year with a one-based month, for example "5-3-2000"; it
     * stays null until a date is picked.
     */
    private var dob: String? = null
    var nativeAdManagerListTile: NativeAdManager? = null
    /**
     * Copied from the intent in init and passed unchanged to the loader on every navigation path.
     */
    private var zodiacSignArray: String = ""
    /**
     * Assigned in init; the click handlers and the date callback dereference it with !!, so they
     * rely on init having run first.
     */
    private var prefs: AppPrefs? = null

    private fun addListener() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        binding.toolbar.backButton.setOnClickListener {
            // Routes the toolbar button through the dispatcher, so it finishes the activity the
            // same way system back does.
            onBackPressedDispatcher.onBackPressed()
        }

        binding.dobText.setOnClickListener(View.OnClickListener {
            showDatePicker()
        })
        // Keep touches in the name field while it scrolls inside a scrolling parent
        binding.nameEdit.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Releasing on ACTION_UP hands touch handling back to the parent once the gesture
            // ends.
            if (event.action == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            // Returning false leaves the event to the EditText, so typing and cursor placement
            // still work.
            false
        }
        binding.nameEdit.setOnClickListener {
            binding.nameEdit.isCursorVisible = true
        }

        binding.nextButton.setOnClickListener {
            // The name is checked after trimming, so whitespace-only input counts as empty, but
            // the value saved is the untrimmed text.
            val message = if (binding.nameEdit.text.toString().trim().isEmpty()) {
                binding.nameEdit.isFocusable = true
                R.string.name_
            } else {
                if (binding.dobText.text.toString().trim().isNotEmpty()) {
                    prefs!!.putString(
                        "pref_key_my_name",
                        binding.nameEdit.text.toString()
                    )

                    MyApplication.getInstance().incrementCounter()
                    try {
                        val interstitialAd = MyApplication.getInstance().homeInterstitialAd
                        // Shown only when an ad exists, has loaded and isDialogLimitReached
                        // returns true; otherwise, and on any exception, the loader starts
                        // directly.
                        if (interstitialAd != null && interstitialAd.isLoaded && MyApplication.getInstance().isDialogLimitReached()) {

                            // Set before show so that closing the ad starts the loader through
                            // NameAdEventListener.
                            interstitialAd.listener = NameAdEventListener(this@DiscoverNameActivity)

                            interstitialAd.show(this@DiscoverNameActivity)

                        } else {
                            val intent = Intent(this, DiscoverLoaderActivity::class.java)
                            intent.putExtra(
                                "zodiac_sign_array",
                                zodiacSignArray
                            )
                            intent.putExtra("type", "custom")
                            startActivity(intent)
                            finish()
                        }
                    } catch (e: Exception) {
                        val intent = Intent(this, DiscoverLoaderActivity::class.java)
                        intent.putExtra("zodiac_sign_array", zodiacSignArray)
                        intent.putExtra("type", "custom")
                        startActivity(intent)
                        finish()
                    }

                    // Leaves the listener here, so the toast below appears only when a field is
                    // missing.
                    return@setOnClickListener
                } else {
                    binding.dobText.isFocusable = true
                    R.string.date_of_birth_
                }
            }
            // message names the first missing field: the name when it is blank, otherwise the date
            // of birth.
            Toast.makeText(applicationContext, getString(message), Toast.LENGTH_SHORT).show()
        }
    }

    private fun showDatePicker() {
        try {
            val dialog = greenPickerDialog
            // Touching outside does not close the picker; DatePickerCancelListener dismisses it
            // when the picker reports a cancel.
            dialog.isCancelable = false
            dialog.show(supportFragmentManager, "DATE_PICKER_TAG")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a new picker on each call, preset from dobCalendar and capped at today, so a future
     * birth date cannot be chosen.
     */
    private val greenPickerDialog: DatePickerDialogFragment
        get() {
            val maxDate = Calendar.getInstance()

            val calendar = dobCalendar

            val picker = DatePickerDialogFragment()
            picker.setContext(this)
            picker.setCurrentDate(calendar)
            picker.setMaxDate(maxDate)
            picker.setButtonColor(ContextCompat.getColor(this, android.R.color.black))
            picker.setTextColor(Color.BLACK)
            picker.setShowTitle(true)
            picker.setOnDateSetListener(object : DatePickerDialogFragment.OnDateSetListener {
                override fun onSet(m: Int, d: Int, y: Int) {
                    // The +1 makes the shown month one-based, and dobCalendar subtracts it again.
                    // For m = 2, d = 5, y = 2000 the text reads "5-3-2000", while dobDateFormat
                    // receives the raw m = 2.
                    var month = m
                    month += 1
                    // Stored as day-month-year, the order dobCalendar reads back
                    dob = "$d-$month-$y"

                    dobDateFormat(y, m, d)
                    picker.dismiss()

                    // The text is set only here, so dobText is non-empty once a date has been
                    // chosen, which the next button requires.
                    binding.dobText.text = dob
                }
            })
            picker.setOnCancelListener(DatePickerCancelListener(picker))
            return picker
        }

    private class DatePickerCancelListener(
        private val dialog: DatePickerDialogFragment
    ) : DatePickerDialogFragment.OnCancelListener {
        override fun onCancel() {
            dialog.dismiss()
        }
    }

    private fun dobDateFormat(year: Int, month: Int, date: Int) {
        val dobPattern = "dd MMM yyyy"
        val dobDateFormat = SimpleDateFormat(dobPattern)
        GregorianCalendar(year, month, date).timeInMillis

        // The month is saved as received, without the +1 used in dob.
        prefs!!.putInt("dob_an_day", date)
        prefs!!.putInt("dob_an_month", month)
        prefs!!.putInt("dob_an_year", year)
    }

    private val dobCalendar: Calendar
        get() {
            val date = Calendar.getInstance()
            if (dob != null && dob!!.isNotEmpty()) {
                // Splitting "5-3-2000" gives ["5", "3", "2000"], which sets year 2000, month index
                // 2 and day 5.
                val array = dob!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                if (!array.isEmpty()) {
                    // Expects the day-month-year order written in onSet.
                    val y = array[2].toInt()
                    val m = array[1].toInt() - 1
                    val d = array[0].toInt()
                    date[y, m] = d
                }
            }
            // With no picked date, the picker opens on today.
            return date
        }

    private fun init() {
        // The extra must be present; if it is missing, the !! throws here.
        zodiacSignArray = intent.getStringExtra("zodiac_sign_array")!!

        binding.toolbar.actionView.visibility = View.GONE
        binding.toolbar.backButton.visibility = View.VISIBLE

        prefs = AppPrefs.getInstance(applicationContext)
        // The default is a single space, so trimming yields an empty string and the field stays
        // blank when no name was saved.
        val name = prefs!!.getString("pref_key_my_name", " ")?.trim().toString()
        if (name.isNotEmpty()) {
            binding.nameEdit.setText(name)
        }

        // The date field starts empty on every launch, so a date must be picked before the next
        // button goes on.
        binding.dobText.setText("")
    }

    fun loadNativeAd() {
        adSDKPrefs = PrefsHelper.getInstance(this)
        // Offline or premium users get no native ad, and the container is hidden.
        if (!MyApplication.getInstance().isNetworkAvailable(this) || AppPrefs.getInstance(this)!!.isPremium()) {
            binding.nativeAdContainer.visibility = View.GONE
            return
        }

        adSDKPrefs = PrefsHelper.getInstance(this)
        // A remote tag of "off" also skips the ad, but leaves the container visible.
        if (adSDKPrefs.getString(
                "tag_app_admob_native_discover_screen_tag", "on"
            ) == "off"
        ) {
            return
        }

        try {
            nativeAdManagerListTile = NativeAdManager(
                this,
                MyApplication.getInstance().discoverNativeAdId,
                NativeAdStyle.Default,
                object : NativeAdListener {
                    override fun nativeAdFailedToLoad() {
                        // Dropping the manager leaves the container without an ad view.
                        nativeAdManagerListTile = null
                    }

                    override fun nativeAdLoadedSuccessfully() {
                        val nativeAdView = nativeAdManagerListTile!!.nativeAdView
                        binding.nativeAdContainer.removeAllViews()
                        // The ad view is stretched to full width with its own height, then
                        // replaces whatever the container held.
                        nativeAdView.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                                .WRAP_CONTENT
                        )
                        binding.nativeAdContainer.addView(nativeAdView)
                    }
                })
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = DiscoverNameBinding.inflate(layoutInflater)
        setContentView(binding.root)

        loadNativeAd()
        // init runs before addListener, so prefs and zodiacSignArray are set before any handler
        // can use them.
        init()
        addListener()
    }


    private class NameAdEventListener(private val activity: DiscoverNameActivity) :
            InterstitialAdListener {
                override fun adIntClose() {
                    MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                    // The used ad is cleared, the loader starts with the same extras as the direct
                    // path, and a fresh ad is requested.
                    MyApplication.getInstance().homeInterstitialAd = null
                    val intent = Intent(
                        activity,
                        DiscoverLoaderActivity::class.java
                    )
                    intent.putExtra(
                        "zodiac_sign_array",
                        activity.zodiacSignArray
                    )
                    intent.putExtra("type", "custom")
                    activity.startActivity(intent)
                    activity.finish()
                    MyApplication.getInstance().loadHomeInterstitialAd()
                }

                override fun adIntFailedToLoad() {
                    MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                    // Clearing the shared ad makes the next click go directly to the loader.
                    MyApplication.getInstance().homeInterstitialAd = null
                }

                override fun adIntLoaded() {
                    MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
                }

                override fun adIntOpen() {
                    MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
                }
            }
}
