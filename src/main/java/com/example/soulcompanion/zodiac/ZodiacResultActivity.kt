/*
 * Shows a zodiac compatibility result for the user and a partner, taken from a list loaded through
 * MyApplication, and offers it as speech and as links to other features. onCreate sets up the
 * banner ad, then init picks a match. With a stored user birth date, signs come from the date
 * ranges in each entry's dobVsDob; otherwise the stored names are looked up as "A vs B" in either
 * order. The chosen texts are applied in a block posted to the main looper, which runs after
 * onCreate has filled the sign-to-image map that updateZodiacImages reads. The speech engine is
 * made in onResume, and the listener attached in onInit opens a dialog for the synthesized file,
 * while feature taps go through onInterFullAds, which may show an interstitial first.
 */
package com.example.soulcompanion.zodiac

import res.DrawableIds
import com.example.soulcompanion.R
import ads.BannerAd
import ads.InterstitialAdListener
import ads.NativeAdManager
import ads.PrefsHelper
import base.BaseActivity
import androidx.activity.OnBackPressedCallback
import com.bumptech.glide.Glide
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.gratitude_love_quiz.QuizInfoActivity
import com.example.soulcompanion.secretcrush.SecretCrushInfoActivity
import com.example.soulcompanion.soulcompanion.SoulCompInfoActivity
import dialogs.InfoDialogFragment
import databinding.ZodiacResultBinding
import utils.AppInitializer
import utils.AppLogger
import utils.AppPrefs
import utils.LoadingDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.view.View
import android.widget.Toast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Implements OnInitListener so that the engine created in onResume reports its status back to
 * onInit on this same object.
 */
class ZodiacResultActivity : BaseActivity(), TextToSpeech.OnInitListener {

    private var adSDKPrefs: PrefsHelper? = null
    /**
     * Name of the synthesized speech file. The speak click writes to this name and onDone rebuilds
     * the same path under /data/data/<package>, so both places must agree.
     */
    private val FILENAME = "speak_tts.wav"

    /**
     * Text to be spoken. It is set only by the posted result block of a successful match.
     */
    private var textToSpeechs: String? = null
    private var mTts: TextToSpeech? = null
    /**
     * Status last passed to onInit. The speak button synthesizes only while this equals
     * TextToSpeech.SUCCESS.
     */
    private var mStatus = 0
    /**
     * Entries of the form "A vs B" with texts, percentage and dobVsDob. init replaces this with
     * the application's list.
     */
    private var zodiacResultArray = ArrayList<ZodiacResultItem>()
    /**
     * English sign name to card image URL, filled by loadZodiacImages and read by
     * updateZodiacImages.
     */
    private var zodiacSignImageMap: MutableMap<String, String> = mutableMapOf()

    var nativeAdManagerListTile: NativeAdManager? = null
    /**
     * Set false when an utterance starts and true when it is done.
     */
    private var mProcessed = false

    private var customProgressBar: LoadingDialog? = null

