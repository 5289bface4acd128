/*
 * Lets the user pick a hair colour on a male or female preview, chosen by the "key_looking_for"
 * preference, and then continues to EyesLoaderActivity. onCreate fills the banner and writes the
 * four position values in AppPrefs. init then sets the header, writes those values again and calls
 * updateLookingForUi, which shows one preview and fills the colour grid. HairImageAdapter receives
 * this activity and the shared items list, and setTintColor and enableNextButton are public
 * members acting on this screen's preview and Next button. Next shows the shared home interstitial
 * when it is ready, and HairColorAdListener completes the move once the ad closes. Back asks for
 * confirmation in a dialog.
 */
package com.example.soulcompanion.secretcrush

import adapter.HairImageAdapter
import ads.BannerAd
import ads.InterstitialAdListener
import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseActivity
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.secretcrush.model.HairImageModel
import databinding.HairColorBinding
import java.util.Collections
import com.example.soulcompanion.R
import res.DrawableIds
import utils.AppInitializer
import utils.AppPrefs

class HairColorActivity : BaseActivity() {
    lateinit var binding: HairColorBinding
    /**
     * Backing list of the grid. Both populate methods clear and refill it, and the same list
     * object is handed to each new HairImageAdapter.
     */
    val items: ArrayList<HairImageModel> = ArrayList()
    
    /**
     * Maps colour names, which become the grid labels, to colour resources. Eight entries.
     */
    private val colorMap = mapOf(
        "Black" to R.color.black,
        "Dirty Blonde" to R.color.dirty_blonde,
        "Dirty Brown" to R.color.dirty_brown,
        "Grey" to R.color.grey,
        "Light Platinum Blonde" to R.color.light_platinum_blonde,
        "Light Brown" to R.color.light_brown,
        "Blue" to R.color.blue,
        "Hazel" to R.color.hazel
    )

    /**
     * The comparison is case-sensitive. A stored "male", or null when AppPrefs.getInstance returns
     * null, takes the female branch. Only one preview container is visible at a time, and its grid
     * is rebuilt.
     */
    private fun updateLookingForUi() {
        val savedLookingFor = AppPrefs.getInstance(this)?.getString("key_looking_for", "Male")

        if (savedLookingFor.equals("Male")) {
            binding.femaleLayout.previewContainer.setVisibility(View.GONE)
            binding.maleLayout.previewContainer.setVisibility(View.VISIBLE)
            binding.maleLayout.baseImage.setImageResource(DrawableIds.male_base)
            binding.maleLayout.hairView.setBackgroundResource(DrawableIds.male_hair)
            binding.maleLayout.topImage.setImageResource(DrawableIds.male_top)
            populateMaleHairGrid()
            binding.titleText.text = resources.getString(R.string.male_hair_title)
        } else {
            binding.femaleLayout.previewContainer.setVisibility(View.VISIBLE)
            binding.maleLayout.previewContainer.setVisibility(View.GONE)
            binding.femaleLayout.baseImage.setImageResource(DrawableIds.female_base)
            binding.femaleLayout.hairView.setBackgroundResource(DrawableIds.female_hair)
            binding.femaleLayout.topImage.setImageResource(DrawableIds.female_top)
            populateFemaleHairGrid()
            binding.titleText.text = resources.getString(R.string.female_hair_title)
        }
    }

