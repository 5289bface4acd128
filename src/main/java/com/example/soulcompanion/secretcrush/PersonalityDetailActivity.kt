/*
 * Shows a three-step walkthrough of a personality result passed in as a JSON string, going from
 * personality traits to relationship traits to a "will tell" section, then on to deck selection.
 * init parses the intent extra and shows the first step. The action button advances currentTrait,
 * and showTrait fills the title, trait labels and image, then after a short delay fills the text
 * fields through populateDetails, which also stores the combined text in ttsText. The speak button
 * has a TextToSpeech engine, created in onResume, write that text to a WAV file; the listener
 * attached in setTts opens a dialog for the file when writing ends. Bottom bar buttons and the
 * last step go through the application's shared interstitial ad, showing it first when it is ready
 * and allowed, and otherwise navigating at once.
 */
package com.example.soulcompanion.secretcrush

import ads.BannerAd
import ads.InterstitialAdListener
import ads.PrefsHelper
import utils.AppInitializer
import utils.AppPrefs
import utils.LoadingDialog
import base.BaseActivity
import dialogs.EnjoyBottomSheet
import dialogs.InfoDialogFragment
import databinding.PersonalityDetailBinding

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat

import com.bumptech.glide.Glide
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.gratitude_love_quiz.QuizInfoActivity
import com.example.soulcompanion.soulcompanion.SoulCompInfoActivity

import org.json.JSONObject

import java.io.File

/**
 * Implements OnInitListener so the engine built in onResume reports its startup status back to
 * onInit on this activity.
 */
class PersonalityDetailActivity : BaseActivity(), TextToSpeech.OnInitListener {


    /**
     * Inflated in onCreate before the banner, init and listeners run, since all of them reach
     * views through it.
     */
    lateinit var binding: PersonalityDetailBinding
    /**
     * Null until the first onResume; onInit passes the same instance back through setTts, which
     * reassigns it and attaches the progress listener.
     */
    private var tts: TextToSpeech? = null
    /**
     * Holds the status last passed to onInit; the speak button compares it with
     * TextToSpeech.SUCCESS before synthesizing.
     */
    private var ttsStatus = 0
    /**
     * Set false when an utterance starts and true when it is done, both from the progress
     * listener.
     */
    private var speechFinished: Boolean = false
    /**
     * Created in init; shown when synthesis begins and dismissed by onDone or onError. Other
     * classes may read it but only this class assigns it.
     */
    var loadingDialog: LoadingDialog? = null
        private set
    /**
     * Joined with the app data directory both when synthesizing and in onDone, so both places must
     * build the same path.
     */
    private val ttsFileName: String = "speak_tts.wav"
    /**
     * Parsed from the "obj" extra in init; showTrait reads the sub-objects "PersonalityTrait",
     * "RelationshipTrait" and "WillTell" from it.
     */
    private var personalityData: JSONObject? = null
    /**
     * Step marker for the action button: PersonalityTrait leads to RelationshipTrait, that leads
     * to WillTell, and any other value leads to deck selection.
     */
    private var currentTrait = "PersonalityTrait"
    /**
     * Stays null until the first populateDetails runs, about 200 ms after showTrait, and is
     * replaced at each step with that step's text.
     */
    private var ttsText: String? = null

