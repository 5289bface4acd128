/*
 * Shows the captured face photo passed in the "image" extra, picks one random personality from
 * cached JSON on a background thread, and then fills the title and detail on the main thread. From
 * that text it builds ttsText. The speak button renders ttsText to a wav file, and the utterance
 * listener later opens that file in an InfoDialogFragment. A TextToSpeech engine must exist first
 * (onResume creates it) and onInit must have attached the listener. The detail button hands the
 * chosen personality as a JSON string to PersonalityDetailActivity, sometimes after an
 * interstitial whose close listener starts it, and back presses go through an exit confirmation
 * dialog.
 */
package com.example.soulcompanion.secretcrush

import com.example.soulcompanion.R
import ads.BannerAd
import ads.InterstitialAdListener
import ads.PrefsHelper
import base.BaseActivity

import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.text.HtmlCompat

import com.example.soulcompanion.MyApplication

import dialogs.InfoDialogFragment
import dialogs.EnjoyBottomSheet

import databinding.CrushLookBinding

import java.io.File
import java.util.HashMap
import java.util.concurrent.Executors

import kotlin.random.Random

import org.json.JSONException
import org.json.JSONObject

import utils.EdgeToEdgeHelper
import utils.LoadingDialog

/**
 * Acts as its own TextToSpeech init callback, which is why onResume passes this as the listener.
 */
