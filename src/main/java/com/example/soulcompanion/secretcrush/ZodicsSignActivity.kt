/*
 * Shows the details for one sign group chosen by the "Id" extra. It finds the matching entry in
 * the app-wide secretCrushZodiacList, shows its HTML description, splits its comma-separated sign
 * list into three labels and picks three images for ids 1 to 4. When the language is English, the
 * speak button turns the description into a WAV file with TextToSpeech and opens
 * InfoDialogFragment on that file once synthesis ends. The engine is created in onResume, gets its
 * status and progress listener in onInit, and is shut down in onDestroy. Next goes through the
 * shared interstitial and ends in HairLoaderActivity, either directly or from ZodicsSignAdCallback
 * when the ad closes.
 */
package com.example.soulcompanion.secretcrush

import res.DrawableIds
import com.example.soulcompanion.R
import ads.BannerAd
import ads.InterstitialAdListener
import ads.PrefsHelper
import base.BaseActivity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.model.ReadingsModel
import dialogs.EnjoyBottomSheet
import dialogs.InfoDialogFragment
import databinding.ZodicsSignBinding
import java.io.File
import utils.AppLogger
import utils.AppPrefs
import utils.EdgeToEdgeHelper
import utils.LoadingDialog

class ZodicsSignActivity : BaseActivity(), TextToSpeech.OnInitListener {

    private lateinit var binding: ZodicsSignBinding

    /**
     * From the "Id" extra (0 when missing); it is compared with each reading's id and picks the
     * image set.
     */
    private var signId = 0

    /**
     * Set at the end of loadSignDetails, which runs in onCreate, before the speak button can be
     * tapped.
     */
    private var ttsText: String? = null
    private var tts: TextToSpeech? = null
    /**
     * Status passed to onInit; the speak button synthesizes only while it equals
     * TextToSpeech.SUCCESS.
     */
    private var ttsStatus = 0
    private var speaking = false
    /**
     * The speak handler and onDone build the same path from this name, so the file they write and
     * read must match.
     */
    private val ttsFileName = "speak_tts.wav"

    private var loadingDialog: LoadingDialog? = null

    private var readings: List<ReadingsModel> = ArrayList()
    private var lookingForLabel = ""
    /**
     * Comma-separated sign names of the matching reading; stays empty when no reading matches
     * signId.
     */
    private var zodiacSigns = ""