    /**
     * Not cancelable, so outside taps and Back leave it open. Only No (dismiss) and Yes (dismiss,
     * then finish the activity) close it.
     */
    private fun showExitDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_exit)
        val window = dialog.window
        // A transparent window background lets only the dialog layout's own shape show.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnYes = dialog.findViewById<Button>(R.id.btn_yes)
        val btnNo = dialog.findViewById<Button>(R.id.btn_no)
        btnNo.setOnClickListener { dialog.dismiss() }
        btnYes.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * Reads the preference again on each call, so it tints the hairView of the same preview that
     * updateLookingForUi chose. It changes the background tint and leaves the drawable as it is.
     */
    fun setTintColor(color: ColorStateList) {
        val savedLookingFor = AppPrefs.getInstance(this)?.getString("key_looking_for", "Male")
        if (savedLookingFor.equals("Male")) {
            binding.maleLayout.hairView.backgroundTintList = color
        } else {
            binding.femaleLayout.hairView.backgroundTintList = color
        }
    }

    /**
     * The Next button and its indicator are only switched on here; nothing in this file switches
     * them off.
     */
    fun enableNextButton() {
        binding.nextButton.setEnabled(true)
        binding.nextIndicator.setVisibility(View.VISIBLE)
    }

    /**
     * Writes -1 to "postion" and "postioneye" and 0 to the two onclick keys, skipping the writes
     * if AppPrefs.getInstance returns null. In onCreate, init runs right after this and writes 0
     * to all four keys.
     */
    fun resetPositions() {
        val sp = AppPrefs.getInstance(this)
        sp?.putInt("postion", -1)
        sp?.putInt("postion_onclick", 0)
        sp?.putInt("postioneye", -1)
        sp?.putInt("postion_onclick_eye", 0)
    }

    /**
     * colorMap has eight entries, so take(8) keeps all of them and only their order is random on
     * each call. A new adapter and a two-column vertical grid are set every time.
     */
    fun populateMaleHairGrid() {
        items.clear()
        val mutableEntries = colorMap.entries.toMutableList()
        Collections.shuffle(mutableEntries)
        val random8Colors = mutableEntries.take(8)

        for ((key, value) in random8Colors) {
            items.add(HairImageModel(DrawableIds.male_hair, key, value))
        }

        val adapter = HairImageAdapter(items, this)
        val layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        binding.hairRecycler.setLayoutManager(layoutManager)
        binding.hairRecycler.setAdapter(adapter)
    }

    /**
     * Same steps as the male grid, except that each item carries the female hair drawable.
     */
    fun populateFemaleHairGrid() {
        items.clear()
        val mutableEntries = colorMap.entries.toMutableList()
        Collections.shuffle(mutableEntries)
        val random8Colors = mutableEntries.take(8)

        for ((key, value) in random8Colors) {
            items.add(HairImageModel(DrawableIds.female_hair, key, value))
        }

        val adapter = HairImageAdapter(items, this)
        val layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        binding.hairRecycler.setLayoutManager(layoutManager)
        binding.hairRecycler.setAdapter(adapter)
    }

    private fun addListener() {
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    showExitDialog()
                }
            },
        )
        // Routes the header back button through the dispatcher, so it opens the same exit dialog
        // as system Back.
        binding.header.backButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.nextButton.setOnClickListener {
            // Counted on every Next tap, before the ad decision.
            MyApplication.getInstance().incrementCounter()
            try {
                if (MyApplication.getInstance().homeInterstitialAd != null &&
                    MyApplication.getInstance().homeInterstitialAd!!.isLoaded() &&
                    MyApplication.getInstance().isDialogLimitReached()
                ) {
                    // Attached before show() so that navigation waits for adIntClose.
                    MyApplication.getInstance().homeInterstitialAd!!.listener = HairColorAdListener(this)
                    MyApplication.getInstance().homeInterstitialAd!!.show(this)
                } else {
                    val i = Intent(this, EyesLoaderActivity::class.java)
                    startActivity(i)
                    finish()
                }
            } catch (e: Exception) {
                // Any exception while checking or showing the ad still goes on to
                // EyesLoaderActivity.
                val i = Intent(this, EyesLoaderActivity::class.java)
                startActivity(i)
                finish()
            }
        }
    }

    /**
     * Fills the banner slot unless both ad ids are empty. A null view hides the slot, and errors
     * are printed and ignored.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals("", ignoreCase = true) ||
                !MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)
            ) {
                val view = BannerAd(this).createView()
                if (view != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(view)
                } else {
                    binding.bannerContainer.setVisibility(View.GONE)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun init() {
        binding.header.actionButton.setVisibility(View.GONE)
        binding.header.backButton.setVisibility(View.VISIBLE)
        binding.header.titleText.text = resources.getString(R.string.hair_color_title)
        // Uses !!, unlike resetPositions, so a null AppPrefs instance throws here.
        AppPrefs.getInstance(this)!!.putInt("postion", 0)
        AppPrefs.getInstance(this)!!.putInt("postion_onclick", 0)
        AppPrefs.getInstance(this)!!.putInt("postioneye", 0)
        AppPrefs.getInstance(this)!!.putInt("postion_onclick_eye", 0)
        // Needs binding already set, since it writes to the preview and grid views.
        updateLookingForUi()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        // binding is lateinit and must be assigned before any of the helper calls below.
        binding = HairColorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        resetPositions()
        init()
        addListener()
    }

    /**
     * Nested class holding the activity explicitly; it repeats the Next-button navigation once the
     * ad is closed.
     */
    class HairColorAdListener(private val activity: HairColorActivity) : InterstitialAdListener {
        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            // Nulled before moving on so the shown ad is not reused; loadHomeInterstitialAd is
            // then called.
            MyApplication.getInstance().homeInterstitialAd = null
            val openScreenOne = Intent(activity, EyesLoaderActivity::class.java)
            activity.startActivity(openScreenOne)
            activity.finish()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
            // Only the shared reference is cleared, so the next tap sees null and navigates
            // directly.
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
