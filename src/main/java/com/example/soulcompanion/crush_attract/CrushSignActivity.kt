/*
 * Shows a paged list of sign entries from the application's shared list, with previous and next
 * buttons, a fading page transition, a read-aloud button and banner and interstitial ads. onCreate
 * reads the intent and the list, builds the pager, then wires the listeners. Page changes, from a
 * swipe or a button, run through updateSpeechText, updateSlide and updateNavButtons, which keep
 * speechText matched to the visible page. The speak button writes speechText to a wav file, and
 * the listener attached in setTts opens a dialog on that file once it is written.
 */
package com.example.soulcompanion.crush_attract

import ads.BannerAd
import ads.InterstitialAdListener
import ads.PrefsHelper
import res.DrawableIds
import com.example.soulcompanion.R
import base.BaseActivity
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import com.example.soulcompanion.MyApplication
import dialogs.InfoDialogFragment
import adapter.InformationAdapter
import databinding.AttractBinding
import utils.EdgeToEdgeHelper
import utils.LoadingDialog

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.viewpager2.widget.ViewPager2

import java.io.File
import java.util.ArrayList
import kotlin.math.abs

class CrushSignActivity : BaseActivity(), TextToSpeech.OnInitListener {

    lateinit var binding: AttractBinding
    var context: Context = this
    private lateinit var informationAdapter: InformationAdapter
    private var items: ArrayList<CrushRepo> = ArrayList()
    private var arrayName: String = ""


    /**
     * Created in onResume and shut down in onDestroy; onInit and setTts attach the progress
     * listener to it.
     */
    private var tts: TextToSpeech? = null
    /**
     * Last status from onInit, compared with TextToSpeech.SUCCESS before the speak button
     * synthesizes.
     */
    private var ttsStatus = 0
    private var ttsFinished = false
    var ttsDialog: LoadingDialog? = null
    /**
     * Shared by the synthesis target path and the URI handed to the dialog, so both point at the
     * same file.
     */
    private val fileName = "speak_tts.wav"



    /**
     * Set by a button tap and cleared delayMillis later, so further taps within those 300 ms are
     * ignored.
     */
    private var navigationLocked = false
    private val delayMillis = 300L


    lateinit var dots: Array<ImageView>
    private var title:String=""
    /**
     * Title and description of the current page joined by a newline; the speak button reads this
     * text.
     */
    private var speechText: String = ""


    /**
     * The engine calls this once it is ready; the status is kept for the speak button and the
     * listener is attached through setTts.
     */
    override fun onInit(status: Int) {
        ttsStatus = status
        tts?.let { setTts(it) }
    }

    override fun onResume() {
        super.onResume()
        // The engine is made on the first resume and kept while the screen is away, so a
        // synthesis still running then ends normally; onDestroy shuts it down. onInit records
        // its status and attaches the progress listener.
        if (tts == null) tts = TextToSpeech(this@CrushSignActivity, this@CrushSignActivity)
    }

    override fun onDestroy() {
        tts?.shutdown()
        super.onDestroy()
    }



    private fun initData() {
        ttsDialog = LoadingDialog(this@CrushSignActivity)
        // Both extras go through toString on a nullable result, so a missing extra becomes the
        // text "null".
        arrayName = intent.getStringExtra("ArrayName").toString()
        title = intent.getStringExtra("title").toString()
        items = MyApplication.getInstance().crashingSignList
        // Only "<br>" and "</br>" match, so "Signs<br>Of Love" becomes "SignsOf Love" with no
        // space left between the words.
        val updatedString = title.replace("</?br>".toRegex(), "")   // remove <br> tags from title
        binding.toolbar.titleText.text = updatedString

    }


