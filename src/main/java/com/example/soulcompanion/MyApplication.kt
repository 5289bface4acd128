package com.example.soulcompanion

import ads.InterstitialAd
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.work.Configuration
import androidx.work.WorkManager
import ads.PrefsHelper
import com.example.soulcompanion.activity.AboutUsModel
import com.example.soulcompanion.activity.BrowserActivity
import com.example.soulcompanion.activity.HomeActivity
import com.example.soulcompanion.ask_question.AskAnswer
import com.example.soulcompanion.crush_attract.CrushRepo
import com.example.soulcompanion.discover.model.ZodiacSignDisItem
import com.example.soulcompanion.gratitude_love_quiz.LoveQuizResult
import com.example.soulcompanion.model.ApplicationModel
import com.example.soulcompanion.model.FAQModel
import com.example.soulcompanion.model.GratitudeQuizModel
import com.example.soulcompanion.model.GratitudeResultModel
import com.example.soulcompanion.model.QuestionsModel
import com.example.soulcompanion.model.ReadingsModel
import com.example.soulcompanion.zodiac.ZodiacResultItem
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.JsonParser
import databinding.RatingDialogBinding
import utils.AppPrefs
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app object: the shared data lists loaded from the decrypted data file, the ad slots over the
 * ad SDK stand-in, analytics, remote config, the content-server URLs and the tracked screens.
 */
class MyApplication : Application() {

    // ---------------- data lists (the arrays of model/ApplicationModel.kt) ----------------
    var aboutList: ArrayList<AboutUsModel> = ArrayList()
    var faqList: ArrayList<FAQModel> = ArrayList()
    var readingsList: ArrayList<ReadingsModel> = ArrayList()
    var secretCrushZodiacList: ArrayList<ReadingsModel> = ArrayList()
    private var questionsList: ArrayList<QuestionsModel> = ArrayList()
    var gratitudeQuizList: ArrayList<GratitudeQuizModel> = ArrayList()
    var loveQuizList: ArrayList<GratitudeQuizModel> = ArrayList()
    var gratitudeResultList: ArrayList<GratitudeResultModel> = ArrayList()
    var crashingSignList: ArrayList<CrushRepo> = ArrayList()
    private var attractList: ArrayList<CrushRepo> = ArrayList()
    var askQuestionList: ArrayList<AskAnswer> = ArrayList()
    var loveQuizResultList: ArrayList<LoveQuizResult> = ArrayList()
    private var soulCompanionQuestions: ArrayList<QuestionsModel> = ArrayList()
    var zodiacSignList: ArrayList<ZodiacSignDisItem> = ArrayList()
    private var zodiacResultList: ArrayList<ZodiacResultItem> = ArrayList()

    fun getQuestionsList(): ArrayList<QuestionsModel> = questionsList

    fun getAttractList(): ArrayList<CrushRepo> = attractList

    fun getSoulCompanionQuestions(): ArrayList<QuestionsModel> = soulCompanionQuestions

    fun getZodiacResultList(): ArrayList<ZodiacResultItem> = zodiacResultList

    /** Set when decrypting or writing the data file failed (HomeActivity's flag). */
    var isDataLoaded: Boolean = false

    /** One in-app update check per process. */
    var updateCheckStarted: Boolean = false

    // ---------------- ad ids, slots and counters (over the ad SDK stand-in) ----------------
    var bannerAdId: String = ""
    var adxBannerAdId: String = ""
    var secondaryBannerAdId: String = ""
    var nativeAdUnitId: String = ""
    var discoverNativeAdId: String = ""
    var quizNativeAdId: String = ""
    var MER_ADS_ID: String = ""
    var PUB_ADS_ID: String = ""
    var placeholderAdIdY: String = ""

    @get:JvmName("homeInterstitialAdProperty")
    @set:JvmName("homeInterstitialAdProperty")
    var homeInterstitialAd: InterstitialAd? = null

    var splashInterstitialAd: InterstitialAd? = null

    fun getHomeInterstitialAd(): InterstitialAd? = homeInterstitialAd

    fun setHomeInterstitialAd(ad: InterstitialAd?) {
        homeInterstitialAd = ad
    }

    private var clickCount = 0
    private var diceClickCount = 0

    /** An interstitial is shown on every third counted click. */
    private val clicksPerInterstitial = 3

    // ---------------- tracked screens ----------------
    private var homeActivity: Activity? = null
    var settingsActivity: Activity? = null
    var splashActivity: Activity? = null

    /** The live home screen, which decrypts a freshly downloaded data file. */
    var homeActivityAlt: HomeActivity? = null

    fun setHomeActivity(activity: Activity?) {
        homeActivity = activity
    }

    fun getHomeActivity(): Activity? = homeActivity

    override fun onCreate() {
        super.onCreate()
        instance = this
        // On a device androidx.startup has initialised WorkManager from the merged manifest by now.
        try {
            WorkManager.getInstance(this)
        } catch (e: IllegalStateException) {
            WorkManager.initialize(this, Configuration.Builder().build())
        }
    }