class CrushLookActivity : BaseActivity(),TextToSpeech.OnInitListener {
    lateinit var binding: CrushLookBinding
    /**
     * Written on the executor thread in init and read on the main thread; it stays null until a
     * personality parses, and then the detail button's toString sends the text "null".
     */
    var personalityData: JSONObject? = null
    /**
     * Each synthesis writes to the same path under the app's data directory, replacing the
     * previous audio, and onDone builds its URI from this same path.
     */
    private val fileName = "speak_tts.wav"
    /**
     * Plain text of the title and detail on two lines, set only after both are shown.
     */
    var ttsText:String? = null
    private var tts: TextToSpeech? = null
    var ttsStatus: Int = 0
    private var ttsFinished: Boolean = false
    var loadingDialog: LoadingDialog? = null
    /**
     * Binding must be inflated before the banner and init steps, because both write into its
     * views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = CrushLookBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
        addListener()
    }

    /**
     * Runs once the engine is bound; it hands the stored engine to setTts, so the progress
     * listener is attached only after initialization.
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
        tts?.shutdown()
        super.onDestroy()
    }
    /**
     * The dialog is not cancelable, so only its two buttons close it, and only Exit finishes the
     * activity.
     */
    private fun showExitDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.exit_dialog)

        // Make dialog transparent
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))

        val i_exitButton = dialog.findViewById<Button>(R.id.btnExit)
        val i_cancelBtn = dialog.findViewById<Button>(R.id.btnCancel)
        i_cancelBtn.setOnClickListener {
            dialog.dismiss()
        }

        i_exitButton.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }
    private fun addListener() {
        // An enabled callback replaces the default back behaviour; the toolbar back button goes
        // through the same dispatcher, so both lead to the exit dialog.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showExitDialog() // ðŸ”¹ Custom Exit Dialog
            }
        })
        binding.toolbar.btnBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        binding.btnEnjoy.setOnClickListener {
            val enjoyBottomSheet = EnjoyBottomSheet(this,"Crush Look")
            enjoyBottomSheet.show(supportFragmentManager, "waitEnjoyBottomSheetDialog")
        }
        // The speak button is shown only when the stored language code is "en", which is also the
        // default when none is saved.
        if(PrefsHelper.getInstance(this).getString("SELECTED_LANG_CODE", "en")=="en"){
            binding.toolbar.btnSpeak.visibility = View.VISIBLE
        }
        else{
            binding.toolbar.btnSpeak.visibility = View.GONE
        }
        binding.toolbar.btnSpeak.setOnClickListener {

            // The button is disabled while the request is made and re-enabled in both branches.
            binding.toolbar.btnSpeak.isEnabled = false
                // Until the personality has loaded the text is null, which counts as not ready.
                if (ttsStatus == TextToSpeech.SUCCESS && ttsText != null) {
                    loadingDialog?.show()
                    // The utterance id is passed back to the listener callbacks, which do not
                    // check it.
                    val myHashAlarm: HashMap<String, String> = HashMap()
                    myHashAlarm[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "speakTts"

                    // Render the text to a wav file; playback starts once synthesis is done
                    tts!!.synthesizeToFile(ttsText!!,myHashAlarm,"/data/data/$packageName/$fileName")

                    binding.toolbar.btnSpeak.isEnabled = true
                } else {
                    binding.toolbar.btnSpeak.isEnabled = true
                    Toast.makeText(this, "TextToSpeech Engine is not initialized", Toast.LENGTH_SHORT).show()
                }


        }

        // The counter is incremented before the check, and the ad is shown only when it exists, is
        // loaded and isDialogLimitReached is true; otherwise, or on any exception, the activity
        // starts directly and this screen finishes.
        binding.btnDetail.setOnClickListener {
            val personalityDetailActivity = Intent(this, PersonalityDetailActivity::class.java)
            personalityDetailActivity.putExtra("obj", personalityData.toString())
            MyApplication.getInstance().incrementCounter()
            try {
                if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded() && MyApplication.getInstance().isDialogLimitReached()) {
                    // Navigation moves into the listener, which starts the intent only after the
                    // ad closes.
                    MyApplication.getInstance().homeInterstitialAd!!.listener = AdCloseListener(this,personalityDetailActivity)
                    MyApplication.getInstance().homeInterstitialAd!!.show(this)
                } else {
                    startActivity(personalityDetailActivity)
                    finish()
                }
            } catch (e: Exception) {
                startActivity(personalityDetailActivity)
                finish()
            }
        }
    }
    /**
     * A banner is built only when at least one ad id is non-empty; a null view hides the
     * container, and removeAllViews keeps repeated calls from stacking banners.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals(
                    "",
                    true
                ) || !MyApplication.getInstance().adxBannerAdId.equals(
                    "",
                    true
                )
            ) {
                val myView = BannerAd(this).createView()
                if (myView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(myView)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun init() {
        loadingDialog = LoadingDialog(this)
        binding.toolbar.ivAction.visibility = View.GONE
        binding.toolbar.btnBack.visibility = View.VISIBLE
        binding.toolbar.tvTitle.text = getString(R.string.crushLookTitle)
        val imagePath = intent.getStringExtra("image")
        // The "image" extra, the path of the captured face, is required; without it the !! throws
        // before anything is shown.
        val bitmap = BitmapFactory.decodeFile(imagePath!!)
        binding.ivPhoto.setImageBitmap(bitmap)
        // Calling shutdown right after execute still lets the queued task run to completion, and
        // then the thread is released.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // The cached text must be a JSON object with a "SecretCrushPersonalityData" array; a
            // parse failure is only logged and personalityData stays null.
            val response = MyApplication.getInstance().readCachedData(this)
            Log.d("TagFileVersion", "Respo->$response")
            try {
                val jsonObject = JSONObject(response)
                val mobileConfigs = jsonObject.getJSONArray("SecretCrushPersonalityData")
                // Pick a random personality entry
                personalityData =
                    mobileConfigs.getJSONObject(Random.nextInt(mobileConfigs.length()))
                Log.d("TagFileVersion", "randomElement->$personalityData")
            } catch (e: JSONException) {
                Log.d("TagFileVersion", "Error parsing JSON: " + e.message)
                e.printStackTrace()
            }
            // Views may be touched only on the main thread, so the result is posted to mainLooper.
            val handler = Handler(mainLooper)
            handler.post {
                // With no personality loaded the title and detail stay empty.
                val personalityAn = personalityData?.getString("title") ?: return@post
                val personalityButton = personalityData?.getString("detail")
                Log.d("TagFileVersion", "title->$personalityAn")
                val handler = Handler(mainLooper)
                // After a 200 ms delay the HTML is rendered and ttsText is taken from the rendered
                // text, so tags drop out: a title "<b>Shy</b>" speaks as "Shy". trimIndent removes
                // the shared indent and the blank first and last lines, which leaves "title" and
                // "detail" on two lines.
                handler.postDelayed({
                    binding.tvPersonalityTitle.text = HtmlCompat.fromHtml(personalityAn!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    binding.tvDetail.text = HtmlCompat.fromHtml(personalityButton!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    ttsText = """
                            ${binding.tvPersonalityTitle.text}
                            ${binding.tvDetail.text}
                            """.trimIndent()
                },200)
            }
        }
        executor.shutdown()
    }

    /**
     * Stores the engine and attaches one progress listener, whose callbacks arrive off the main
     * thread; any exception is only printed.
     */
    fun setTts(tts: TextToSpeech?) {
        this.tts = tts
        try {
            if (tts != null) {
                tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String) {
                        ttsFinished = false
                    }

                    // Hops to the UI thread to close the loading dialog, open the audio dialog and
                    // touch the button.
                    override fun onDone(utteranceId: String) {
                        runOnUiThread {
                            ttsFinished = true
                            loadingDialog?.dismiss()
                            // Show the synthesized audio file in a dialog
                            val infoDia  = InfoDialogFragment.newInstance(Uri.fromFile(File("/data/data/$packageName/$fileName")).toString(),getString(
                                R.string.tts_dialog_title))
                            // Added allowing state loss: when synthesis ends after the user left,
                            // the dialog opens on return instead of crashing.
                            supportFragmentManager.beginTransaction().add(infoDia, InfoDialogFragment.TAG).commitAllowingStateLoss()
                            // The button is locked for 2000 ms after the dialog opens, so it
                            // cannot be pressed again at once.
                            binding.toolbar.btnSpeak.isEnabled = false
                            binding.toolbar.btnSpeak.postDelayed({
                                binding.toolbar.btnSpeak.isEnabled = true
                            }, 2000)
                        }
                    }

                    // On a synthesis error only the loading dialog is closed, and no dialog or
                    // message follows.
                    override fun onError(utteranceId: String) {
                        runOnUiThread { loadingDialog?.dismiss() }
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Receives the interstitial's lifecycle events, logs each one under a "home_" event name and
     * carries the pending detail intent until the ad closes.
     */
    internal class AdCloseListener(
        private val activity: CrushLookActivity,
        private val intent: Intent
    ) : InterstitialAdListener {
        /**
         * Clears the shared ad before navigating so a shown ad is not reused, then starts the
         * detail screen, finishes this one and requests a fresh ad.
         */
        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle(
                "home_AdClose",
                Bundle()
            )
            MyApplication.getInstance().homeInterstitialAd = null
            activity.startActivity(intent)
            activity.finish()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }

        override fun adIntOpen() {
            MyApplication.getInstance().logEventWithBundle(
                "home_AdShow",
                Bundle()
            )
        }

        override fun adIntLoaded() {
            MyApplication.getInstance().logEventWithBundle(
                "home_AdLoad",
                Bundle()
            )
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle(
                "home_AdFail",
                Bundle()
            )
            // With the reference cleared, the next detail press finds no ad and navigates
            // directly.
            MyApplication.getInstance().homeInterstitialAd = null
        }
    }

}