    /**
     * The adapter is created only for a non-empty list; otherwise it is never touched, because
     * updateSpeechText reaches it only for a position inside items.indices, which is then empty.
     */
    private fun setupViewPager() {
        if (items.isNotEmpty()) {
            informationAdapter = InformationAdapter(this, items)
            binding.viewPagerAboutUsSlider.apply {
                adapter = informationAdapter
                setCurrentItem(0, false)
                setPageTransformer { page, position -> applyPageFade(page, position) }
                offscreenPageLimit = 1
            }
            binding.dotsIndicator.attachToPager(binding.viewPagerAboutUsSlider)

            // The page callback is registered later in addListener, so the first page's text, dots
            // and buttons are set here directly.
            updateSlide(0)
            updateNavButtons(0)
        } else {
            Toast.makeText(this@CrushSignActivity, "No data available", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The shared counter is bumped even when no ad shows; the ad shows only when one is held,
     * loaded and isDialogLimitReached returns true, and any exception is printed.
     */
    private fun showInterstitialAd(){
        MyApplication.getInstance().incrementCounter()

        try {
           if(MyApplication.getInstance().homeInterstitialAd != null)
            if (MyApplication.getInstance().homeInterstitialAd!!.isLoaded())
                if (MyApplication.getInstance().isDialogLimitReached()) {
                    MyApplication.getInstance().homeInterstitialAd!!.listener = AdListener()
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@CrushSignActivity)

                }

        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Previous is disabled and dimmed on the first page. Next stays enabled on the last page at
     * half alpha, so a tap there still reaches the ad branch: with five items, position 4 dims
     * Next and a tap calls showInterstitialAd.
     */
    private fun updateNavButtons(position: Int) {
        binding.btnPrevious.apply {
            isEnabled = position > 0
            alpha = if (position > 0) 1f else 0.5f
        }

        if (position == items.size - 1) {
            binding.btnNext.isEnabled = true
            binding.btnNext.alpha = 0.5f
        } else {
            binding.btnNext.isEnabled = true
            binding.btnNext.alpha = 1f
        }
    }

    /**
     * For a valid position, sets the read-aloud text and rebuilds one dot view per item with the
     * current one highlighted. An out-of-range position on a non-empty list changes nothing, and
     * an empty list clears the text.
     */
    private fun updateSlide(position: Int) {
        if (items.isNotEmpty() && position in items.indices) {
            speechText = "${items[position].title}\n${items[position].desc}"
            dots = Array(items.size) { ImageView(this) }
            dots.forEachIndexed { index, _ ->
                val drawableRes =
                    if (index == position) DrawableIds.highlightedCrashingSign else DrawableIds.unselectedCrashingSign
                dots[index].setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        drawableRes
                    )
                )
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { setMargins(5, 10, 5, 10) }
            }
        } else if (items.isEmpty()) {
            speechText = ""
        }
    }



    /**
     * Sets the same text as updateSlide and redraws that page; errors from the adapter or layout
     * are logged and swallowed.
     */
    private fun updateSpeechText(position: Int) {
        if (position in items.indices) {
            try {
                speechText = "${items[position].title}\n${items[position].desc}"
                informationAdapter.notifyItemChanged(position)
                binding.viewPagerAboutUsSlider.requestLayout()
            } catch (e: Exception) {
                Log.e("AttractActivity", "Error updating text: ${e.message}")
            }
        }
    }

    private fun addListener() {
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    PrefsHelper.getInstance(this@CrushSignActivity)
                        .putString("All_Back", "back_all")
                    finish()
                }
            }
        )
        binding.toolbar.backButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.btnPrevious.setOnClickListener {
            if (!navigationLocked) {
                navigationLocked = true
                // The step is taken from the pager's position at tap time, so it follows whatever
                // page a swipe left showing.
                val currentItem = binding.viewPagerAboutUsSlider.currentItem
                if (currentItem > 0) {
                    binding.viewPagerAboutUsSlider.setCurrentItem(currentItem - 1, true)
                    updateSpeechText(currentItem - 1)
                }
                binding.btnPrevious.postDelayed({ navigationLocked = false }, delayMillis)
            }
        }

        binding.btnNext.setOnClickListener {
            if (!navigationLocked) {
                navigationLocked = true
                val currentItem = binding.viewPagerAboutUsSlider.currentItem

                // Only a tap before the last page moves and counts here; on the last page the tap
                // goes to showInterstitialAd, which counts on its own.
                if (currentItem < items.size - 1) {
                   binding.viewPagerAboutUsSlider.setCurrentItem(currentItem + 1, true)
                    updateSpeechText(currentItem + 1)
                    MyApplication.getInstance().incrementCounter()
                }else{
                    showInterstitialAd()
                }

                binding.btnNext.postDelayed({ navigationLocked = false }, delayMillis)
            }
        }