    // ---------------- analytics (stand-in: events are only logged) ----------------
    fun logEventWithBundle(name: String, bundle: Bundle) {
        Log.d("Analytics", "$name $bundle")
    }

    fun loadHomeInterstitialAd() {
        homeInterstitialAd = InterstitialAd(this).also { it.load() }
    }

    fun loadSplashInterstitialAd() {
        splashInterstitialAd = InterstitialAd(this).also { it.load() }
    }

    /** Native ads are requested by each screen's NativeAdManager; the stand-in has none to preload. */
    fun loadHomeNativeAd() {
    }

    fun loadSecondaryHomeNativeAd() {
    }

    fun loadExitNativeAd() {
    }

    fun incrementCounter() {
        clickCount++
    }

    fun getClickCount(): Int = clickCount

    fun updateDiceClickCount() {
        diceClickCount++
    }

    @get:JvmName("dialogLimitReachedProperty")
    val isDialogLimitReached: Boolean
        get() = clickCount % clicksPerInterstitial == 0

    fun isDialogLimitReached(): Boolean = isDialogLimitReached

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    // ---------------- content server ----------------
    fun contentServerUrl(): String {
        val defaultUrl = getString(R.string.content_server_url)
        return AppPrefs.getInstance(this)?.getString("content_server_url", defaultUrl) ?: defaultUrl
    }

    /** The English data file on the primary server. */
    fun getPrimaryServerUrl(): String = contentServerUrl() + "primary/en.json"

    /** The English data file on the backup server. */
    fun getSecondaryServerUrl(): String = contentServerUrl() + "backup/en.json"

    fun getMoreAppsLink(): String = contentServerUrl() + "moreapps.json"