    private fun addListener() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showExitDialog()
            }
        })

        binding.toolbar.btnBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Speech is offered only when SELECTED_LANG_CODE is "en", which is also the value used
        // when the key is unset.
        if (PrefsHelper.getInstance(this).getString("SELECTED_LANG_CODE", "en") == "en") {
            binding.toolbar.btnSpeak.visibility = View.VISIBLE
        } else {
            binding.toolbar.btnSpeak.visibility = View.GONE
        }

        binding.toolbar.btnSpeak.setOnClickListener {
            // The button is enabled again before synthesis starts; onDone later disables it for 2
            // seconds after opening the dialog.
            binding.toolbar.btnSpeak.isEnabled = false
            if (ttsStatus == TextToSpeech.SUCCESS) {
                loadingDialog?.show()
                val myHashRender = HashMap<String, String>()
                // The utterance id lets the progress listener attached in setTts report on this
                // synthesis.
                myHashRender[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "speakTts"
                val dest = "/data/data/$packageName/$ttsFileName"
                val text = ttsText!!
                binding.toolbar.btnSpeak.isEnabled = true
                // Runs asynchronously: the loading dialog stays up until the listener's onDone or
                // onError closes it.
                tts!!.synthesizeToFile(text, myHashRender, dest)
            } else {
                binding.toolbar.btnSpeak.isEnabled = true
                Toast.makeText(this, "TextToSpeech Engine is not initialized", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnInfo.setOnClickListener {
                val bottomSheet = EnjoyBottomSheet(this, "Zodiac Sign Details")
                bottomSheet.show(supportFragmentManager, "waitEnjoyBottomSheetDialog")
        }

        binding.btnNext.setOnClickListener {
            MyApplication.getInstance().incrementCounter()

            try {
                MyApplication.getInstance().getHomeInterstitialAd()?.let { ad ->
                    if (ad.isLoaded() && MyApplication.getInstance().isDialogLimitReached()) {
                        // The callback holds this activity so that it can navigate and finish when
                        // the ad closes.
                        ad.setListener(ZodicsSignAdCallback(this))
                        ad.show(this)
                    } else {
                        // The fallback cases (no ad, ad not ready, limit check false, or an
                        // exception) open HairLoaderActivity directly and finish this screen.
                        startActivity(Intent(this, HairLoaderActivity::class.java))
                        finish()
                    }
                } ?: run {
                    startActivity(Intent(this, HairLoaderActivity::class.java))
                    finish()
                }
            } catch (_: Exception) {
                startActivity(Intent(this, HairLoaderActivity::class.java))
                finish()
            }
        }
    }

    private fun showExitDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnYes = dialog.findViewById<Button>(R.id.btn_yes)
        val btnNo = dialog.findViewById<Button>(R.id.btn_no)

        btnNo.setOnClickListener {
            dialog.dismiss()
        }

        btnYes.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    private fun loadSignDetails() {
        readings = MyApplication.getInstance().secretCrushZodiacList
        // Every entry is checked: if several match, the last one sets the text, and if none match,
        // the description stays as in the layout.
        for (i in readings.indices) {
            if (readings[i].id.toInt() == signId) {
                zodiacSigns = readings[i].zodiacSigns
                AppLogger.d("zodiacSigns------> ${readings[i].zodiacSigns}")
                binding.tvShortDescription.text = HtmlCompat.fromHtml(readings[i].shortDiscription, 0)
            }
        }

        try {
            // Example: "Aries, Leo, or Sagittarius" splits into "Aries", " Leo" and " or
            // Sagittarius". The second label drops all spaces ("Leo") and the third drops "or " ("
            // Sagittarius"). An empty string gives one empty piece, so only the first label
            // changes.
            val shortDetail = zodiacSigns.split(",").toTypedArray()
            AppLogger.d("shortDetail---> $shortDetail")
            if (shortDetail.isNotEmpty()) binding.tvFirstSign.text = shortDetail[0]
            if (shortDetail.size > 1) binding.tvSecondSign.text = shortDetail[1].replace(" ", "")
            if (shortDetail.size > 2) binding.tvThirdSign.text = shortDetail[2].replace("or ", "")
        } catch (_: Exception) {
        }

        // Ids 1 to 4 each choose three drawables; any other id leaves the images from the layout.
        when (signId) {
            1 -> {
                binding.ivSignFirst.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.sign_one_first, theme))
                binding.ivSignSecond.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.sign_one_second, theme))
                binding.ivSignThird.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.sign_one_third, theme))
            }
            2 -> {
                binding.ivSignFirst.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.sign_two_first, theme))
                binding.ivSignSecond.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.sign_two_second, theme))
                binding.ivSignThird.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.sign_two_third, theme))
            }
            3 -> {
                binding.ivSignFirst.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.sign_three_first, theme))
                binding.ivSignSecond.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.sign_three_second, theme))
                binding.ivSignThird.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.sign_three_third, theme))
            }
            4 -> {
                binding.ivSignFirst.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.sign_four_first, theme))
                binding.ivSignSecond.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.sign_four_second, theme))
                binding.ivSignThird.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableIds.sign_four_third, theme))
            }
        }

        // trimIndent drops the blank first and last lines and the shared indent, so a one-line
        // description becomes that text followed by two line breaks.
        ttsText = "\n             ${binding.tvShortDescription.text}\n            \n            \n             ".trimIndent()
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is attempted only when at least one banner id is non-empty; a null view
            // hides the container, and errors are only printed.
            if (!MyApplication.getInstance().bannerAdId.equals("", true) || !MyApplication.getInstance().adxBannerAdId.equals("", true)) {
                // เรียกใช้ BannerAd จาก common
                val bannerAd = BannerAd(this)
                val bannerView = bannerAd.createView()

                if (bannerView != null) {
                    binding.adContainer.removeAllViews()
                    binding.adContainer.addView(bannerView)
                } else {
                    binding.adContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        // Created before the listeners exist, so the speak handler and the progress callbacks can
        // show and dismiss it.
        loadingDialog = LoadingDialog(this)

        binding.toolbar.endIcon.visibility = View.GONE
        binding.toolbar.btnBack.visibility = View.VISIBLE

        val mPrefs = AppPrefs.getInstance(this)
        // If mPrefs is null, the value is null and the comparison below fails, which gives the
        // female label. The comparison is case-sensitive, so "male" also gives the female label.
        val strBrnLookingFor = mPrefs?.getString("key_looking_for", "Male")
        lookingForLabel = getString(
            if (strBrnLookingFor.equals("Male", ignoreCase = false)) R.string.looking_for_male else R.string.looking_for_female
        )

        binding.btnNext.text = getString(R.string.next_button)
        binding.toolbar.tvTitle.text = lookingForLabel

        // Must be read before loadSignDetails, which matches readings and images against it.
        signId = intent.getIntExtra("Id", 0)
        loadSignDetails()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)

        binding = ZodicsSignBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bannerAdsLoadProcess()
        init()
        addListener()
    }

    /**
     * Called once the engine from onResume is ready; it records the status and attaches the
     * progress listener through setTts.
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
        if (tts == null) tts = TextToSpeech(this, this)
    }

    override fun onDestroy() {
        // Releases the engine created in onResume.
        tts?.shutdown()
        super.onDestroy()
    }

    /**
     * Stores the engine and attaches a progress listener. Its callbacks are posted to the UI
     * thread with runOnUiThread because the engine reports progress from its own thread.
     */
    fun setTts(tts: TextToSpeech?) {
        this.tts = tts
        tts?.let {
            try {
                it.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String) {
                        speaking = false
                    }

                    override fun onDone(utteranceId: String) {
                        runOnUiThread {
                            speaking = true
                            loadingDialog?.dismiss()
                            // Opens the player dialog on the synthesized file, using the same path
                            // the speak handler wrote to.
                            val dialog = InfoDialogFragment.newInstance(
                                Uri.fromFile(File("/data/data/$packageName/$ttsFileName")).toString(),
                                getString(R.string.secret_crush_title)
                            )
                            // Added allowing state loss: when synthesis ends after the user left,
                            // the dialog opens on return instead of crashing.
                            supportFragmentManager.beginTransaction().add(dialog, InfoDialogFragment.TAG).commitAllowingStateLoss()
                            // Keeps the button disabled for 2000 ms after the dialog opens, so a
                            // quick second tap cannot start another synthesis right away.
                            binding.toolbar.btnSpeak.isEnabled = false
                            binding.toolbar.btnSpeak.postDelayed({ binding.toolbar.btnSpeak.isEnabled = true }, 2000)
                        }
                    }

                    override fun onError(utteranceId: String) {
                        // On failure the loading dialog is closed; no message is shown.
                        runOnUiThread { loadingDialog?.dismiss() }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A nested, non-inner class, so it reaches the activity only through the reference passed in.
     * Each callback logs an event, and failure and close both clear the shared ad.
     */
    class ZodicsSignAdCallback(private val activity: ZodicsSignActivity) : InterstitialAdListener {
        override fun adIntLoaded() {
            MyApplication.getInstance().logEventWithBundle(
                "home_AdLoad",
                android.os.Bundle()
            )
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle(
                "home_AdFail",
                android.os.Bundle()
            )
            MyApplication.getInstance().setHomeInterstitialAd(null)
        }

        override fun adIntOpen() {
            MyApplication.getInstance().logEventWithBundle(
                "home_AdShow",
                android.os.Bundle()
            )
        }

        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle(
                "home_AdClose",
                android.os.Bundle()
            )
            // Clearing the shared ad means later getHomeInterstitialAd calls return null until a
            // new one is loaded.
            MyApplication.getInstance().setHomeInterstitialAd(null)

            activity.startActivity(
                Intent(
                    activity,
                    HairLoaderActivity::class.java
                )
            )
            // This screen is finished so that back from HairLoaderActivity does not return here.
            activity.finish()

            // The next ad is requested only after navigation to HairLoaderActivity has started.
            MyApplication.getInstance().loadHomeInterstitialAd()
        }
    }
}