        // Swipes reach only this callback. Button taps reach it too once the pager moves, so their
        // text is set twice. post defers the three updates to a later main-thread message.
        binding.viewPagerAboutUsSlider.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                binding.root.post {
                    updateSpeechText(position)
                    updateSlide(position)
                    updateNavButtons(position)
                }

            }


        })

        // The read-aloud button appears only when the saved language code, "en" by default, is
        // "en".
        binding.toolbar.speakButton.visibility =
            if (PrefsHelper.getInstance(this@CrushSignActivity).getString(
                    "SELECTED_LANG_CODE",
                    "en"
                ) == "en"
            ) View.VISIBLE else View.GONE
        binding.toolbar.speakButton.setOnClickListener {
            // Disabled at once against a double tap and re-enabled before synthesizeToFile is
            // called; onDone then locks it again for 2000 ms.
            binding.toolbar.speakButton.isEnabled = false
            if (ttsStatus == TextToSpeech.SUCCESS) {
                ttsDialog?.show()
                val myHashRender = hashMapOf(
                    TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID to
                            "speakTts"
                )
                val path: String = "/data/data/$packageName/$fileName"
                val dataString = speechText
                binding.toolbar.speakButton.isEnabled = true
                tts!!.synthesizeToFile(
                    dataString,
                    myHashRender,
                    path
                )

            } else {
                binding.toolbar.speakButton.isEnabled = true
                Toast.makeText(
                    this@CrushSignActivity,
                    "TextToSpeech Engine is not initialized",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * The transformer passes each page's offset from the centre, so alpha falls from 1 at the
     * centre to 0 one page away; an offset of 0.25 gives 0.75.
     */
    private fun applyPageFade(page: View, position: Float) {
        page.alpha = 1f - abs(position)
    }

    /**
     * Apart from logging, a failed load or a close clears the shared ad, and a close also starts
     * loading the next one.
     */
    internal class AdListener : InterstitialAdListener {

        override fun adIntLoaded() {
            MyApplication.getInstance().logEventWithBundle(
                "lastItem_AdLoad",
                Bundle()
            )
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle(
                "lastItem_AdFail",
                Bundle()
            )
            MyApplication.getInstance().setHomeInterstitialAd(null)
        }

        override fun adIntOpen() {
            MyApplication.getInstance().logEventWithBundle(
                "lastItem_AdShow",
                Bundle()
            )
        }

        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle(
                "lastItem_AdClose",
                Bundle()
            )
            MyApplication.getInstance().setHomeInterstitialAd(null)
            MyApplication.getInstance().loadHomeInterstitialAd()

        }

    }



    /**
     * A banner is tried only when either ad id is non-empty. If no view comes back, the container
     * is hidden; if both ids are empty, it is left as laid out.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals("", true) ||
                !MyApplication.getInstance().adxBannerAdId.equals("", true)
            ) {
                val bannerAd = BannerAd(this@CrushSignActivity).createView()
                if (bannerAd != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(bannerAd)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // initData must run before setupViewPager, which reads items, and addListener after it, so
        // the page callback finds the adapter in place.
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = AttractBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initData()
        setupViewPager()
        bannerAdsLoadProcess()
        addListener()
    }

    /**
     * Progress callbacks run off the main thread, so each view change inside them is moved there
     * with runOnUiThread.
     */
    fun setTts(mTts: TextToSpeech?) {
        tts = mTts
        try {
            tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String) {
                    ttsFinished = false
                }

                override fun onError(utteranceId: String) {
                    runOnUiThread { ttsDialog?.dismiss() }
                }

                // Closes the loading dialog, opens InfoDialogFragment with a file URI for the same
                // path, then locks the speak button for 2000 ms.
                override fun onDone(utteranceId: String) {
                    runOnUiThread {
                        ttsFinished = true
                        ttsDialog?.dismiss()
                        val infoDialogFragment = InfoDialogFragment.newInstance(
                            Uri.fromFile(File("/data/data/$packageName/$fileName")).toString(),
                            getString(R.string.tts_dialog_title)
                        )
                        // Added allowing state loss: when synthesis ends after the user left,
                        // the dialog opens on return instead of crashing.
                        supportFragmentManager.beginTransaction().add(infoDialogFragment, InfoDialogFragment.TAG).commitAllowingStateLoss()
                        binding.toolbar.speakButton.isEnabled = false

                        binding.toolbar.speakButton.postDelayed({
                            binding.toolbar.speakButton.isEnabled = true
                        }, 2000)
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
