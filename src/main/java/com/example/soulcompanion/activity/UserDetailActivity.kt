/*
 * Collects the user's profile (who they are looking for, gender, relationship status, name, date
 * of birth and country), restores it from AppPrefs on open and stores it again when Continue is
 * tapped. onCreate inflates the binding, then sets up the banner, restores saved values through
 * init and finally wires the click handlers in addListener. Choices live only in the isSelected
 * flags of the option buttons, which saveUserData turns into fixed strings that loadSavedData
 * matches back. The birth date travels as a day-month-year string between the dob field, the
 * picker and edtDob. Continue needs a looking-for choice, may first show the shared home
 * interstitial, and then opens HomeActivity and finishes.
 */
package com.example.soulcompanion.activity

import com.example.soulcompanion.R
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.example.soulcompanion.MyApplication
import countrypicker.CountryPickerDialog
import com.example.soulcompanion.activity.CountryPickerListener
import databinding.UserDetailBinding
import utils.AppInitializer
import utils.AppPrefs
import datepicker.DobPickerDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar

class UserDetailActivity : BaseActivity() {


    /**
     * Builds a picker opened on the date parsed from dob, with the current time passed as the
     * maximum date. Its listener writes the chosen date back into dob and edtDob, so the next
     * opening starts on that date.
     */
    fun getGreenPickerDialog(): DobPickerDialog {
        var calendar = Calendar.getInstance()
        val dobCalendar = getDobCalendar()

        val pickerDialog = DobPickerDialog()
        pickerDialog.setContext(this)
        pickerDialog.setCurrentDate(dobCalendar)
        pickerDialog.setMaxDate(calendar)
        pickerDialog.setButtonColor(ContextCompat.getColor(this, android.R.color.black))
        pickerDialog.setTextColor(Color.BLACK)
        pickerDialog.setShowTitle(true)
        pickerDialog.setOnDateSetListener(object : DobPickerDialog.OnDateSetListener {
            override fun onSet(month: Int, dayOfMonth: Int, year: Int) {
                // The month arrives zero-based and is stored one-based; getDobCalendar subtracts 1
                // again. For example, onSet(0, 5, 1990) gives "5-1-1990", which parses back to
                // year 1990, month 0, day 5.
                this@UserDetailActivity.dob =
                    "" + dayOfMonth + "-" + (month + 1) + "-" + year

                dobDateFormat(year, month, dayOfMonth)

                pickerDialog.dismiss()

                // edtDob receives the same day-month-year text, which is what saveUserData stores
                // under key_dob.
                binding.edtDob.setText(dob)
            }

        })
        pickerDialog.setOnCancelListener(object : DobPickerDialog.OnCancelListener {
            override fun onCancel() {
                pickerDialog.dismiss()
            }

        })
        return pickerDialog

    }

    fun showDobPicker() {
        try {
            val dialog: DialogFragment

            dialog = getGreenPickerDialog()
            // With isCancelable false, only the picker's own cancel listener closes it.
            dialog.isCancelable = false
            dialog.show(
                supportFragmentManager,
                ""
            )
        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }

     fun dobDateFormat(year: Int, month: Int, day: Int) {
        val dateFormat: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy")
        val calendar: GregorianCalendar = GregorianCalendar(year, month, day)
        calendar.timeInMillis
    }

     /**
      * Set only by the picker. loadSavedData fills edtDob but leaves this null, so after reopening
      * the screen the picker starts on today until a date is chosen.
      */
     var dob: String? = null
     /**
      * Starts from the current time and replaces only year, month and day, so the time of day
      * stays as it is now. When dob is null or empty, the result is simply the current date.
      */
     fun getDobCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        // True only when dob is non-null and non-empty.
        if (dob?.isNullOrEmpty() == false) {
            // dob is stored as day-month-year
            val dateValue1 = dob!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (dateValue1.isNotEmpty()) {
                // Expects exactly day, month and year parts, for example "5-1-1990" becomes the
                // parts 5, 1 and 1990.
                val month = dateValue1[1].toInt() - 1
                val day = dateValue1[0].toInt()
                calendar.set(dateValue1[2].toInt(), month, day)
            }
        }
        return calendar
    }

    lateinit var binding: UserDetailBinding

    override fun onCreate(savedInstanceState: Bundle?)
    {
        AppInitializer.EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = UserDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // binding must be inflated first, because all three steps touch its views. init runs
        // before addListener, so restored selections are set before any click handler exists.
        bannerAdsLoadProcess()
        init()
        addListener()
    }