    /**
     * Assigned in onCreate before any step that touches views.
     */
    lateinit var binding: ZodiacResultBinding
    /**
     * enableEdgeToEdge runs before super.onCreate. The binding must exist before
     * bannerAdsLoadProcess and init, because both write into its views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = ZodiacResultBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
        loadZodiacImages()
        addListener()
    }

    private fun addListener() {
        // Logs the back event and then finishes the screen. The toolbar back button routes here
        // too, so both paths log the event.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                PrefsHelper.getInstance(this@ZodiacResultActivity)
                    .logEvent("All_Back", "back_all")
                finish()
            }
        })
        binding.toolbar.backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        binding.toolbar.speakButton.setOnClickListener {
            // The button is disabled at the tap and re-enabled just before synthesis starts.
            // onDone then blocks it again for 2 seconds, and onError re-enables it.
            binding.toolbar.speakButton.isEnabled = false
            if (mStatus == TextToSpeech.SUCCESS) {
                customProgressBar?.show()
                // Temporarily save speech as a file
                val params = HashMap<String, String>()
                // This utterance id is the value the progress listener callbacks receive.
                params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "speakTts"
                // The path lies in the app's own data directory. onDone builds the same string, so
                // the dialog opens the file written here.
                val extsdcard1 = "/data/data/$packageName/$FILENAME"
                binding.toolbar.speakButton.isEnabled = true
                // Uses the HashMap-parameter overload of synthesizeToFile. textToSpeechs is
                // non-null here because the button is made visible only on a match, and the posted
                // block for that match sets the text.
                mTts!!.synthesizeToFile(textToSpeechs!!, params, extsdcard1)
            } else {
                Toast.makeText(
                    this@ZodiacResultActivity,
                    "TextToSpeech Engine is not initialized",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Each card and its button pass the same type string. "GratitudeQuiz" and "LoveQuiz" reach
        // the quiz branch of onInterFullAds and are forwarded as its r_array extra.
        binding.otherFeatures.gratitudeQuizCard.setOnClickListener { onInterFullAds("GratitudeQuiz") }
        binding.otherFeatures.loveQuizCard.setOnClickListener { onInterFullAds("LoveQuiz") }
        binding.otherFeatures.soulmateCard.setOnClickListener { onInterFullAds("Soulmate") }
        binding.otherFeatures.secretCrushCard.setOnClickListener { onInterFullAds("Secret") }

        binding.otherFeatures.gratitudeQuizButton.setOnClickListener { onInterFullAds("GratitudeQuiz") }
        binding.otherFeatures.loveQuizButton.setOnClickListener { onInterFullAds("LoveQuiz") }
        binding.otherFeatures.soulmateButton.setOnClickListener { onInterFullAds("Soulmate") }
        binding.otherFeatures.secretCrushButton.setOnClickListener { onInterFullAds("Secret") }
    }

    override fun onResume() {
        super.onResume()
        // The engine is made on the first resume and kept while the screen is away, so a
        // synthesis still running then ends normally; onDestroy shuts it down. onInit records
        // its status and attaches the progress listener.
        if (mTts == null) mTts = TextToSpeech(this, this)
    }

    // Implements TextToSpeech.OnInitListener.
    override fun onInit(status: Int) {
        // The status is stored first, so a speak tap after init sees the real engine result.
        mStatus = status
        // Reattaches the same engine through setTts so the progress listener is in place once the
        // engine is ready.
        if (mTts != null) setTts(mTts!!)
    }

    /**
     * Replaces the engine and attaches the progress listener. A null argument only clears the
     * field.
     */
    fun setTts(newTts: TextToSpeech?) {
        this.mTts = newTts
        if (mTts != null) {
            try {
                // The listener's callbacks come from a background thread. Any view or dialog work
                // inside them is therefore passed to runOnUiThread.
                mTts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onDone(utteranceId: String) {
                        runOnUiThread {
                            mProcessed = true
                            customProgressBar?.dismiss()
                            val newFragment = InfoDialogFragment.newInstance(
                                Uri.fromFile(File("/data/data/$packageName/$FILENAME")).toString(),
                                getString(R.string.speech_dialog_title)
                            )
                            // Added allowing state loss: when synthesis ends after the user left,
                            // the dialog opens on return instead of crashing.
                            supportFragmentManager.beginTransaction().add(newFragment, InfoDialogFragment.TAG).commitAllowingStateLoss()
                            binding.toolbar.speakButton.isEnabled = false
                            // Re-enables the button 2000 ms after the dialog opens, through a
                            // runnable posted on the button itself.
                            binding.toolbar.speakButton.postDelayed({ binding.toolbar.speakButton.isEnabled = true }, 2000)
                        }
                    }

                    override fun onError(utteranceId: String) {
                        runOnUiThread {
                            // On a failed synthesis the loading dialog is closed and the button
                            // becomes usable again, with no dialog shown.
                            customProgressBar?.dismiss()
                            binding.toolbar.speakButton.isEnabled = true
                        }
                    }

                    override fun onStart(utteranceId: String) {
                        // Runs off the UI thread and only resets the flag.
                        mProcessed = false
                    }
                })
            } catch (e: Exception) {
                // If the listener cannot be attached, the error is only printed, and no callback
                // will dismiss the loading dialog after a speak tap.
                e.printStackTrace()
            }
        }
    }


    private fun init() {
        try {
            // The dialog is created once and reused by every later show and dismiss.
            if (customProgressBar == null) {
                customProgressBar = LoadingDialog(this)
            }

            binding.toolbar.actionButton.visibility = View.GONE
            binding.toolbar.backButton.visibility = View.VISIBLE
            binding.otherFeatures.otherFeaturesLayout.visibility = View.VISIBLE
            binding.toolbar.titleText.text = getString(R.string.zodiac_result_title)

            // Every outcome of both lookups ends in safelyDismissProgress, so this dialog does not
            // outlive the result.
            if (!isFinishing) customProgressBar?.show()

            // The result list is taken after loadDataFromFile runs on the shared application
            // instance. An empty list leads both lookups to the no-result layout.
            MyApplication.getInstance().loadDataFromFile(this)
            zodiacResultArray = MyApplication.getInstance().getZodiacResultList()

            val dobYou = AppPrefs.getInstance(this)?.getString("key_dob_you", "")
            // A non-empty stored birth date selects the date-based match. Otherwise the stored
            // names are matched literally.
            if (dobYou.toString().length > 0) {
                getDataFromJsonDOB()
            } else {
                getDataFromJson()
            }
        } catch (e: Exception) {
            // An exception here only closes the progress dialog. The layouts stay as inflated.
            safelyDismissProgress()
        }
    }

    /**
     * Returns the stored soulmate birth date, or today's date when none is stored. Today is built
     * without zero padding, such as "5-3-<year>", which the "dd-MM-yyyy" parser still accepts.
     */
    private fun getSoulmateDOB(): Date {
        val todayCal = Calendar.getInstance()
        val currentDate =
            "${todayCal.get(Calendar.DAY_OF_MONTH)}-${todayCal.get(Calendar.MONTH) + 1}-${todayCal.get(Calendar.YEAR)}"
        val dateFormat = SimpleDateFormat("dd-MM-yyyy")
        var userDOD: Date? = null
        val age = AppPrefs.getInstance(this)?.getString("key_dob_soulmate", "")!!
        if (age.isEmpty())
            userDOD = dateFormat.parse(currentDate)
        else
            userDOD = dateFormat.parse(age)
        // parse throws ParseException on text it cannot read. The exception reaches the catch in
        // getDataFromJsonDOB.
        return userDOD!!
    }

    /**
     * Same as getSoulmateDOB but for key_dob_you, falling back to today when it is empty.
     */
    private fun getUserDOB(): Date {
        val todayCal = Calendar.getInstance()
        val currentDate =
            "${todayCal.get(Calendar.DAY_OF_MONTH)}-${todayCal.get(Calendar.MONTH) + 1}-${todayCal.get(Calendar.YEAR)}"
        val dateFormat = SimpleDateFormat("dd-MM-yyyy")
        var userDOD: Date? = null
        val age = AppPrefs.getInstance(this)?.getString("key_dob_you", "")!!
        if (age.isEmpty())
            userDOD = dateFormat.parse(currentDate)
        else {
            var zodiacSign = age.split("-")
            var day = zodiacSign.toString()
            val month = zodiacSign.toString()
            val year = zodiacSign.toString()
            userDOD = dateFormat.parse(age)
        }
        return userDOD!!
    }

    /**
     * Matches by name when no user birth date is stored. The matching runs on the calling main
     * thread, and only the view updates are posted.
     */
    private fun getDataFromJson() {
        val mainHandler = Handler(Looper.getMainLooper())
        if (zodiacResultArray.size > 0) {
            try {
                var percentage = ""
                var shortdesc = ""
                var longdesc = ""
                var isZodiacExist = false
                var firstZodiac = ""
                var secondZodiac = ""
                var firstZodiac2 = ""
                var secondZodiac2 = ""

                // AppPrefs is non-null asserted here. A null instance throws into the catch below,
                // which shows the no-result layout.
                val youName = AppPrefs.getInstance(this)!!.getString("key_name_you", "")
                val soulmateName = AppPrefs.getInstance(this)!!.getString("key_name_soulmate", "") // for check
                val youName2 = AppPrefs.getInstance(this)!!.getString("key_name_you2", "")
                val soulmateName2 = AppPrefs.getInstance(this)!!.getString("key_name_soulmate2", "") // show data

                // For example, you "Aries" and soulmate "Leo" give a lookup key of "Aries vs Leo"
                // and a reversed key of "Leo vs Aries". The "2" names form the matching pair that
                // is displayed.
                val placeName1Result = "$youName vs $soulmateName"
                val placeName2Result = "$youName2 vs $soulmateName2"
                val placeName1Result2Company = "$soulmateName vs $youName"
                val placeName2Result2Company = "$soulmateName2 vs $youName2"

                var i = 0
                // The first entry whose name equals the key exactly wins. Later entries with the
                // same name are ignored.
                while (i < zodiacResultArray.size) {
                    val zodiacItem = zodiacResultArray[i]
                    if (zodiacItem.zodiacName == placeName1Result) {
                        isZodiacExist = true
                        shortdesc = zodiacItem.shortdesc.toString()
                        longdesc = zodiacItem.longdesc.toString()
                        percentage = zodiacItem.percentage.toString()

                        // Names shown on screen
                        firstZodiac = placeName2Result.split(" vs ").let { it[0].trim() }
                        secondZodiac = placeName2Result.split(" vs ").let { it[1].trim() }

                        // Names used to look up the zodiac images
                        firstZodiac2 = placeName1Result.split(" vs ").let { it[0].trim() }
                        secondZodiac2 = placeName1Result.split(" vs ").let { it[1].trim() }

                        break
                    }
                    i++
                }
                // The reversed key is tried only when the direct key found nothing.
                if (!isZodiacExist) {
                    i = 0
                    while (i < zodiacResultArray.size) {
                        val zodiacItem = zodiacResultArray[i]
                        if (zodiacItem.zodiacName == placeName1Result2Company) {
                            isZodiacExist = true
                            shortdesc = zodiacItem.shortdesc.toString()
                            longdesc = zodiacItem.longdesc.toString()
                            percentage = zodiacItem.percentage.toString()

                            // In the reversed match the display names are swapped back so the
                            // user's display name comes first, and the images follow the names.
                            firstZodiac = placeName2Result2Company.split(" vs ").let { it[1].trim() }
                            secondZodiac = placeName2Result2Company.split(" vs ").let { it[0].trim() }

                            firstZodiac2 = placeName1Result2Company.split(" vs ").let { it[1].trim() }
                            secondZodiac2 = placeName1Result2Company.split(" vs ").let { it[0].trim() }
                            break
                        }
                        i++
                    }
                }

                // The captured values are applied in a posted block. Because init is called from
                // onCreate, this block runs after loadZodiacImages has filled the image map.
                mainHandler.post {
                    val finalIsZodiacExist: Boolean = isZodiacExist
                    val finalShortDesc = shortdesc
                    val finalLongDesc = longdesc
                    val fPercentage = percentage
                    safelyDismissProgress()
                    if (finalIsZodiacExist) {
                        binding.resultLayout.visibility = View.VISIBLE
                        binding.noResultLayout.visibility = View.GONE
                        // Speech is offered only when the selected language code is "en". Any
                        // other code hides the button.
                        if (PrefsHelper.getInstance(this@ZodiacResultActivity)
                                .getString("SELECTED_LANG_CODE", "en") == "en"
                        ) {
                            binding.toolbar.speakButton.visibility = View.VISIBLE
                        } else {
                            binding.toolbar.speakButton.visibility = View.GONE
                        }
                        binding.percentageText.text = fPercentage
                        // Flag 0 is the legacy HTML mode, so markup in the descriptions is
                        // rendered as styled text.
                        binding.shortDescText.text = androidx.core.text.HtmlCompat.fromHtml(finalShortDesc, 0)
                        binding.longDescText.text = androidx.core.text.HtmlCompat.fromHtml(finalLongDesc, 0)

                        binding.firstZodiacName.text = firstZodiac
                        binding.secondZodiacName.text = secondZodiac

                        // The raw short and long strings are joined with nothing between them.
                        // trimIndent only strips common indentation and blank first and last
                        // lines.
                        textToSpeechs = (finalShortDesc + finalLongDesc).trimIndent()

                        // Images use the lookup names rather than the displayed ones, converted to
                        // English keys by getZodiacSignFromName.
                        updateZodiacImages(firstZodiac2, secondZodiac2)
                    } else {
                        binding.resultLayout.visibility = View.GONE
                        binding.noResultLayout.visibility = View.VISIBLE
                        binding.toolbar.speakButton.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                // Any failure while matching shows the no-result state with empty texts.
                mainHandler.post {
                    safelyDismissProgress()
                    binding.shortDescText.text = ""
                    binding.longDescText.text = ""
                    binding.resultLayout.visibility = View.GONE
                    binding.noResultLayout.visibility = View.VISIBLE
                    binding.toolbar.speakButton.visibility = View.GONE
                }
            }
        } else {
            // An empty list is handled directly on the calling thread, with nothing posted.
            safelyDismissProgress()
            binding.resultLayout.visibility = View.GONE
            binding.noResultLayout.visibility = View.VISIBLE
            binding.toolbar.speakButton.visibility = View.GONE
        }
    }

    /**
     * Matches by birth dates when the user's date is stored. Both signs are derived first, and
     * then one pass over the entries picks the result.
     */
    private fun getDataFromJsonDOB() {
        val mainHandler = Handler(Looper.getMainLooper())

        if (zodiacResultArray.size > 0) {
            try {
                val userDOB = getUserDOB()
                // The soulmate's sign comes from their birth date when one was given, otherwise
                // from the picked sign.
                val soulmateDob = AppPrefs.getInstance(this)?.getString("key_dob_soulmate", "").toString()
                // signOfDOB throws when no entry's range holds the date. That exception is caught
                // below and leads to the no-result layout.
                val userSign = signOfDOB(userDOB, AppPrefs.getInstance(this)?.getString("key_dob_you", "").toString())
                // Without a soulmate birth date, the stored soulmate name is used unchanged as the
                // sign. It must therefore be spelled exactly as in the entry names.
                val soulmateSign = if (soulmateDob.isEmpty()) AppPrefs.getInstance(this)?.getString("key_name_soulmate", "").toString() else signOfDOB(getSoulmateDOB(), soulmateDob)
                var percentage = ""
                var shortdesc = ""
                var longdesc = ""
                var isZodiacExist = false

                var firstZodiac = ""
                var secondZodiac = ""

                // An entry "A vs B" carries A's range. It fits when the user's date is in that
                // range and B is the soulmate's sign, or when it lists the two signs the other
                // way round.
                for (zodiacItem in zodiacResultArray) {
                    val dob =
                        AppPrefs.getInstance(this)?.getString("key_dob_you", "").toString()
                    val c = SimpleDateFormat("dd-MM-yyyy").parse(dob)
                    val calendar = Calendar.getInstance()
                    if (c != null) {
                        calendar.setTime(c)
                    }
                    // This holds the third dash-separated field of the stored date, which in a
                    // dd-MM-yyyy string is the year. It feeds the leap test and the range bounds.
                    val day = dob.split("-")[2]
                    val isLeapYear = isBirthInLeapYear(day.toInt())
                    val dobVsdob = zodiacItem.dobVsDob
                    val pair = zodiacItem.zodiacName.split(" vs ").map { it.trim() }
                    // && binds tighter than ||. An entry "A vs B" therefore matches when its range
                    // holds the user's date and B equals soulmateSign, or, with no range check,
                    // when it reads exactly "soulmateSign vs userSign".
                    if (isDOBMatchInRange(userDOB, day, isLeapYear, dobVsdob) && pair[1] == soulmateSign || pair == listOf(soulmateSign, userSign)) {
                        // These visibility changes happen immediately on the calling thread,
                        // before the posted block fills in the texts.
                        binding.resultLayout.visibility = View.VISIBLE
                        binding.noResultLayout.visibility = View.GONE
                        if (PrefsHelper.getInstance(this@ZodiacResultActivity)
                                .getString("SELECTED_LANG_CODE", "en") == "en"
                        ) {
                            binding.toolbar.speakButton.visibility = View.VISIBLE
                        } else {
                            binding.toolbar.speakButton.visibility = View.GONE
                        }
                        isZodiacExist = true
                        shortdesc = zodiacItem.shortdesc.toString()
                        longdesc = zodiacItem.longdesc.toString()
                        percentage = zodiacItem.percentage.toString()

                        // The user's sign is shown first, whichever order the entry lists them in.
                        firstZodiac = userSign
                        secondZodiac = soulmateSign
                        break
                    }
                }
                mainHandler.post {
                    val finalIsZodiacExist: Boolean = isZodiacExist
                    val finalShortDesc = shortdesc
                    val finalLongDesc = longdesc
                    val fPercentage = percentage
                    safelyDismissProgress()
                    if (finalIsZodiacExist) {
                        binding.percentageText.text = fPercentage
                        binding.shortDescText.text = androidx.core.text.HtmlCompat.fromHtml(finalShortDesc, 0)
                        binding.longDescText.text = androidx.core.text.HtmlCompat.fromHtml(finalLongDesc, 0)
                        // Set first and second zodiac names
                        binding.firstZodiacName.text = firstZodiac
                        binding.secondZodiacName.text = secondZodiac

                        // Prepare text for TTS
                        textToSpeechs = (finalShortDesc + finalLongDesc).trimIndent()

                        // Images follow the displayed signs, so they appear in the same order as
                        // the names.
                        updateZodiacImages(firstZodiac, secondZodiac)
                    } else {
                        binding.resultLayout.visibility = View.GONE
                        binding.noResultLayout.visibility = View.VISIBLE
                        binding.toolbar.speakButton.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                mainHandler.post {
                    safelyDismissProgress()
                    binding.shortDescText.text = ""
                    binding.longDescText.text = ""
                    binding.resultLayout.visibility = View.GONE
                    binding.noResultLayout.visibility = View.VISIBLE
                    binding.toolbar.speakButton.visibility = View.GONE
                }
            }
        } else {
            safelyDismissProgress()
            binding.resultLayout.visibility = View.GONE
            binding.noResultLayout.visibility = View.VISIBLE
            binding.toolbar.speakButton.visibility = View.GONE
        }
    }

    /**
     * Applies the Gregorian leap rule. For example, 1900 gives false (divisible by 100 but not by
     * 400), and 2000 gives true.
     */
    private fun isBirthInLeapYear(year: Int): Boolean {
        return year % 400 == 0 || year % 100 != 0 && year % 4 == 0
    }

    /** The sign of a "d-M-yyyy" birth date: the first name of an entry whose range holds it. */
    private fun signOfDOB(dob: Date, dobText: String): String {
        val year = dobText.split("-")[2]
        // first throws NoSuchElementException when no range holds the date. When ranges overlap,
        // the order of the list decides the sign.
        return zodiacResultArray.first { isDOBMatchInRange(dob, year, isBirthInLeapYear(year.toInt()), it.dobVsDob) }
            .zodiacName.split(" vs ")[0].trim()
    }

    /**
     * Tests whether dob falls in a range written as "day,month-day,month", such as "21,3-19,4",
     * with both bounds placed in the year given by the day parameter.
     */
    private fun isDOBMatchInRange(
        dob: Date,
        day: String,
        isLeapYear: Boolean,
        dOB: String
    ): Boolean {
        return try {

            // dropLastWhile drops trailing empty pieces left by a trailing separator. A missing
            // bound then fails on indexing and returns false.
            val dateSet = dOB.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val dateStart = dateSet[0].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val dateEnd = dateSet[1].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val dayStart = dateStart[0].trim { it <= ' ' }
            val monthStart = dateStart[1].trim { it <= ' ' }
            var dayEnd = dateEnd[0].trim { it <= ' ' }
            val monthEnd = dateEnd[1].trim { it <= ' ' }
            // A range ending on 29 February ends on the 28th outside leap years
            if (!isLeapYear && (dayEnd == "29" && monthEnd == "2")) dayEnd = "28"

            // Both bounds take the birth year so that they compare with dob in one calendar year.
            // For example, "21,3-19,4" with year Y gives "21-3-Y" and "19-4-Y".
            val dobStart = "$dayStart-$monthStart-$day"
            val dobEnd = "$dayEnd-$monthEnd-$day"

            // Convert the range bounds to Date objects
            val dateFormat = SimpleDateFormat("dd-MM-yyyy")
            val startDate = dateFormat.parse(dobStart)
            val endDate = dateFormat.parse(dobEnd)

            // Check if the date of birth lies within the range, bounds included
            AppLogger.d("startDate :: $startDate")
            AppLogger.d("endDate :: $endDate")
            AppLogger.d("DOB :: $dob")
            // dob and both bounds are parsed from day-month-year text at midnight in the same
            // zone. Dates on a boundary day therefore compare equal.
            if (dob.compareTo(startDate) == 0) return true

            if (dob.compareTo(endDate) == 0) return true

            // A range that crosses the year end has its end before its start. For example,
            // "22,12-19,1" gives 19-1-Y before 22-12-Y, so 5-1-Y matches by being before the end,
            // while 1-6-Y fails both tests.
            if (if (endDate.before(startDate)) dob.after(startDate) || dob.before(endDate) else dob.after(startDate) && dob.before(endDate)) {
                return true
            }
            return false
        } catch (e: Exception) {
            // Any malformed range, such as missing parts or non-numeric text, counts as no match
            // rather than an error.
            false
        }
    }

    /**
     * A banner is attempted only when at least one of the two banner ids is non-empty, compared
     * ignoring case. Otherwise the container is left as inflated.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals("", true) ||
                !MyApplication.getInstance().adxBannerAdId.equals("", true)) {
                val bannerAd = BannerAd(this)
                val bannerAdView = bannerAd.createView()
                if (bannerAdView != null) {
                    binding.adContainer.removeAllViews()
                    binding.adContainer.addView(bannerAdView)
                } else {
                    // A banner that yields no view hides the container so no empty space remains.
                    binding.adContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Releases the engine. Only a new instance of this screen creates another one, in its
        // onResume.
        mTts?.shutdown()
        safelyDismissProgress()
        super.onDestroy()
    }

    override fun onStop() {
        // Closes the loading dialog when the screen leaves view. A synthesis still running keeps
        // going, and its onDone adds the dialog allowing state loss.
        safelyDismissProgress()
        super.onStop()
    }

    private fun safelyDismissProgress() {
        try {
            // Dismisses only while not finishing and while showing. Any exception from the dialog
            // is printed rather than thrown.
            if (!isFinishing && customProgressBar != null && customProgressBar!!.isShowing) {
                customProgressBar?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadZodiacImages() {
        // The map is filled before the posted result block calls updateZodiacImages.
        run {
            // Reads the cached data through the application and expects a root object holding a
            // "DiscoverZodiacSign" array.
            val fileContent = MyApplication.getInstance().readCachedData(this)
            try {
                val jsonRootObject = JSONObject(fileContent)
                val jsonArray = jsonRootObject.getJSONArray("DiscoverZodiacSign")

                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val zodiacSign = jsonObject.getString("zodiac")
                    val imageUrl = jsonObject.getString("card_url")
                    // Keys are the "zodiac" values, so a repeated sign keeps the last card_url. If
                    // parsing fails partway, entries added before the failure remain.
                    zodiacSignImageMap[zodiacSign] = imageUrl
                }
            } catch (e: Exception) {
                Log.d("TagError", "Error loading zodiac images: ${e.message}")
            }
        }
    }

    /**
     * Looks each sign up after converting it to its English key. A sign with no URL in the map
     * leaves its image view unchanged.
     */
    private fun updateZodiacImages(firstZodiacSign: String, secondZodiacSign: String) {
        // Convert zodiac names to English for matching with zodiacSignImageMap keys
        val firstEnglishSign = getZodiacSignFromName(firstZodiacSign)
        val secondEnglishSign = getZodiacSignFromName(secondZodiacSign)

        zodiacSignImageMap[firstEnglishSign]?.let { imageUrl ->
            Glide.with(this@ZodiacResultActivity)
                .load(imageUrl)
                .placeholder(DrawableIds.zodiac_placeholder)
                .error(DrawableIds.zodiac_placeholder)
                .into(binding.firstZodiacImage)
        }
        zodiacSignImageMap[secondEnglishSign]?.let { imageUrl ->
            Glide.with(this@ZodiacResultActivity)
                .load(imageUrl)
                .placeholder(DrawableIds.zodiac_placeholder)
                .error(DrawableIds.zodiac_placeholder)
                .into(binding.secondZodiacImage)
        }
    }

    /**
     * English names pass through, and the twelve Gujarati-script names listed map to their English
     * keys. Any other text is returned as given, untrimmed, and then finds no image unless the map
     * holds it verbatim.
     */
    private fun getZodiacSignFromName(zodiacName: String): String {
        return when (zodiacName.trim()) {
            // English names (pass through)
            "Aries" -> "Aries"
            "Taurus" -> "Taurus"
            "Gemini" -> "Gemini"
            "Cancer" -> "Cancer"
            "Leo" -> "Leo"
            "Virgo" -> "Virgo"
            "Libra" -> "Libra"
            "Scorpio" -> "Scorpio"
            "Sagittarius" -> "Sagittarius"
            "Capricorn" -> "Capricorn"
            "Aquarius" -> "Aquarius"
            "Pisces" -> "Pisces"

            // Gujarati names -> English
            "મેષ" -> "Aries"
            "વૃષભ" -> "Taurus"
            "મિથુન" -> "Gemini"
            "કર્ક" -> "Cancer"
            "સિંહ" -> "Leo"
            "કન્યા" -> "Virgo"
            "તુલા" -> "Libra"
            "વૃશ્ચિક" -> "Scorpio"
            "ધન" -> "Sagittarius"
            "મકર" -> "Capricorn"
            "કુંભ" -> "Aquarius"
            "મીન" -> "Pisces"

            else -> zodiacName
        }
    }

    private fun onInterFullAds(type: String) {
        // The shared counter increases on every feature tap, before any branch is chosen.
        MyApplication.getInstance().incrementCounter()
        if (type == "Soulmate") {
            try {
                val nextScreenIntent = Intent(this, SoulCompInfoActivity::class.java)
                // The interstitial is shown only when it exists, is loaded, and
                // isDialogLimitReached is true. Otherwise the next screen opens at once.
                if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded && MyApplication.getInstance().isDialogLimitReached) {
                    MyApplication.getInstance().homeInterstitialAd!!.listener = object : InterstitialAdListener {
                        override fun adIntLoaded() {
                            MyApplication.getInstance().logEventWithBundle(
                                "home_AdLoad",
                                Bundle()
                            )
                        }

                        // Navigation happens when the ad closes. The ad is cleared before the
                        // screen starts, and a new one is requested afterwards.
                        override fun adIntClose() {
                            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                            startActivity(nextScreenIntent)
                            MyApplication.getInstance().loadHomeInterstitialAd()
                        }

                        fun adIntClick() {

                        }

                        override fun adIntOpen() {
                            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
                        }

                        // A load failure logs the event and clears the shared ad, but starts no
                        // screen from this callback.
                        override fun adIntFailedToLoad() {
                            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                        }
                    }
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@ZodiacResultActivity)
                } else {
                    startActivity(nextScreenIntent)
                }
            } catch (e: Exception) {
                // Any exception on this path opens the soulmate screen directly, without an ad.
                startActivity(Intent(this, SoulCompInfoActivity::class.java))
            }
        } else if (type == "Secret") {
            try {
                val nextScreenIntent = Intent(this, SecretCrushInfoActivity::class.java)
                // Same gate as the soulmate branch, but the secret-crush screen also gets a deck
                // count.
                if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded && MyApplication.getInstance().isDialogLimitReached) {
                    MyApplication.getInstance().homeInterstitialAd!!.listener = object : InterstitialAdListener {
                        override fun adIntLoaded() {
                            MyApplication.getInstance().logEventWithBundle(
                                "home_AdLoad",
                                Bundle()
                            )
                        }

                        override fun adIntClose() {
                            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                            // The "totalDeck" extra is read from total_deskss, defaulting to 3, at
                            // the moment the ad closes.
                            startActivity(
                                nextScreenIntent.putExtra(
                                    "totalDeck",
                                    AppPrefs.getInstance(this@ZodiacResultActivity)!!
                                        .getInt("total_deskss", 3)
                                )
                            )
                            MyApplication.getInstance().loadHomeInterstitialAd()
                        }

                        fun adIntClick() {

                        }

                        override fun adIntOpen() {
                            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
                        }

                        override fun adIntFailedToLoad() {
                            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                        }
                    }
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@ZodiacResultActivity)
                } else {
                    startActivity(
                        nextScreenIntent.putExtra(
                            "totalDeck",
                            AppPrefs.getInstance(this@ZodiacResultActivity)!!.getInt("total_deskss", 3)
                        )
                    )
                }
            } catch (e: Exception) {
                // Any failure opens the secret-crush screen directly with the same deck extra.
                startActivity(
                    Intent(this, SecretCrushInfoActivity::class.java).putExtra(
                        "totalDeck",
                        AppPrefs.getInstance(this@ZodiacResultActivity)!!.getInt("total_deskss", 3)
                    )
                )
            }
        } else {
            try {
                val nextScreenIntent =
                    Intent(this, QuizInfoActivity::class.java).putExtra("r_array", type)
                if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded && MyApplication.getInstance().isDialogLimitReached) {
                    MyApplication.getInstance().homeInterstitialAd!!.listener = object : InterstitialAdListener {
                        override fun adIntLoaded() {
                            MyApplication.getInstance().logEventWithBundle(
                                "home_AdLoad",
                                Bundle()
                            )
                        }

                        override fun adIntClose() {
                            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                            // Opens the quiz screen only after the ad is dismissed, then requests
                            // the next interstitial.
                            startActivity(nextScreenIntent)
                            MyApplication.getInstance().loadHomeInterstitialAd()
                        }

                        fun adIntClick() {

                        }

                        override fun adIntOpen() {
                            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
                        }

                        override fun adIntFailedToLoad() {
                            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                        }
                    }
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@ZodiacResultActivity)
                } else {
                    startActivity(nextScreenIntent)
                }
            } catch (e: Exception) {
                // Any failure opens the quiz screen directly with the same type extra.
                startActivity(Intent(this, QuizInfoActivity::class.java).putExtra("r_array", type))
            }
        }
    }
}