    /**
     * Edge-to-edge is set before super.onCreate, and the binding is inflated and set as content
     * before bannerAdsLoadProcess and init, which both touch views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = PersonalityDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
        addListener()
    }

    /**
     * Wires every control on the screen. Of the four main bottom bar buttons, the secret one is
     * hidden and the other three are shown; each alternate button leads to the same destination as
     * its counterpart. Back presses open the exit dialog. The speak button is shown only for
     * English.
     */
    private fun addListener() {
        binding.bottomBar.secretButton.visibility = View.GONE
        binding.bottomBar.gratitudeAdButton.visibility = View.VISIBLE
        binding.bottomBar.loveQuizButton.visibility = View.VISIBLE
        binding.bottomBar.soulmateButton.visibility = View.VISIBLE

        binding.bottomBar.gratitudeAdButton.setOnClickListener { onInterFullAds("GratitudeQuiz") }
        binding.bottomBar.loveQuizButton.setOnClickListener { onInterFullAds("LoveQuiz") }
        binding.bottomBar.soulmateButton.setOnClickListener { onInterFullAds("Soulmate") }
        binding.bottomBar.secretButton.setOnClickListener { onInterFullAds("Secret") }
        binding.bottomBar.gratitudeAltButton.setOnClickListener { onInterFullAds("GratitudeQuiz") }
        binding.bottomBar.loveQuizAdButton.setOnClickListener { onInterFullAds("LoveQuiz") }
        binding.bottomBar.soulmateAdButton.setOnClickListener { onInterFullAds("Soulmate") }
        binding.bottomBar.secretAdButton.setOnClickListener { onInterFullAds("Secret") }
        // An always-enabled callback means system back never closes the screen on its own; only
        // the exit dialog's exit button calls finish.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showExitDialog()
            }
        })
        // Routed through the dispatcher so the callback above runs and the exit dialog appears
        // here too.
        binding.header.backButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.rateButton.setOnClickListener {
            val enjoyBottomSheetDialogFragment = EnjoyBottomSheet(
                this, "Personality Details"
            )
            enjoyBottomSheetDialogFragment.show(
                this.supportFragmentManager,
                "waitEnjoyBottomSheetDialog"
            )
        }
        // A missing language preference defaults to "en", so the speak button shows on a fresh
        // install.
        if (PrefsHelper.getInstance(this).getString(
                "SELECTED_LANG_CODE",
                "en"
            ) == "en"
        ) {
            binding.header.speakButton.visibility = View.VISIBLE
        } else {
            binding.header.speakButton.visibility = View.GONE
        }
        binding.header.speakButton.setOnClickListener {
            // Disabled at the start of each tap, then re-enabled in both branches right away;
            // onDone later disables it again for two seconds.
            binding.header.speakButton.isEnabled = false
            // Must match the path built in onDone, which hands this file to the dialog once
            // synthesis finishes.
            val ttsPath = "/data/data/$packageName/$ttsFileName"
            // Until the first section has loaded the text is null, which counts as not ready.
            if (ttsStatus == TextToSpeech.SUCCESS && ttsText != null) {
                loadingDialog?.show()
                val params: HashMap<String, String> = HashMap()
                // The listener callbacks receive this id but do not check it, so any utterance on
                // this engine drives the same dialog logic.
                params["utteranceId"] = "speakTts"
                val text = ttsText!!
                binding.header.speakButton.isEnabled = true
                // Writing runs asynchronously; the result arrives through the
                // UtteranceProgressListener set in setTts, which closes the loading dialog and
                // opens the playback dialog.
                tts!!.synthesizeToFile(
                    text,
                    params,
                    ttsPath
                )

            } else {
                binding.header.speakButton.isEnabled = true
                Toast.makeText(
                    this, "TextToSpeech Engine is not initialized",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        binding.actionButton.setOnClickListener {
            // Example: the first tap moves to RelationshipTrait, the second to WillTell and
            // renames the button, and a third tap (currentTrait is now "WillTell") falls to else
            // and leaves for deck selection.
            when (currentTrait) {
                "PersonalityTrait" -> {
                    currentTrait = "RelationshipTrait"
                    // Scrolls back to the top before new content loads, so each step starts at its
                    // heading.
                    binding.traitScrollView.smoothScrollTo(0, 0)
                    showTrait(currentTrait)
                }

                "RelationshipTrait" -> {
                    currentTrait = "WillTell"
                    binding.traitScrollView.smoothScrollTo(0, 0)
                    showTrait(currentTrait)
                    // Relabelled only on entering WillTell; the earlier steps keep the layout's
                    // label.
                    binding.actionButton.text = getString(R.string.select_deck)
                }

                else -> {
                    // The shared counter goes up on every tap at this step, whether or not an ad
                    // is then shown.
                    MyApplication.getInstance().incrementCounter()
                    try {
                        // The ad shows only when it exists, has loaded and isDialogLimitReached is
                        // true; any false part takes the direct path.
                        when (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!
                            .isLoaded && MyApplication.getInstance().isDialogLimitReached
                        ) {
                            true -> {
                                // The listener is replaced on each show. Navigation happens in
                                // adIntClose; adIntFailedToLoad only logs and clears the shared
                                // reference.
                                MyApplication.getInstance().homeInterstitialAd!!.listener =
                                    object : InterstitialAdListener {
                                        override fun adIntClose() {
                                            MyApplication.getInstance().logEventWithBundle(
                                                "home_AdClose",
                                                Bundle()
                                            )
                                            // Cleared before navigating so later checks take the
                                            // direct path until loadHomeInterstitialAd supplies a
                                            // new ad.
                                            MyApplication.getInstance().homeInterstitialAd = null
                                            startActivity(
                                                Intent(
                                                    this@PersonalityDetailActivity,
                                                    SelectDeckActivity::class.java
                                                ).putExtra(
                                                    "totalDeck",
                                                    AppPrefs.getInstance(this@PersonalityDetailActivity)!!
                                                        .getInt("total_deskss", 0)
                                                )
                                            )
                                            // Finishing here means back from deck selection does
                                            // not return to this walkthrough.
                                            finish()
                                            MyApplication.getInstance().loadHomeInterstitialAd()
                                        }

                                        override fun adIntFailedToLoad() {
                                            MyApplication.getInstance().logEventWithBundle(
                                                "home_AdFail",
                                                Bundle()
                                            )
                                            MyApplication.getInstance().homeInterstitialAd = null
                                        }

                                        override fun adIntLoaded() {
                                            MyApplication.getInstance().logEventWithBundle(
                                                "home_AdLoad",
                                                Bundle()
                                            )
                                        }

                                        override fun adIntOpen() {
                                            MyApplication.getInstance().logEventWithBundle(
                                                "home_AdShow",
                                                Bundle()
                                            )
                                        }
                                    }
                                MyApplication.getInstance().homeInterstitialAd!!.show(this)
                            }

                            false -> {
                                startActivity(
                                    Intent(
                                        this,
                                        SelectDeckActivity::class.java
                                    ).putExtra(
                                        "totalDeck",
                                        AppPrefs.getInstance(this)!!.getInt("total_deskss", 0)
                                    )
                                )
                                finish()
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception on the ad path ends with the same deck selection start and
                        // finish as the direct path, with "total_deskss" defaulting to 0.
                        startActivity(
                            Intent(this, SelectDeckActivity::class.java).putExtra(
                                "totalDeck",
                                AppPrefs.getInstance(this)!!.getInt("total_deskss", 0)
                            )
                        )
                        finish()
                    }
                }
            }

        }
    }

    /**
     * Adds a banner only if at least one of the two banner ids is non-empty. When the ad view
     * cannot be built, the container is hidden; when both ids are empty, the container is left
     * untouched. Exceptions are printed and otherwise ignored.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals("", true) ||
                !MyApplication.getInstance().adxBannerAdId.equals("", true)
            ) {
                val bannerAdx = BannerAd(this)
                val bannerView = bannerAdx.createView()
                if (bannerView != null) {
                    // Clears any earlier banner so only one view stays in the container.
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(bannerView)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Records the status for the speak button and attaches the progress listener whatever the
     * status is.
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
        // Releases the engine; the engine is not used again after onDestroy.
        tts?.shutdown()
        super.onDestroy()
    }

    /**
     * Stores the engine and attaches the progress listener. The callbacks may arrive off the main
     * thread, so the parts that touch views post to it with runOnUiThread.
     */
    fun setTts(tts: TextToSpeech?) {
        this.tts = tts
        if (tts != null) {
            try {
                tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onDone(utteranceId: String) {
                        runOnUiThread {
                            speechFinished = true
                            loadingDialog?.dismiss()
                            // Rebuilds the path used by the speak button so the dialog gets the
                            // file just written.
                            val filePath = "/data/data/$packageName/$ttsFileName"
                            val fileUri = Uri.fromFile(File(filePath))
                            val infoDialogFragment =
                                InfoDialogFragment.newInstance(
                                    fileUri.toString(),
                                    getString(R.string.tts_dialog_title)
                                )
                            // Added allowing state loss: when synthesis ends after the user left,
                            // the dialog opens on return instead of crashing.
                            supportFragmentManager.beginTransaction().add(infoDialogFragment, InfoDialogFragment.TAG).commitAllowingStateLoss()
                            // Held disabled for two seconds after the dialog opens so a quick
                            // second tap does not start another synthesis.
                            binding.header.speakButton.isEnabled = false
                            binding.header.speakButton.postDelayed({
                                binding.header.speakButton.isEnabled = true
                                // Enable the button after 2 seconds
                            }, 2000)
                        }

                    }

                    // Only the loading dialog is closed; the speak button was already re-enabled
                    // in its click handler.
                    override fun onError(utteranceId: String) {
                        runOnUiThread { loadingDialog?.dismiss() }
                    }

                    override fun onStart(utteranceId: String) {
                        speechFinished = false
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    private fun init() {
        // Created before anything can show it, since the speak button and listener reach it
        // through safe calls.
        loadingDialog = LoadingDialog(this)
        binding.header.extraView.visibility = View.GONE
        binding.header.backButton.visibility = View.VISIBLE
        // The caller must pass "obj": a missing extra throws at the !! and invalid JSON throws
        // JSONException, both during onCreate.
        val jsonObjectStr = intent.getStringExtra("obj")
        personalityData = JSONObject(jsonObjectStr!!)
        showTrait("PersonalityTrait") // Show the first trait
    }

    /**
     * Opens the screen named by b: "Soulmate" goes to the soul companion info, "Secret" goes to
     * the secret crush info, and any other label goes to the quiz info with the label passed as
     * "r_array". Each branch uses the same ad gate as the action button, but none finishes this
     * activity.
     */
    private fun onInterFullAds(b: String) {
        MyApplication.getInstance().incrementCounter()
        // The shared counter goes up on every bottom bar tap, before the branch is chosen.
        if (b == "Soulmate") {
            try {
                when (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!
                    .isLoaded && MyApplication.getInstance().isDialogLimitReached
                ) {
                    true -> {
                        MyApplication.getInstance().homeInterstitialAd!!.listener =
                            object : InterstitialAdListener {
                                override fun adIntClose() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdClose",
                                        Bundle()
                                    )
                                    MyApplication.getInstance().homeInterstitialAd = null
                                    startActivity(
                                        Intent(
                                            this@PersonalityDetailActivity,
                                            SoulCompInfoActivity::class.java
                                        )
                                    )
                                    // A new ad is requested only after the user closes the current
                                    // one.
                                    MyApplication.getInstance().loadHomeInterstitialAd()
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdFail",
                                        Bundle()
                                    )
                                    MyApplication.getInstance().homeInterstitialAd = null
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdLoad",
                                        Bundle()
                                    )
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdShow",
                                        Bundle()
                                    )
                                }
                            }
                        MyApplication.getInstance().homeInterstitialAd!!.show(this)
                    }

                    false -> {
                        startActivity(
                            Intent(
                                this,
                                SoulCompInfoActivity::class.java
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                startActivity(Intent(this, SoulCompInfoActivity::class.java))
            }
        } else if (b == "Secret") {
            try {
                when (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!
                    .isLoaded && MyApplication.getInstance().isDialogLimitReached
                ) {
                    true -> {
                        MyApplication.getInstance().homeInterstitialAd!!.listener =
                            object : InterstitialAdListener {
                                override fun adIntClose() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdClose",
                                        Bundle()
                                    )
                                    MyApplication.getInstance().homeInterstitialAd = null
                                    startActivity(
                                        Intent(
                                            this@PersonalityDetailActivity,
                                            SecretCrushInfoActivity::class.java
                                        ).putExtra(
                                            "totalDeck",
                                            AppPrefs.getInstance(this@PersonalityDetailActivity)!!
                                                .getInt("total_deskss", 3)
                                        )
                                    )
                                    MyApplication.getInstance().loadHomeInterstitialAd()
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdFail",
                                        Bundle()
                                    )
                                    MyApplication.getInstance().homeInterstitialAd = null
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdLoad",
                                        Bundle()
                                    )
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdShow",
                                        Bundle()
                                    )
                                }
                            }
                        MyApplication.getInstance().homeInterstitialAd!!.show(this)
                    }

                    false -> {
                        startActivity(
                            Intent(
                                this,
                                SecretCrushInfoActivity::class.java
                            ).putExtra(
                                "totalDeck",
                                AppPrefs.getInstance(this)!!.getInt("total_deskss", 3)
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                startActivity(
                    Intent(
                        this,
                        SecretCrushInfoActivity::class.java
                    ).putExtra(
                        "totalDeck",
                        AppPrefs.getInstance(this)!!.getInt("total_deskss", 3)
                    )
                )
            }
        } else {
            try {
                when (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!
                    .isLoaded && MyApplication.getInstance().isDialogLimitReached
                ) {
                    true -> {
                        MyApplication.getInstance().homeInterstitialAd!!.listener =
                            object : InterstitialAdListener {
                                override fun adIntClose() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdClose",
                                        Bundle()
                                    )
                                    MyApplication.getInstance().homeInterstitialAd = null
                                    startActivity(
                                        Intent(
                                            this@PersonalityDetailActivity,
                                            QuizInfoActivity::class.java
                                        )
                                            .putExtra("r_array", b)
                                    )
                                    MyApplication.getInstance().loadHomeInterstitialAd()
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdFail",
                                        Bundle()
                                    )
                                    MyApplication.getInstance().homeInterstitialAd = null
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdLoad",
                                        Bundle()
                                    )
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdShow",
                                        Bundle()
                                    )
                                }
                            }
                        MyApplication.getInstance().homeInterstitialAd!!.show(this)
                    }

                    false -> {
                        startActivity(
                            Intent(
                                this,
                                QuizInfoActivity::class.java
                            ).putExtra("r_array", b)
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception on the ad path still opens the quiz screen with the same label.
                startActivity(
                    Intent(
                        this,
                        QuizInfoActivity::class.java
                    ).putExtra("r_array", b)
                )
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun showTrait(trait: String) {
        try {
            val prefs: AppPrefs? = AppPrefs.getInstance(this)
            // A missing AppPrefs gives null, and null.equals("Male") is false, so the female
            // titles are used; a missing key defaults to "Male".
            val lookingFor = prefs?.getString("key_looking_for", "Male")
            val isMale = lookingFor.equals("Male")

            // Only "RelationshipTrait" and "WillTell" are matched; every other value, including
            // "PersonalityTrait", gets the personality title.
            when (trait) {
                "RelationshipTrait" -> {
                    binding.header.traitTitleText.text = getString(R.string.relationship_trait_title)
                    binding.bottomBar.container.visibility = View.GONE
                }

                "WillTell" -> {

                    binding.header.traitTitleText.text =
                        getString(if (isMale) R.string.will_tell_title_male else R.string.will_tell_title_female)
                    binding.bottomBar.container.visibility = View.VISIBLE
                }

                else -> {
                    binding.header.traitTitleText.text =
                        getString(if (isMale) R.string.personality_trait_title_male else R.string.personality_trait_title_female)
                    binding.bottomBar.container.visibility = View.GONE
                }
            }
            // getJSONObject throws when the key is absent, which the catch below swallows after
            // the title has already changed.
            val traitObject = personalityData!!.getJSONObject(trait)
            if (traitObject.has("traits")) {
                val traits = traitObject.getString("traits")
                // Split on bare commas with no trimming, so "Kind, Loyal" makes the labels "Kind"
                // and " Loyal" with a leading space.
                val categories =
                    traits.split(",")
                // Cleared first so labels from the previous step do not pile up with the new ones.
                if (binding.traitsContainer.childCount > 0) {
                    binding.traitsContainer.removeAllViews()
                }
                // Add a label for each trait
                for (category in categories) {
                    val button = TextView(this)
                    button.text = category
                    button.textSize = 18f
                    button.setTextColor(Color.WHITE)
                    button.setBackgroundResource(R.drawable.bg_title1)
                    button.setTypeface(
                        ResourcesCompat.getFont(
                            button.context,
                            R.font.radio_canada_medium
                        )
                    )
                    // Padding and the margins below are in pixels, not density-independent units.
                    button.setPadding(25, 12, 25, 12)

                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Add margins to the button
                    val margin = 13
                    layoutParams.setMargins(margin, margin, margin, margin)
                    button.layoutParams = layoutParams
                    binding.traitsContainer.addView(button)
                }
            } else {
                // Applies only when the step has no "traits" key.
                binding.traitsContainer.visibility = View.GONE
            }

            // Load the image using Glide
            Glide.with(this).load(traitObject.getString("img_url"))
                .into(binding.traitImage)

            // Populate the details
            Handler(mainLooper).postDelayed({ populateDetails(traitObject) }, 200)
        } catch (e: Exception) {
        }

    }

    /**
     * Renders title, subtitle and detail as HTML, then keeps their plain text for speech. It runs
     * from a delayed post, outside showTrait's try, so a missing key throws here on the main
     * thread.
     */
    private fun populateDetails(traitObject: JSONObject) {
        binding.titleText.text =
            HtmlCompat.fromHtml(traitObject.getString("title"), HtmlCompat.FROM_HTML_MODE_LEGACY)
        binding.subtitleText.text =
            HtmlCompat.fromHtml(traitObject.getString("subtitle"), HtmlCompat.FROM_HTML_MODE_LEGACY)
        binding.detailText.text =
            HtmlCompat.fromHtml(traitObject.getString("detail"), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Built from the rendered fields, so the HTML tags are already gone. trimIndent drops the
        // shared indentation, so a title "Calm" and subtitle "Steady" give "Calm\nSteady\n"
        // followed by the detail.
        val formattedText = """
                                ${binding.titleText.text}
                                ${binding.subtitleText.text}
                                ${binding.detailText.text}
                                """.trimIndent()
        // The speak button reads this, so it always speaks the step that finished loading most
        // recently.
        ttsText = formattedText
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Cancel just dismisses it;
     * exit logs the back event and finishes the activity.
     */
    private fun showExitDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.exit_alert)
        if (dialog.window != null) {
            // A transparent window background lets the exit_alert layout's own background shape
            // show without the default frame.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val exit = dialog.findViewById<Button>(R.id.exit)
        val cancel = dialog.findViewById<Button>(R.id.cancel)
        cancel.setOnClickListener { dialog.dismiss() }
        exit.setOnClickListener {
            dialog.dismiss()
            PrefsHelper.getInstance(this).logEvent("All_Back", "back_all")
            finish()
        }
        dialog.show()
    }
}