    private fun bannerAdsLoadProcess()
    {
        try
        {
            // A banner is built when either ad id is non-empty. If no view is produced, the
            // container is hidden. If both ids are empty, the container is left as the layout
            // defines it.
            if (!MyApplication.getInstance().bannerAdId.equals("", true) ||
                !MyApplication.getInstance().adxBannerAdId.equals(
                    "",
                    true
                )
            ) {

                val bannerLayout = BannerAd(this)
                val view = bannerLayout.createView()
                if (view != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(view)
                } else
                    binding.bannerContainer.visibility = View.GONE
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    private fun addListener()
    {
        // Back presses just finish the activity. The header's back button goes through the same
        // dispatcher, so both paths behave the same.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        // Header back button
        binding.header.btnBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Looking for options
        binding.btnLookingMale.setOnClickListener {
            // Each option in a group selects itself and clears the others, so at most one is
            // selected once a click has happened. The gender and relationship groups below follow
            // the same pattern.
            binding.btnLookingMale.isSelected = true
            binding.btnLookingFemale.isSelected = false
        }
        binding.btnLookingFemale.setOnClickListener {
            binding.btnLookingMale.isSelected = false
            binding.btnLookingFemale.isSelected = true
        }

        // Gender options
        binding.btnGenderMale.setOnClickListener {
            binding.btnGenderMale.isSelected = true
            binding.btnGenderFemale.isSelected = false
            binding.btnGenderOther.isSelected = false
        }
        binding.btnGenderFemale.setOnClickListener {
            binding.btnGenderMale.isSelected = false
            binding.btnGenderFemale.isSelected = true
            binding.btnGenderOther.isSelected = false
        }
        binding.btnGenderOther.setOnClickListener {
            binding.btnGenderMale.isSelected = false
            binding.btnGenderFemale.isSelected = false
            binding.btnGenderOther.isSelected = true
        }

        // Relationship options
        binding.btnSingle.setOnClickListener {
            binding.btnSingle.isSelected = true
            binding.btnCommitted.isSelected = false
            binding.btnMarried.isSelected = false
        }
        binding.btnCommitted.setOnClickListener {
            binding.btnSingle.isSelected = false
            binding.btnCommitted.isSelected = true
            binding.btnMarried.isSelected = false
        }
        binding.btnMarried.setOnClickListener {
            binding.btnSingle.isSelected = false
            binding.btnCommitted.isSelected = false
            binding.btnMarried.isSelected = true
        }

        // Continue button
        binding.btnContinue.setOnClickListener {
            // Only the looking-for choice is required. Gender, relationship, name, DOB and country
            // may be left blank, and saveUserData then keeps any earlier stored values for them.
            if (binding.btnLookingMale.isSelected || binding.btnLookingFemale.isSelected) {
                saveUserData()

                MyApplication.getInstance().incrementCounter()
                MyApplication.getInstance().incrementCounter()
                val intent = Intent(this, HomeActivity::class.java)

                try {
                    // The ad is shown only when it exists, is loaded and isDialogLimitReached is
                    // true. Every other case, including any exception, goes straight to
                    // HomeActivity.
                    if (MyApplication.getInstance().homeInterstitialAd != null) {
                        if (MyApplication.getInstance().homeInterstitialAd!!.isLoaded() &&
                            MyApplication.getInstance().isDialogLimitReached
                        ) {
                            // The listener is replaced before show, so the callbacks below apply
                            // to this display.
                            MyApplication.getInstance().homeInterstitialAd!!.listener =
                                object : InterstitialAdListener {
                                    override fun adIntLoaded() {
                                        MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
                                    }

                                    override fun adIntFailedToLoad() {
                                        MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                                        // The shared ad is cleared here, and this callback does
                                        // not navigate.
                                        MyApplication.getInstance().setHomeInterstitialAd(null)
                                    }

                                    override fun adIntOpen() {
                                        MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
                                    }

                                    override fun adIntClose() {
                                        MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                                        MyApplication.getInstance().setHomeInterstitialAd(null)
                                        // On the ad path, HomeActivity opens only once the ad
                                        // closes. The used ad is cleared and a new one is
                                        // requested for the next time.
                                        startActivity(intent)
                                        finish()
                                        MyApplication.getInstance().loadHomeInterstitialAd()
                                    }
                                }
                            MyApplication.getInstance().homeInterstitialAd!!.show(this)
                        } else {
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        startActivity(intent)
                        finish()
                    }
                } catch (e: Exception) {
                    startActivity(intent)
                    finish()
                }
            } else {
                // Nothing is saved when no looking-for option is chosen.
                Toast.makeText(this, getString(R.string.select_looking_for), Toast.LENGTH_SHORT).show()
            }
        }

        binding.edtDob.setOnClickListener {
            showDobPicker()
        }
        binding.txtCountry.setOnClickListener {
            // Only the country name is kept and shown. The code, dial code and flag id from the
            // callback are ignored.
            CountryPickerDialog.newInstance("Select Country").apply {
                setListener(object : CountryPickerListener {
                    override fun onSelectCountry(name: String?, code: String?, dialCode: String?, flagId: Int) {
                        binding.txtCountry.setText(name)
                        dismiss()
                    }
                })
            }.show(supportFragmentManager, "COUNTRY_PICKER")
        }

    }

    private fun init() {


        // Hides the header's action button and shows the back button with the user details title.
        binding.header.btnAction.visibility = View.GONE
        binding.header.btnBack.visibility = View.VISIBLE
        binding.header.txtTitle.text = getString(R.string.user_details)

        // Reset gender selection initially
        binding.btnGenderMale.isSelected = false   // Male
        binding.btnGenderFemale.isSelected = false   // Female
        binding.btnGenderOther.isSelected = false   // Other

        // Load any previously saved data
        loadSavedData()
    }

    /**
     * Each key is read with an empty default. Matching is exact and case-sensitive, so an
     * unexpected stored string selects no button.
     */
    private fun loadSavedData() {
        // Load gender selection
        val savedGender = AppPrefs.getInstance(this)?.getString("key_gender", "")
        if (!savedGender.equals("")) {
            when {
                savedGender.equals("Male") -> binding.btnGenderMale.isSelected = true
                savedGender.equals("Female") -> binding.btnGenderFemale.isSelected = true
                savedGender.equals("Other") -> binding.btnGenderOther.isSelected = true
            }
        }

        // Load looking for selection
        val savedLookingFor = AppPrefs.getInstance(this)?.getString("key_looking_for", "")
        if (!savedLookingFor.equals("")) {
            when {
                savedLookingFor.equals("Male") -> binding.btnLookingMale.isSelected = true
                savedLookingFor.equals("Female") -> binding.btnLookingFemale.isSelected = true
            }
            // key_looking_for is written on every accepted Continue, so its presence marks a
            // profile saved before and relabels the button with the update string.
            binding.btnContinue.text = resources.getString(R.string.update)
        }

        // Load full name
        val savedFullName = AppPrefs.getInstance(this)?.getString("key_full_name", "")
        if (!savedFullName.equals("")) {
            binding.edtFullName.setText(savedFullName)
        }

        // Load DOB
        val savedDob = AppPrefs.getInstance(this)?.getString("key_dob", "")
        if (!savedDob.equals("")) {
            // Shown exactly as stored, in the picker's day-month-year form.
            binding.edtDob.setText(savedDob)
        }

        // Load country
        val savedCountry = AppPrefs.getInstance(this)?.getString("key_country", "")
        if (!savedCountry.equals("")) {
            binding.txtCountry.setText(savedCountry)
        }

        // Load relationship status
        val savedRelationship = AppPrefs.getInstance(this)?.getString("key_relationship", "")
        if (!savedRelationship.equals("")) {
            when {
                savedRelationship.equals("Single") -> binding.btnSingle.isSelected = true
                savedRelationship.equals("Committed") -> binding.btnCommitted.isSelected = true
                savedRelationship.equals("Married") -> binding.btnMarried.isSelected = true
            }
        }
    }

    /**
     * The strings written here are the exact values loadSavedData matches. A group with nothing
     * selected, or a blank name, DOB or country, leaves any earlier stored value in place.
     */
    private fun saveUserData() {
        // Save looking preference
        if (binding.btnLookingMale.isSelected) AppPrefs.getInstance(this)?.putString("key_looking_for", "Male")
        else if (binding.btnLookingFemale.isSelected) AppPrefs.getInstance(this)?.putString("key_looking_for", "Female")

        // Save gender
        if (binding.btnGenderMale.isSelected) AppPrefs.getInstance(this)?.putString("key_gender", "Male")
        else if (binding.btnGenderFemale.isSelected) AppPrefs.getInstance(this)?.putString("key_gender", "Female")
        else if (binding.btnGenderOther.isSelected) AppPrefs.getInstance(this)?.putString("key_gender", "Other")

        // Save full name
        if (binding.edtFullName.text.toString().trim().isNotEmpty()) {
            // The emptiness check trims the text, but the stored value does not. For example, "
            // Sam " is saved with its spaces, while "   " is not saved at all.
            AppPrefs.getInstance(this)?.putString("key_full_name", binding.edtFullName.text.toString())
        }

        // Save DOB
        if (binding.edtDob.text.toString().trim().isNotEmpty()) {
            AppPrefs.getInstance(this)?.putString("key_dob", binding.edtDob.text.toString())
        }

        // Save country
        if (binding.txtCountry.text.toString().trim().isNotEmpty()) {
            AppPrefs.getInstance(this)?.putString("key_country", binding.txtCountry.text.toString())
        }

        // Save relationship status
        if (binding.btnSingle.isSelected) AppPrefs.getInstance(this)?.putString("key_relationship", "Single")
        else if (binding.btnCommitted.isSelected) AppPrefs.getInstance(this)?.putString("key_relationship", "Committed")
        else if (binding.btnMarried.isSelected) AppPrefs.getInstance(this)?.putString("key_relationship", "Married")
    }
}