    /**
     * Stand-in for Firebase Remote Config: fetches `<server>config.json` (one flat JSON object)
     * and stores its values in AppPrefs and PrefsHelper, where the screens read them. Without it
     * the screens keep their own defaults. [onComplete] runs on the calling thread either way.
     */
    fun initRemoteConfig(onComplete: () -> Unit) {
        try {
            val connection = URL(contentServerUrl() + "config.json").openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            val appPrefs = AppPrefs.getInstance(this)
            val adPrefs = PrefsHelper.getInstance(this)
            for ((key, value) in JsonParser.parseString(text).asJsonObject.entrySet()) {
                if (!value.isJsonPrimitive) continue
                val primitive = value.asJsonPrimitive
                when {
                    primitive.isBoolean -> appPrefs?.putBoolean(key, primitive.asBoolean)
                    primitive.isNumber -> {
                        appPrefs?.putInt(key, primitive.asInt)
                        adPrefs.putInt(key, primitive.asInt)
                    }
                    else -> {
                        appPrefs?.putString(key, primitive.asString)
                        adPrefs.putString(key, primitive.asString)
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("RemoteConfig", "config not fetched: " + e.message)
        }
        onComplete()
    }

    // ---------------- data file ----------------
    fun getFilesDirPath(context: Context): String = context.filesDir.path

    /** The decrypted data file's text, or "" when there is none. */
    fun readCachedData(context: Context): String {
        val file = File(getFilesDirPath(context), decryptedDataFileName)
        return if (file.exists()) file.readText() else ""
    }

    /**
     * Reads the decrypted data file into new lists (screens may clear the lists they took before)
     * and returns its text, decrypting the data file first where only the encrypted one is there
     * (a first launch reaches About us before Home). A missing or unreadable file leaves every list
     * empty.
     */
    fun loadDataFromFile(context: Context): String {
        decryptDataFile(context)
        val text = readCachedData(context)
        val model = try {
            gson.fromJson(text, ApplicationModel::class.java) ?: ApplicationModel()
        } catch (e: Exception) {
            Log.e("MyApplication", "data file not readable: " + e.message)
            ApplicationModel()
        }
        aboutList = ArrayList(model.aboutArrayList)
        faqList = ArrayList(model.faqsArrayList)
        readingsList = ArrayList(model.readingsArrayList)
        secretCrushZodiacList = ArrayList(model.secretCrushZodiacData)
        questionsList = ArrayList(model.questionsArrayList)
        gratitudeQuizList = ArrayList(model.gratitudeQuizArrayList)
        gratitudeResultList = ArrayList(model.gratitudeResultArrayList)
        crashingSignList = ArrayList(model.crashingSignArrayList)
        attractList = ArrayList(model.attractInfoArrayList)
        askQuestionList = ArrayList(model.askQuestionInfoArrayList)
        loveQuizResultList = ArrayList(model.loveQuizResultArrayList)
        soulCompanionQuestions = ArrayList(model.soulCompiQuestionsArrayList)
        loveQuizList = ArrayList(model.loveQuizArrayList)
        zodiacSignList = ArrayList(model.zodiacSignArrayList)
        zodiacResultList = ArrayList(model.zodiacResultItem)
        return text
    }

    /**
     * HomeActivity's decoder on the encrypted data file; as Home does, the decrypted file is
     * written only when the last value decrypted (isDataLoaded false).
     */
    private fun decryptDataFile(context: Context) {
        val decrypted = File(getFilesDirPath(context), decryptedDataFileName)
        val encrypted = File(getFilesDirPath(context), encryptedDataFileName)
        if (decrypted.exists() || !encrypted.exists()) return
        try {
            val json = JsonParser.parseString(encrypted.readText()).asJsonObject
            HomeActivity.decryptJsonObject(context, json)
            if (!isDataLoaded) decrypted.writeText(Gson().toJson(json))
        } catch (e: Exception) {
            Log.e("MyApplication", "data file not decrypted: " + e.message)
        }
    }

    /**
     * After the data file was downloaded (or the download failed): loads the decrypted file there
     * is, and lets a live home screen decrypt the downloaded one (HomeActivity holds the decoder).
     */
    fun loadOfflineData() {
        if (File(filesDir, decryptedDataFileName).exists()) {
            loadDataFromFile(this)
        }
        homeActivityAlt?.loadJsonInBackground()
    }

    // ---------------- dialogs and screens ----------------
    fun createLoadingDialog(context: Context): FullScreenDialog = FullScreenDialog(context)

    /** The full-screen progress dialog shown while a screen loads its data. */
    fun createRatingDialog(context: Context): FullScreenDialog = FullScreenDialog(context)

    /** Disables a view for a second so a double tap does not act twice. */
    fun disableViewBriefly(view: View) {
        view.isEnabled = false
        view.postDelayed({ view.isEnabled = true }, 1000)
    }

    /** Opens a web page in the in-app browser (BrowserActivity reads the url_type extra). */
    fun openBrowser(activity: Activity, url: String) {
        val intent = Intent(activity, BrowserActivity::class.java)
        intent.putExtra("url_type", url)
        activity.startActivity(intent)
    }

    /** Writes a mail to the support address (remote setting support_mail_id). */
    fun sendFeedbackEmail(activity: Activity, subject: String) {
        val defaultMail = getString(R.string.support_mail_id)
        val mail = AppPrefs.getInstance(activity)?.getString("support_mail_id", defaultMail) ?: defaultMail
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$mail"))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, getString(R.string.fapp_no_mail_app), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks for a star rating and optional feedback. Submitting stores them (Firestore "Rating")
     * behind a progress dialog, the current dialog, which RatingSubmitCallback closes.
     */
    fun showRatingDialog(context: Context, screen: String) {
        val dialog = Dialog(context)
        val binding = RatingDialogBinding.inflate(LayoutInflater.from(context))
        dialog.setContentView(binding.root)
        logEventWithBundle("rating_dialog_show", Bundle().apply { putString("screen", screen) })
        binding.ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            val shown = if (rating > 0) View.VISIBLE else View.GONE
            binding.ratingIcon.visibility = shown
            binding.ratingMessage.visibility = shown
            binding.feedbackText.visibility = shown
            binding.feedbackLayout.visibility = shown
            binding.submitButton.visibility = shown
            binding.ratingMessage.text = context.getString(R.string.fapp_rating_message, rating.toInt())
        }
        binding.submitButton.setOnClickListener {
            val progress = createLoadingDialog(context)
            currentDialog = progress
            progress.show()
            val date = SimpleDateFormat("yyyy:MM:dd_HH:mm:ss", Locale.US).format(Date())
            val rating = HashMap<String, String>()
            rating["Rating"] = binding.ratingBar.rating.toInt().toString()
            rating["Feedback"] = binding.feedbackInput.text.toString()
            rating["Screen"] = screen
            rating["Date"] = date
            FirebaseFirestore.getInstance().collection("Rating").document("${date}_")
                .set(rating)
                .addOnSuccessListener(RatingSubmitCallback(dialog, binding, context)::invoke)
        }
        dialog.show()
    }

    /** A full-screen, non-cancelable dialog with a spinner. */
    open class ProgressDialogHelper(context: Context) : Dialog(context) {
        init {
            setCancelable(false)
            val layout = FrameLayout(context)
            layout.addView(
                ProgressBar(context),
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
                )
            )
            setContentView(layout)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    class FullScreenDialog(context: Context) : ProgressDialogHelper(context)

    /** Called once an ad has finished (or none was shown). */
    interface OnAdCompleteListener {
        fun onAdComplete()
    }

    companion object {
        /** The app object, set in onCreate. */
        private lateinit var instance: MyApplication

        const val encryptedDataFileName = "app_data_encrypted.json"
        const val decryptedDataFileName = "app_data.json"

        /** The last decryption error and the last value given to the decoder (HomeActivity). */
        var errorMessage: String = ""
        var lastEncryptedValue: String = ""

        private var currentDialog: Dialog? = null

        fun getInstance(): MyApplication = instance

        /** The dialog the rating submission shows, closed by RatingSubmitCallback. */
        fun getCurrentDialog(): Dialog? = currentDialog
    }
}
