/*
 * Builds the home screen from a JSON module description kept in app storage, and routes taps on
 * those modules to the feature screens, sometimes after an app-wide interstitial ad. On start,
 * init uses the decrypted data file if it is present. If only the encrypted file exists,
 * JsonFileLoader decrypts it on a worker thread with the companion's decoder, writes the decrypted
 * file on the main thread and then calls loadCachedData, which builds the layout through
 * addDynamicLayout. A failure on that path sets MyApplication.isDataLoaded to true, which here
 * marks an error, and ends in showFallbackView, whose retry button leads to fetchOnlineData and a
 * WorkManager download. The activity also drives the Play in-app update flow, the rating and exit
 * bottom sheets whose state lives in AppPrefs, and the banner and native ads.
 */
package com.example.soulcompanion.activity

import ads.BannerAd
import ads.InterstitialAdListener
import ads.NativeAdListener
import ads.NativeAdManager
import ads.NativeAdStyle
import ads.PrefsHelper

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import base.BaseActivity

import com.bumptech.glide.Glide
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.affirmation_facts.TodayLoaderActivity
import com.example.soulcompanion.ask_question.AskInfoActivity
import com.example.soulcompanion.crush_attract.LoaderActivity
import com.example.soulcompanion.discover.DiscoverSignActivity
import com.example.soulcompanion.gratitude_love_quiz.QuizInfoActivity
import com.example.soulcompanion.secretcrush.SecretCrushInfoActivity
import com.example.soulcompanion.service.DownloadAndWriteWorker
import com.example.soulcompanion.settings.LanguageManager
import com.example.soulcompanion.soulcompanion.SoulCompInfoActivity
import com.example.soulcompanion.zodiac.ZodiacInfoActivity
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

import databinding.ActivityHomeBinding
import databinding.DialogUpdateBinding

import dialogs.EnjoyAppBottomSheetDialog
import dialogs.ExitFromAppFragment
import dialogs.ExitFromAppManager
import dialogs.ResultFeedbackBottomSheet

import helper.AskQuestionHelper

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Executors

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import utils.AppInitializer
import utils.AppLogger
import utils.AppPrefs
import utils.FileUtils

/**
 * onCreate hands this instance to MyApplication as homeActivityAlt, and onResume hands it over
 * again through setHomeActivity, so app-wide code can reach the current home screen.
 */
class HomeActivity : BaseActivity() {
    /**
     * Inflated in onCreate before init runs; as a lateinit property, any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityHomeBinding
    /**
     * Copy of the rating_submit pref. Only the "on" branch of showWaitEnjoyDialog refreshes it,
     * and its last value decides whether that method also shows the exit sheet.
     */
    private var ratingSubmitted = false
    /**
     * Copy of dialog_cancel_day_number, reread in checkRatingDialog and showWaitEnjoyDialog. It
     * starts true, which is the same default both reads use.
     */
    private var isCancelDialog = true
    /**
     * Filled from the package's versionCode in checkVersionCode; it stays at its previous value, 0
     * at first, if the package lookup fails.
     */
    var currentVersionCode = 0
    /**
     * Read from app_version_bottom_dialog (default 0) on each back press; a value that differs
     * from currentVersionCode clears rating_submit.
     */
    var bottomDialogVersion : Int = 0
    /**
     * Assigned on each loadNativeAd call; because it is lateinit, reading it before the first call
     * throws.
     */
    private lateinit var adSdkPrefs: PrefsHelper
    var nativeAdManagerListTile: NativeAdManager? = null
    private val context: Context = this@HomeActivity
    /**
     * Passed to startUpdateFlowForResult; the result comes back to onActivityResult, which only
     * forwards it to super.
     */
    private val updateRequestCode = 123
    /**
     * Created only by initAppUpdate, which runs once per process because the updateCheckStarted
     * flag lives on the app object. In any later HomeActivity instance it stays null, so the ?.
     * calls on it do nothing.
     */
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Created in init, shown by fetchOnlineData, and dismissed by loadCachedData, saveJsonToFile
     * and showFallbackView.
     */
    private var loadingDialog: MyApplication.FullScreenDialog? = null
    private var pendingText = ""
    private var pendingKey = ""
    /**
     * The instance that initAppUpdate registers and unregisterInstallListener removes.
     */
    private val installStateListener = InstallStateUpdatedListener { state ->
        handleInstallState(state)
    }

    /**
     * Maps Play install progress to the UI. A finished download asks the user to restart into the
     * update. Success or failure stops listening, and failure also offers the store listing. Other
     * statuses, such as INSTALLING or CANCELED, match no branch and change nothing.
     */
    private fun handleInstallState(state: InstallState) {
        when {
            state.installStatus() == InstallStatus.DOWNLOADED -> {
                showUpdateDialog()
            }

            // Progress statuses are ignored on purpose: the listener stays registered, so the
            // later DOWNLOADED event still arrives.
            state.installStatus() == InstallStatus.PENDING ||
                    state.installStatus() == InstallStatus.DOWNLOADING -> {
            }

            state.installStatus() == InstallStatus.INSTALLED -> {
                unregisterInstallListener()
            }

            state.installStatus() == InstallStatus.FAILED ||
                    state.installStatus() == InstallStatus.UNKNOWN -> {
                unregisterInstallListener()
                // showRatingPrompt shows the dialog_update layout with its texts as inflated; its
                // OK button opens this app's store page.
                showRatingPrompt()
            }
        }
    }

    /**
     * Connectivity is checked before the offline views are hidden. Without network, the retry
     * button therefore stays visible for another try, and only a toast appears.
     */
    private fun onRetryClick(view: View) {
        if (MyApplication.getInstance().isNetworkAvailable(this)) {
            binding.tvNoInternet.visibility = View.GONE
            binding.btnRetry.visibility = View.GONE
            // fetchOnlineData tests the network a second time and shows loadingDialog before
            // queuing the download.
            fetchOnlineData()
        } else {
            Toast.makeText(context, getString(R.string.toast_no_internet), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Closes the dialog and opens this app's Play Store page by package name; NEW_TASK with
     * CLEAR_TASK start it in a fresh task. A missing handler only shows a toast. A
     * SecurityException is printed, and any other exception is rethrown wrapped in
     * RuntimeException, so it propagates out of the click handler.
     */
    private fun openStoreListing(alertDialog: AlertDialog, view: View) {
        try {
            alertDialog.dismiss()
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    this,
                    getString(R.string.google_play_market_not_available), Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    private fun dismissAlert(alertDialog: AlertDialog, view: View) {
        alertDialog.dismiss()
    }

    /**
     * completeUpdate asks Play to install the downloaded update, which restarts the app; this
     * handler is reached only from the dialog shown after DOWNLOADED. When appUpdateManager is
     * null, the ?. call does nothing and the dialog simply closes.
     */
    private fun onUpdateConfirmClick(dialog: AlertDialog, view: View) {
        try {
            dialog.dismiss()
            appUpdateManager?.completeUpdate()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    private fun dismissUpdateDialog(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * finishAffinity also closes the activities below this one in the same task, so no earlier
     * screen comes back after exit.
     */
    private fun exitActivity() {
        AppLogger.d("Ad Issue--activityFinish--Home-->")
        finish()
        finishAffinity()
    }

    private fun onSettingsClick(view: View) {
        MyApplication.getInstance().disableViewBriefly(view)
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    /**
     * Reading the data file and creating the module views happen on a new single-thread executor;
     * only attaching is posted back to the UI thread. Each call creates a new executor and a new
     * container with a fresh id, which replaces the one an earlier call put in R.id.container.
     */
    private fun addDynamicLayout() {
        Log.d("TagFileVersion", "addViewDynamic ->")
        // Host view from the activity layout; its children are replaced only in addModuleViews, on
        // the UI thread.
        val layout = findViewById<ConstraintLayout>(R.id.container)
        val modulesContainer = ConstraintLayout(this)
        modulesContainer.id = View.generateViewId()
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // The margin is set on the new container before any row is added, so the whole block keeps
        // this top offset once it is attached.
        val marginInPx = modulesContainer.resources.getDimensionPixelSize(R.dimen.margintop_home)
        params.setMargins(0, marginInPx, 0, 0)
        modulesContainer.layoutParams = params
        // Glide loads for module icons are posted to the UI thread separately from inside the
        // builders, so they may start before the rows are attached.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute { buildHomeModules(layout, modulesContainer) }
    }

    /**
     * Turns each HomeModules entry into one row view and collects the rows in order, then hands
     * the whole list to addModuleViews in a single UI-thread post. addModuleViews chains each row
     * below the previous one by id, so every row gets a generated id here.
     */
    private fun buildHomeModules(layout: ConstraintLayout, constraintNewCreated: ConstraintLayout) {
        val s = MyApplication.getInstance().loadDataFromFile(this)
        Log.d("TagFileVersion", "Respo->$s")
        try {
            // A missing HomeModules key or malformed text throws JSONException, which is caught
            // below; the screen then keeps whatever it showed before.
            val jsonArray = JSONObject(s).getJSONArray("HomeModules")
            Log.d("TagFileVersion", "jsonArray->" + jsonArray.length())
            // With zero modules nothing is posted, so the current content of R.id.container stays
            // and no empty block replaces it.
            if ((jsonArray.length()) == 0) {
                Log.d("TagFileVersion", "No modules found.")
                return
            }
            val list = ArrayList<View>()
            for (i in 0 until (jsonArray.length())) {
                val jsonObject = jsonArray.getJSONObject(i)
                val string = jsonObject.getString("layout_direction")
                val jsonArray1 = jsonObject.getJSONArray("ModuleData")
                val view: View
                var generatedId: Int
                // A layout_direction of "vertical" selects createHorizontalModules, which lays its
                // items side by side in one row; any other value goes to createVerticalModules,
                // which stacks its items as cards. Example:
                // {"layout_direction":"vertical","ModuleData":[a,b]} yields one row with a and b
                // in two equal columns.
                if ((string == "vertical")) {
                    view = createHorizontalModules(jsonArray1)
                    generatedId = View.generateViewId()
                } else {
                    view = createVerticalModules(this, jsonArray1)
                    generatedId = View.generateViewId()
                }
                view.id = generatedId
                list.add(view)
            }
            // The post comes after the loop, so a JSONException in any entry drops the whole list,
            // not just the row for that entry.
            runOnUiThread { addModuleViews(list, layout, constraintNewCreated) }
        } catch (e: JSONException) {
            Log.d("TagFileVersion", "Error parsing JSON: " + e.message)
            e.printStackTrace()
        }
    }

    // Stacks the module rows vertically, each one below the previous
    private fun addModuleViews(
        dynamicViews: List<View>,
        layout: ConstraintLayout,
        constraintNewCreated: ConstraintLayout
    ) {
        var i = 0
        for (o in dynamicViews) {
            val i2 = i + 1
            val view = o
            // The row arrives with LinearLayout params, which fail ConstraintLayout's type check,
            // so addView converts them through generateLayoutParams; that conversion is why the
            // cast on the next lines holds.
            constraintNewCreated.addView(view)
            val layoutParams = view.layoutParams
            val params = layoutParams as ConstraintLayout.LayoutParams
            // Example with three rows A, B, C: A gets topToTop = parent, B gets topToBottom =
            // A.id, and C gets topToBottom = B.id, which relies on the ids set in
            // buildHomeModules.
            if ((i == 0)) {
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                val viewView = dynamicViews[(i - 1)]
                params.topToBottom = viewView.id
            }
            // Tying start and end to the parent keeps each row horizontally within the container,
            // and the builders' MATCH_PARENT width makes it span the container.
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            view.layoutParams = params
            i = i2
        }
        // The container is attached only after every row is in it, so it enters the screen fully
        // built, in place of the rows shown before.
        layout.removeAllViews()
        layout.addView(constraintNewCreated)
    }

    /**
     * Same handling as the DOWNLOADED branch of handleInstallState, applied to a state passed in
     * directly.
     */
    private fun onDownloadedState(installState: InstallState) {
        if ((installState.installStatus() == InstallStatus.DOWNLOADED)) {
            showUpdateDialog()
        }
    }

    /**
     * Glide.with throws for an activity that is already destroyed. The check covers loads posted
     * from the builder thread that run after the user has left the screen. The placeholder shows
     * until the URL loads.
     */
    private fun loadLayoutIcon(s: String, imageView: ImageView) {
        if ((!this.isDestroyed && !this.isFinishing)) {
            Glide.with(this).load(s)
                .placeholder(R.drawable.placeholder).into(imageView)
        }
    }

    /**
     * Receives the card's module_detail object, not the whole module entry; handleModuleClick
     * reads module_type and the routing keys from it.
     */
    private fun onModuleClick(json: JSONObject, view: View) {
        handleModuleClick(json)
    }

    /**
     * Same guard as loadLayoutIcon, used for the icons in side-by-side columns.
     */
    private fun loadChildIcon(s: String, ivMirror: ImageView) {
        if ((!this.isDestroyed && !this.isFinishing)) {
            Glide.with(this).load(s)
                .placeholder(R.drawable.placeholder).into(ivMirror)
        }
    }

    /**
     * Click target for side-by-side columns; like onModuleClick, it passes only module_detail on.
     */
    private fun onChildModuleClick(json: JSONObject, view: View) {
        handleModuleClick(json)
    }

    /**
     * Queues one background download with two source URLs read from AppPrefs. Each URL defaults to
     * the address MyApplication supplies when its pref is unset, and ISFROMLAUNCH false goes to
     * the worker alongside them.
     */
    fun fetchRemoteData() {
        Log.d("TagTime", "getDataFromAPI Server 1")
        // AppPrefs.getInstance is forced with !!, so a null instance ends the call with
        // NullPointerException before anything is queued.
        val s1 = AppPrefs.getInstance(this)!!
            .getString("android_db_file_server1_en", MyApplication.getInstance().getPrimaryServerUrl())
        val s2 = AppPrefs.getInstance(this)!!
            .getString("android_db_file_server2_en", MyApplication.getInstance().getSecondaryServerUrl())

        val data = Data.Builder()
            .putString("DOWNLOAD_URL", s1)
            .putString("DOWNLOAD_URL_SECOND", s2)
            .putBoolean("ISFROMLAUNCH", false)
            .build()

        val request =
            OneTimeWorkRequest.Builder(DownloadAndWriteWorker::class.java)
                .setInputData(data)
                .build()

        // Unique work named DownloadAndWriteWork with REPLACE cancels any earlier download still
        // queued or running under that name, so repeated retries do not run side by side.
        WorkManager.getInstance(this)
            .enqueueUniqueWork("DownloadAndWriteWork", ExistingWorkPolicy.REPLACE, request)
    }


    /**
     * Called from saveJsonToFile once the decrypted file is written. With the file present, it
     * rebuilds the modules and hides the loading and offline views; without it, it falls back to a
     * network fetch.
     */
    private fun loadCachedData() {
        // Build the file path
        val filePath = (MyApplication.getInstance().getFilesDirPath(this) + File.separator +
                MyApplication.decryptedDataFileName)

        // Check if the file exists
        val cachedFileExists = File(filePath).exists()
        if ((cachedFileExists)) {
            // addDynamicLayout returns at once, so the dialog below is dismissed before the new
            // rows are attached.
            addDynamicLayout()
            MyApplication.getInstance().loadDataFromFile(this)
            try {
                if ((this.loadingDialog != null)) {
                    loadingDialog!!.dismiss()
                }
                binding.btnRetry.visibility = View.GONE
                binding.tvNoInternet.visibility = View.GONE
            } catch (e: Exception) {
                // A failure while hiding the views switches to the fallback view; a second failure
                // there is only printed.
                e.printStackTrace()
                AppLogger.d("catch--getDataFromJsonFile")
                try {
                    showFallbackView()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } else {
            // If the file does not exist, fetch the data online
            fetchOnlineData()
        }
    }


    /**
     * loadingDialog is created in init, so this must not run before init. The dialog stays up
     * while the download runs and is dismissed in loadCachedData or saveJsonToFile. Without
     * network it is dismissed at once, and showFallbackView shows the retry button.
     */
    fun fetchOnlineData() {
        this.loadingDialog!!.show()
        if ((MyApplication.getInstance().isNetworkAvailable(this))) {
            binding.tvNoInternet.visibility = View.GONE
            binding.btnRetry.visibility = View.GONE
            fetchRemoteData()
        } else {
            AppLogger.d("getOnLineJson-netwoke-not-avelabal")
            loadingDialog!!.dismiss()
            showFallbackView()
        }
    }

    /**
     * Dispatches on module_type, and every known type follows the same steps. First the click is
     * counted in MyApplication. Then, if the app-wide home interstitial exists, is loaded and
     * isDialogLimitReached is true, the ad is shown and the target screen opens from adIntClose;
     * otherwise the target opens at once. Any exception in the ad path also opens the target
     * directly. An unknown type matches no branch, so nothing opens and nothing is counted.
     */
    fun handleModuleClick(b: JSONObject) {
        val moduleType = b.getString("module_type") ?: return

        when (moduleType) {
            "Discover Yourself" -> {
                // The counter is incremented whether or not an ad is shown afterwards.
                MyApplication.getInstance().incrementCounter()
                try {
                    if (MyApplication.getInstance().getHomeInterstitialAd() != null &&
                        MyApplication.getInstance().getHomeInterstitialAd()!!.isLoaded() &&
                        MyApplication.getInstance().isDialogLimitReached()
                    ) {
                        // The listener is set on the shared app-wide ad object and replaces
                        // whatever listener an earlier click installed, so only this click's
                        // target opens when the ad closes.
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.listener = object :
                                InterstitialAdListener {
                                override fun adIntClose() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdClose", Bundle())
                                    // After close, the ad is cleared and reloaded; until a new one
                                    // finishes loading, the null or isLoaded check sends clicks
                                    // straight to their screens.
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                    MyApplication.getInstance()
                                        .loadHomeInterstitialAd()

                                    val intent = Intent(
                                        this@HomeActivity,
                                        DiscoverSignActivity::class.java
                                    )
                                    intent.putExtra(
                                        "zodiac_sign_array",
                                        b.getString("reading_array")
                                    )
                                    startActivity(intent)
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdShow", Bundle())
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdLoad", Bundle())
                                }

                                // A failed load opens nothing from here; clearing the ad makes the
                                // next click skip the ad step.
                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdFail", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                }
                            }

                        // show is the last step in the try; if it throws, the catch below opens
                        // the screen directly, without an ad.
                        MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
                    } else {
                        startActivity(
                            Intent(this, DiscoverSignActivity::class.java)
                                .putExtra("zodiac_sign_array", b.getString("reading_array"))
                        )
                    }
                } catch (e: Exception) {
                    // This fallback reads reading_array again; if that key is missing, the
                    // exception is thrown from the catch block and leaves handleModuleClick.
                    startActivity(
                        Intent(this, DiscoverSignActivity::class.java)
                            .putExtra("zodiac_sign_array", b.getString("reading_array"))
                    )
                }
            }

            "Zodiac Match" -> {
                // Same flow as Discover Yourself, but the target is ZodiacInfoActivity, with the
                // same zodiac_sign_array extra.
                MyApplication.getInstance().incrementCounter()
                try {
                    if (MyApplication.getInstance().getHomeInterstitialAd() != null &&
                        MyApplication.getInstance().getHomeInterstitialAd()!!.isLoaded() &&
                        MyApplication.getInstance().isDialogLimitReached()
                    ) {
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.listener = object :
                                InterstitialAdListener {
                                override fun adIntClose() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdClose", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                    MyApplication.getInstance()
                                        .loadHomeInterstitialAd()

                                    val intent = Intent(
                                        this@HomeActivity,
                                        ZodiacInfoActivity::class.java
                                    )
                                    intent.putExtra(
                                        "zodiac_sign_array",
                                        b.getString("reading_array")
                                    )
                                    startActivity(intent)
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdShow", Bundle())
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdLoad", Bundle())
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdFail", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                }
                            }

                        MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
                    } else {
                        startActivity(
                            Intent(this, ZodiacInfoActivity::class.java)
                                .putExtra("zodiac_sign_array", b.getString("reading_array"))
                        )
                    }
                } catch (e: Exception) {
                    startActivity(
                        Intent(this, ZodiacInfoActivity::class.java)
                            .putExtra("zodiac_sign_array", b.getString("reading_array"))
                    )
                }
            }

            "Soul Companion" -> {
                // Same flow without extras: openSoulCompanion is the target on all three paths
                // (after the ad, without it, and on exception).
                MyApplication.getInstance().incrementCounter()
                try {
                    if (MyApplication.getInstance().getHomeInterstitialAd() != null &&
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.isLoaded() &&
                        MyApplication.getInstance().isDialogLimitReached()
                    ) {
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.listener = object :
                                InterstitialAdListener {
                                override fun adIntClose() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdClose", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                    MyApplication.getInstance()
                                        .loadHomeInterstitialAd()
                                    openSoulCompanion()
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdShow", Bundle())
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdLoad", Bundle())
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdFail", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                }
                            }

                        MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
                    } else {
                        openSoulCompanion()
                    }
                } catch (e: Exception) {
                    openSoulCompanion()
                }
            }

            "Informative" -> {
                // reading_array and the title are read before the ad decision, so the same values
                // reach LoaderActivity on every path. Example: "CrusingSignInfo" gives the
                // compatibiltyTitle string, and any other value gives zodiacSignTitle.
                val rArray = b.getString("reading_array")
                val title = if (rArray == "CrusingSignInfo") getString(R.string.compatibiltyTitle) else getString(
                    R.string.zodiacSignTitle
                )

                MyApplication.getInstance().incrementCounter()
                try {
                    if (MyApplication.getInstance().getHomeInterstitialAd() != null &&
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.isLoaded() &&
                        MyApplication.getInstance().isDialogLimitReached()
                    ) {
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.listener = object :
                                InterstitialAdListener {
                                override fun adIntClose() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdClose", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                    MyApplication.getInstance()
                                        .loadHomeInterstitialAd()
                                    startActivity(
                                        Intent(
                                            this@HomeActivity,
                                            LoaderActivity::class.java
                                        )
                                            .putExtra("ArrayName", rArray).putExtra("title", title)
                                    )
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdShow", Bundle())
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdLoad", Bundle())
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdFail", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                }
                            }

                        MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
                    } else {
                        startActivity(
                            Intent(this, LoaderActivity::class.java)
                                .putExtra("ArrayName", rArray).putExtra("title", title)
                        )
                    }
                } catch (e: Exception) {
                    startActivity(
                        Intent(this, LoaderActivity::class.java)
                            .putExtra("ArrayName", rArray).putExtra("title", title)
                    )
                }
            }

            "Secret Crush" -> {
                // number_of_deck is read before incrementCounter. A missing or non-integer value
                // throws JSONException out of handleModuleClick, so the click is neither counted
                // nor acted on.
                val totalDeck = b.getInt("number_of_deck")

                MyApplication.getInstance().incrementCounter()
                try {
                    if (MyApplication.getInstance().getHomeInterstitialAd() != null &&
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.isLoaded() &&
                        MyApplication.getInstance().isDialogLimitReached()
                    ) {
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.listener = object :
                                InterstitialAdListener {
                                override fun adIntClose() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdClose", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                    MyApplication.getInstance()
                                        .loadHomeInterstitialAd()
                                    openSecretCrush(totalDeck)
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdShow", Bundle())
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdLoad", Bundle())
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdFail", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                }
                            }

                        MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
                    } else {
                        openSecretCrush(totalDeck)
                    }
                } catch (e: Exception) {
                    openSecretCrush(totalDeck)
                }
            }

            "Ask Your Question" -> {
                // prepare runs first and unconditionally, before the ad decision, so it has always
                // run by the time AskInfoActivity opens on any path.
                AskQuestionHelper.prepare(this)

                MyApplication.getInstance().incrementCounter()
                try {
                    if (MyApplication.getInstance().getHomeInterstitialAd() != null &&
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.isLoaded() &&
                        MyApplication.getInstance().isDialogLimitReached()
                    ) {
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.listener = object :
                                InterstitialAdListener {
                                override fun adIntClose() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdClose", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                    MyApplication.getInstance()
                                        .loadHomeInterstitialAd()

                                    val intent = Intent(
                                        this@HomeActivity,
                                        AskInfoActivity::class.java
                                    )
                                    // This screen receives reading_array under the key
                                    // zodiac_array, not the zodiac_sign_array used by Discover
                                    // Yourself and Zodiac Match.
                                    intent.putExtra(
                                        "zodiac_array",
                                        b.getString("reading_array")
                                    )
                                    startActivity(intent)
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdShow", Bundle())
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdLoad", Bundle())
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdFail", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                }
                            }

                        MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
                    } else {
                        startActivity(
                            Intent(this, AskInfoActivity::class.java)
                                .putExtra("zodiac_array", b.getString("reading_array"))
                        )
                    }
                } catch (e: Exception) {
                    startActivity(
                        Intent(this, AskInfoActivity::class.java)
                            .putExtra("zodiac_array", b.getString("reading_array"))
                    )
                }
            }

            "Quiz" -> {
                // QuizInfoActivity receives reading_array as r_array on all three paths.
                val rArray = b.getString("reading_array")

                MyApplication.getInstance().incrementCounter()
                try {
                    if (MyApplication.getInstance().getHomeInterstitialAd() != null &&
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.isLoaded() &&
                        MyApplication.getInstance().isDialogLimitReached()
                    ) {
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.listener = object :
                                InterstitialAdListener {
                                override fun adIntClose() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdClose", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                    MyApplication.getInstance()
                                        .loadHomeInterstitialAd()
                                    startActivity(
                                        Intent(
                                            this@HomeActivity,
                                            QuizInfoActivity::class.java
                                        )
                                            .putExtra("r_array", rArray)
                                    )
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdShow", Bundle())
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdLoad", Bundle())
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdFail", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                }
                            }

                        MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
                    } else {
                        startActivity(
                            Intent(this, QuizInfoActivity::class.java)
                                .putExtra("r_array", rArray)
                        )
                    }
                } catch (e: Exception) {
                    startActivity(
                        Intent(this, QuizInfoActivity::class.java)
                            .putExtra("r_array", rArray)
                    )
                }
            }

            "Affirmation" -> {
                // openTodayLoader passes reading_array to TodayLoaderActivity as ArrayName, the
                // same extra key that LoaderActivity gets for Informative.
                val rArray = b.getString("reading_array")

                MyApplication.getInstance().incrementCounter()
                try {
                    if (MyApplication.getInstance().getHomeInterstitialAd() != null &&
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.isLoaded() &&
                        MyApplication.getInstance().isDialogLimitReached()
                    ) {
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!.listener = object :
                                InterstitialAdListener {
                                override fun adIntClose() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdClose", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                    MyApplication.getInstance()
                                        .loadHomeInterstitialAd()
                                    openTodayLoader(rArray)
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdShow", Bundle())
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdLoad", Bundle())
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdFail", Bundle())
                                    MyApplication.getInstance()
                                        .setHomeInterstitialAd(null)
                                }
                            }

                        MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
                    } else {
                        openTodayLoader(rArray)
                    }
                } catch (e: Exception) {
                    openTodayLoader(rArray)
                }
            }
        }
    }

    /**
     * The remote switch counts as off only when its stored value is exactly "off"; a missing value
     * defaults to "on", so ads load. On success, the container's placeholder is removed and the ad
     * view is added at full width. On failure, or when the constructor throws, the placeholder
     * stays. Each call's callbacks use the manager made by that call; nativeAdManagerListTile
     * keeps the latest one.
     */
    fun loadNativeAd(layoutNativeContainer: RelativeLayout) {
        adSdkPrefs = PrefsHelper.getInstance(this@HomeActivity)
        val adStatusKey = "tag_app_admob_native_home_screen_tag"
        val isAdDisabled =
            adSdkPrefs.getString(adStatusKey, "on") == "off"

        if (!isAdDisabled) {
            try {
                // lateinit lets the listener object refer to the manager returned by the
                // constructor call it is passed to; a callback fired before that assignment
                // finishes would throw UninitializedPropertyAccessException.
                lateinit var nativeAdManager: NativeAdManager
                nativeAdManager = NativeAdManager(
                    this@HomeActivity,
                    MyApplication.getInstance().nativeAdUnitId,
                    NativeAdStyle.Default,
                    object : NativeAdListener {
                        override fun nativeAdLoadedSuccessfully() {
                            val nativeAdView = nativeAdManager.getNativeAdView()
                            layoutNativeContainer.removeAllViews()
                            nativeAdView.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            layoutNativeContainer.addView(nativeAdView)
                        }

                        override fun nativeAdFailedToLoad() {
                            nativeAdManagerListTile = null
                        }
                    }
                )
                nativeAdManagerListTile = nativeAdManager
            } catch (ignored: Exception) {
            }
        }
    }

    private fun openTodayLoader(s: String) {
        startActivity(
            Intent(
                this@HomeActivity,
                TodayLoaderActivity::class.java
            ).putExtra("ArrayName", s)
        )
    }

    /**
     * The deck count goes both into the intent as totalDeck and into AppPrefs as total_deskss; the
     * pref write happens after startActivity returns.
     */
    private fun openSecretCrush(i: Int) {
        startActivity(
            Intent(this, SecretCrushInfoActivity::class.java)
                .putExtra("totalDeck", i)
        )
        val appPrefs = AppPrefs.getInstance(this)!!
        appPrefs.putInt("total_deskss", i)
    }

    private fun openSoulCompanion() {
        startActivity(Intent(this, SoulCompInfoActivity::class.java))
    }

    /**
     * Runs only when the data could not be fetched, decrypted or written, so the retry button and
     * offline message are always shown. The click listener is set on every call, replacing the
     * previous one.
     */
    fun showFallbackView() = runOnUiThread {
        loadingDialog?.dismiss()
        binding.btnRetry.visibility = View.VISIBLE
        binding.tvNoInternet.visibility = View.VISIBLE
        binding.btnRetry.setOnClickListener { view -> onRetryClick(view) }
    }

    /**
     * Removes installStateListener, the listener registered in initAppUpdate.
     */
    fun unregisterInstallListener() {
        appUpdateManager?.unregisterListener(installStateListener)
    }

    /**
     * Reads the encrypted data file, not the decrypted one. Each call creates a new single-thread
     * executor for JsonFileLoader, which reports back through the main looper.
     */
    fun loadJsonInBackground() {
        val file = File(this.filesDir, MyApplication.encryptedDataFileName)
        val executorService = Executors.newSingleThreadExecutor()
        executorService.execute(JsonFileLoader(file, this))
    }

    // Decrypts the downloaded JSON off the main thread, then saves it on the main thread
    class JsonFileLoader(private val file: File, private val activity: HomeActivity) : Runnable {
        /**
         * Set by run on the worker thread and read by saveJsonToFile on the main thread after the
         * Handler post; it stays null when parsing fails.
         */
        var parsedJson: JsonObject? = null

        override fun run() {
            val s = FileUtils.readFileContent(file)
            try {
                parsedJson = JsonParser.parseString(s).asJsonObject
                // Decryption replaces values inside parsedJson itself, so the object saved later
                // is the decoded tree.
                decryptJsonObject(activity, parsedJson!!)
            } catch (e: Exception) {
                // isDataLoaded set to true marks a failure, and saveJsonToFile reads it to choose
                // the fallback view; errorMessage keeps the exception text on the app object.
                MyApplication.getInstance().isDataLoaded = true
                MyApplication.errorMessage = e.message.toString()
            }
            val mainThreadHandler = Handler(activity.mainLooper)
            // The save step is posted even after a failure, so the main thread always decides
            // between writing the file and showing the fallback view.
            mainThreadHandler.post { saveJsonToFile(activity, this) }
        }

        private fun saveJsonToFile(activity: HomeActivity, loader: JsonFileLoader) {
            // isDataLoaded set to true means a decode step failed, either in run's catch or
            // through handleDecryptError; in that case nothing is written.
            if (MyApplication.getInstance().isDataLoaded) {
                activity.showFallbackView()
            } else {
                // Gson with default settings omits object members whose value is JsonNull, so keys
                // whose values decoded to null are absent from the written text.
                val s = Gson().toJson(loader.parsedJson)
                Log.d("TestJson", "Val->$s")
                try {
                    val decryptedDataFile = File(activity.filesDir, MyApplication.decryptedDataFileName)
                    // FileOutputStream truncates any existing decrypted file before the new text
                    // is written; toByteArray encodes it as UTF-8.
                    val fileOutputStream = FileOutputStream(decryptedDataFile)
                    fileOutputStream.write(s.toByteArray())
                    fileOutputStream.close()
                    // loadCachedData now finds the file it checks for and builds the module layout
                    // from it.
                    activity.loadCachedData()
                    val appPrefs = AppPrefs.getInstance(activity)!!
                    // pref_last_load_time records a successful decode and write as epoch
                    // milliseconds in text form.
                    appPrefs.putString(
                        "pref_last_load_time",
                        System.currentTimeMillis().toString()
                    )
                    activity.loadingDialog!!.dismiss()
                } catch (e: IOException) {
                    // A write failure sets the same failure flag as a decoding error before the
                    // fallback view appears.
                    activity.loadingDialog!!.dismiss()
                    MyApplication.getInstance().isDataLoaded = true
                    activity.showFallbackView()
                }
            }
        }
    }

    /**
     * Uses the update dialog layout with its texts left as inflated. setCancelable(false) blocks
     * back presses and outside taps, so only its buttons close it.
     */
    private fun showRatingPrompt() {
        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        builder.setCancelable(false)
        val dialogBinding = DialogUpdateBinding.bind(layoutInflater.inflate(R.layout.dialog_update, null))
        builder.setView(dialogBinding.root)
        val alertDialog = builder.create()
        val window = alertDialog.window
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        alertDialog.show()
        dialogBinding.btnOk.setOnClickListener{ view:View->
            openStoreListing(alertDialog,view)
        }
        dialogBinding.btnCancel.setOnClickListener{ view:View->
            dismissAlert(alertDialog,view)
        }
    }

    /**
     * Same layout as showRatingPrompt, but the texts are replaced after show and layoutExtra is
     * hidden. OK installs the downloaded update, and Cancel only closes the dialog.
     */
    private fun showUpdateDialog() {
        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        builder.setCancelable(false)
        val dialogBinding = DialogUpdateBinding.bind(layoutInflater.inflate(R.layout.dialog_update, null))
        builder.setView(dialogBinding.root)
        val alertDialog = builder.create()
        val window = alertDialog.window!!
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        alertDialog.show()
        dialogBinding.tvTitle.text = this.getString(R.string.update_title)
        dialogBinding.tvMessage.text = (this.getString(R.string.update_info))
        dialogBinding.btnOk.text = (this.getString(R.string.yes_btn))
        dialogBinding.layoutExtra.visibility = View.GONE
        dialogBinding.btnOk.setOnClickListener { view: View ->
            onUpdateConfirmClick(alertDialog, view)
        }
        dialogBinding.btnCancel.setOnClickListener { view: View ->
            dismissUpdateDialog(alertDialog, view)
        }
    }

    /**
     * Requests the FLEXIBLE flow, which downloads in the background and reports through
     * installStateListener; the user's choice comes back to onActivityResult under
     * updateRequestCode. A SendIntentException is only printed.
     */
    private fun startUpdateFlow(info: AppUpdateInfo) {
        try {
            appUpdateManager?.startUpdateFlowForResult(
                info,
                AppUpdateType.FLEXIBLE,
                this,
                updateRequestCode
            )
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    /**
     * Compares two version ints from AppPrefs. When they differ, it resets the rating state (not
     * submitted, prompt allowed, show count 0) and stores the current value as old, so the reset
     * happens once per change. Example: old 0 and current 12 trigger a reset that makes old 12;
     * the next call sees 12 == 12 and skips the reset. checkRatingDialog runs either way.
     */
    private fun checkAppVersionForRating() {
        val appOldVersion = AppPrefs.getInstance(context)!!.getInt("app_version_old",0)
        val CurrentAppVersion = AppPrefs.getInstance(context)!!.getInt("app_current_version",0)
        AppLogger.d("rateShow--Callrating-appOldVersion-->$appOldVersion--CurrentAppVersion-->$CurrentAppVersion")
        if (CurrentAppVersion != appOldVersion) {
            AppLogger.d("rateShow--Callrating- !=")
            AppPrefs.getInstance(context)?.putBoolean("rating_submit", false)
            AppPrefs.getInstance(context)?.putBoolean("dialog_cancel_day_number", true)
            AppPrefs.getInstance(context)?.putInt("dialog_cancel_day_number_second_time", 0)
            AppPrefs.getInstance(context)?.putInt("app_version_old", CurrentAppVersion)
        } else {
            AppLogger.d("rateShow--Callrating-- == ")
        }
        checkRatingDialog()
    }

    /**
     * appUpdateInfo is a Play task whose success listener runs later. A failed task has no
     * listener attached here, so a failed check ends without any effect.
     */
    fun initAppUpdate() {
        // Initialize the Google Play In-App Update Manager
        appUpdateManager = AppUpdateManagerFactory.create(this)
        // Check if an update is available
        val appUpdateInfoTask = appUpdateManager!!.appUpdateInfo
        // Create the success listener for update checks
        val onSuccessListenerUpdate = OnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            // An update is available that may be installed flexibly or immediately
            if (((appUpdateInfo.updateAvailability()
                        == UpdateAvailability.UPDATE_AVAILABLE)
                        && appUpdateInfo.isUpdateTypeAllowed(
                    AppUpdateType.FLEXIBLE
                ))
                || ((appUpdateInfo.updateAvailability()
                        == UpdateAvailability.UPDATE_AVAILABLE)
                        && appUpdateInfo.isUpdateTypeAllowed(
                    AppUpdateType.IMMEDIATE
                ))
            ) {
                // Reached when an update is available and at least one update type is allowed.
                startUpdateFlow(appUpdateInfo)
            }
        }
        // Check for update availability
        appUpdateInfoTask.addOnSuccessListener(onSuccessListenerUpdate)
        // Install progress goes to handleInstallState until the listener is removed.
        appUpdateManager!!.registerListener(installStateListener)
    }

    /**
     * Shows the rating dialog only when rating_submit is false, getClickCount() is exactly 2, the
     * prompt flag is set (either still set, or set again because enough days have passed) and
     * fewer than two showings have been counted. Each showing clears the flag, stamps the time and
     * raises the count. In this file only checkAppVersionForRating resets that count, so at most
     * two showings happen between resets.
     */
    fun checkRatingDialog() {
        val ratingSubmit: Boolean = AppPrefs.getInstance(context)!!.getBoolean("rating_submit", false)
        AppLogger.d("rateShow--checkRatingUpdate--ratingSubmit-->$ratingSubmit")
        if (!ratingSubmit) {
            val backspaceCount: Int = MyApplication.getInstance().getClickCount()
            AppLogger.d("rateShow--checkRatingUpdate--backspaceCount-->$backspaceCount")
            // show rating first dialog
            if (backspaceCount == 2) {
                // With no stored time, the default text is parsed as the last showing; toLong
                // throws NumberFormatException if the stored text is not a number.
                val lastTime: String =
                    AppPrefs.getInstance(context)?.getString(
                        "dialog_cancel_day_number_last_time",
                        "900000000"
                    )!!
                val ratingDuration: String =
                    AppPrefs.getInstance(context)?.getString("rating_dialog_duration", "7")!!
                val currentTime: Long = System.currentTimeMillis()
                val diff: Long = currentTime - lastTime.toLong()
                // ratingDuration days expressed in milliseconds. Example: the default "7" gives 7
                // × 86400000 = 604800000 ms, so the flag is set again once that much time has
                // passed since the last stamp. toInt throws on non-numeric text.
                val dateDifference: Long = ratingDuration.toInt() * 86400000L
                if (diff >= dateDifference) {
                    AppLogger.d("rateShow--ShowDialog--After-24-hours-After")
                    AppPrefs.getInstance(context)?.putBoolean("dialog_cancel_day_number", true)
                }
                isCancelDialog = AppPrefs.getInstance(context)!!.getBoolean(
                    "dialog_cancel_day_number",
                    true
                )
                AppLogger.d("rateShow--checkRatingUpdate--isCancelDialog-->$isCancelDialog")
                if (isCancelDialog) {
                    var dialogCount: Int = AppPrefs.getInstance(context)!!.getInt(
                        "dialog_cancel_day_number_second_time",
                        0
                    )
                    AppLogger.d("rateShow--checkRatingUpdate--secondTimeShowDialog-if-val-3 than not show->$dialogCount")
                    // Example: counts 0 and 1 pass; after the second showing the count is 2, and
                    // this check fails until checkAppVersionForRating resets the count to 0.
                    if (dialogCount < 2) {
                        AppPrefs.getInstance(context)?.putBoolean("is_like_dislike", true)
                        MyApplication.getInstance()
                            .showRatingDialog(context, "HomeActivity")
                        // Rating dialog showing
                        AppPrefs.getInstance(context)?.putBoolean("dialog_cancel_day_number", false)
                        AppPrefs.getInstance(context)?.putString(
                            "dialog_cancel_day_number_last_time",
                            System.currentTimeMillis().toString()
                        )
                        AppLogger.d("rateShow--checkRatingUpdate--secondTimeShowDialog--dialogCount-->$dialogCount")
                        ++dialogCount
                        AppPrefs.getInstance(context)?.putInt(
                            "dialog_cancel_day_number_second_time",
                            dialogCount
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs on each back press. When the stored bottom-dialog version differs from this build's
     * versionCode, rating_submit is cleared, so showWaitEnjoyDialog can offer the enjoy sheet
     * again.
     */
    private fun checkVersionCode() {
        bottomDialogVersion = AppPrefs.getInstance(context)!!.getInt("app_version_bottom_dialog", 0)
        try {
            // A NameNotFoundException for the app's own package is only printed, and
            // currentVersionCode keeps its earlier value.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            currentVersionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        if (bottomDialogVersion != currentVersionCode) {
            AppPrefs.getInstance(context)?.putBoolean("rating_submit", false)
        }
        showWaitEnjoyDialog()
    }

    /**
     * Picks the back-press sheet from rate_exit (default "on") and the rating prefs. With "on",
     * not yet rated and the prompt flag set, the enjoy sheet shows; the flag is then cleared and
     * the time stamped, which starts the wait that checkRatingDialog measures. Not rated without
     * the flag gives the exit sheet, and any other rate_exit value shows the exit sheet directly.
     * Every sheet uses the same fragment tag.
     */
    fun showWaitEnjoyDialog() {
        AppLogger.d("Ad Issue--checkUpdateDialog call-->")
        val isLikeDis = AppPrefs.getInstance(this)?.getString("rate_exit", "on")
        // is_like_dislike is set to true on every back press, before any branch is chosen.
        AppPrefs.getInstance(context)?.putBoolean("is_like_dislike", true)
        if (isLikeDis.equals("on")) {
            isCancelDialog = AppPrefs.getInstance(context)!!.getBoolean(
                "dialog_cancel_day_number",
                true
            )
            ratingSubmitted = AppPrefs.getInstance(context)!!.getBoolean("rating_submit", false)
            if (!ratingSubmitted) {
                if (isCancelDialog) {
                    EnjoyAppBottomSheetDialog(this).show(
                        supportFragmentManager,
                        "waitEnjoyBottomSheetDialog"
                    )
                    AppPrefs.getInstance(context)?.putBoolean("dialog_cancel_day_number", false)
                    val currentTimeMillis = System.currentTimeMillis()
                    AppPrefs.getInstance(context)?.putString(
                        "dialog_cancel_day_number_last_time",
                        currentTimeMillis.toString()
                    )
                } else {
                    ExitFromAppFragment(this).show(
                        supportFragmentManager,
                        "waitEnjoyBottomSheetDialog"
                    )
                }
            }
        } else {
            ExitFromAppFragment(this).show(
                supportFragmentManager,
                "waitEnjoyBottomSheetDialog"
            )
        }
        // ratingSubmitted is refreshed only in the "on" branch above; when rate_exit is "on" and
        // the user has rated, this is the only place a sheet is shown.
        if (ratingSubmitted) {
            AppLogger.d("Ad Issue--ExitFromAppFragment call-->")
            ExitFromAppFragment(this).show(
                supportFragmentManager,
                "waitEnjoyBottomSheetDialog"
            )
        }
    }

    /**
     * Stacks the ModuleData items top to bottom, each as a card or an ad slot. Each item is built
     * in its own try, so a missing key or a malformed text_color skips only that item while the
     * rest still appear.
     */
    fun createVerticalModules(context: Context, array: JSONArray): LinearLayout {
        val verticalLayout = LinearLayout(this)
        verticalLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        verticalLayout.orientation = LinearLayout.VERTICAL
        for (i in 0 until array.length()) {
            try {
                val jsonObject = array.getJSONObject(i)
                val moduleName = jsonObject.getString("module_name")
                // An AD item becomes a bordered slot with minimum height app_Ad_Min_Hieght,
                // holding an "AD" badge above a centred placeholder text; the outer slot is the
                // container passed to loadNativeAd.
                if ((moduleName == "AD")) {
                    val frameLayoutNativeAd = RelativeLayout(this)
                    frameLayoutNativeAd.id = View.generateViewId()
                    val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    val marginInPx = frameLayoutNativeAd.resources.getDimensionPixelSize(R.dimen.marginbottom_home)
                    params.setMargins(0, marginInPx, 0, 0)
                    frameLayoutNativeAd.layoutParams = params
                    frameLayoutNativeAd.background = ContextCompat.getDrawable(
                        context, R.drawable.light_pink_border_rect
                    )
                    // Inner layout for ad content
                    val nativeAdLayout = RelativeLayout(this)
                    nativeAdLayout.layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    val minHeight = nativeAdLayout.resources.getDimensionPixelSize(R.dimen.app_Ad_Min_Hieght)
                    nativeAdLayout.minimumHeight = minHeight

                    // Add "AD" text above native ad
                    val adLabelLayout = LinearLayout(this)
                    adLabelLayout.id = View.generateViewId()
                    adLabelLayout.orientation = LinearLayout.VERTICAL
                    adLabelLayout.visibility = View.VISIBLE
                    adLabelLayout.layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )

                    val adText = TextView(this)
                    adText.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    adText.background = ContextCompat.getDrawable(context, R.drawable.circle_shape)
                    adText.typeface = ResourcesCompat.getFont(context, R.font.silka)
                    adText.setPadding(4, 0, 4, 0)
                    adText.setText(R.string.adSign)
                    adText.setTextColor(ContextCompat.getColor(context, R.color.black))
                    adText.textSize = 10f

                    val nativeAdContainer = TextView(this)
                    nativeAdContainer.id = View.generateViewId()
                    val params2 = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    params2.addRule(RelativeLayout.CENTER_IN_PARENT)
                    nativeAdContainer.layoutParams = params2
                    nativeAdContainer.setText(R.string.ad)
                    nativeAdContainer.setTextColor(ContextCompat.getColor(context, R.color.grayInActive))
                    nativeAdContainer.textSize = 18f
                    // Add views to hierarchy
                    adLabelLayout.addView(adText)
                    nativeAdLayout.addView(adLabelLayout)
                    nativeAdLayout.addView(nativeAdContainer)
                    frameLayoutNativeAd.addView(nativeAdLayout)
                    // loadNativeAd runs here on the builder's thread, before the slot is attached;
                    // a later successful load fills the slot wherever it is by then.
                    loadNativeAd(frameLayoutNativeAd)
                    verticalLayout.addView(frameLayoutNativeAd)
                } else {
                    // A card item needs module_icon, module_description, module_detail and
                    // module_style.text_color; a missing one throws, and that item is skipped.
                    val moduleIcon = jsonObject.getString("module_icon")
                    val moduleDescription = jsonObject.getString("module_description")
                    val moduleDetail = jsonObject.getJSONObject("module_detail")
                    val moduleStyle = jsonObject.getJSONObject("module_style")
                    val textColor = moduleStyle.getString("text_color")
                    val moduleCard = ConstraintLayout(context)
                    moduleCard.id = View.generateViewId()
                    val params = ConstraintLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    val marginInPx = moduleCard.resources.getDimensionPixelSize(R.dimen.marginbottom_home)
                    params.setMargins(0, marginInPx, 0, 0)
                    moduleCard.layoutParams = params
                    val myDrawable = ContextCompat.getDrawable(
                        this, R.drawable.light_pink_border_rect
                    )!!
                    val myWrappedDrawable = DrawableCompat.wrap(myDrawable)
                    moduleCard.setBackground(myWrappedDrawable)
                    val paddingInPx = moduleCard.resources.getDimensionPixelSize(R.dimen.marginbottom_home)
                    moduleCard.setPadding(0, paddingInPx, 0, paddingInPx)
                    // Create the module icon
                    val ivMirror = ImageView(context)
                    ivMirror.id = View.generateViewId()
                    // The icon is a fixed 75 dp square; example: at density 2.0, dpToPx gives 150
                    // px per side.
                    val layoutParamsImageHeight = ConstraintLayout.LayoutParams(
                        dpToPx(75, context), dpToPx(75, context)
                    )
                    val marginInPxIvname = ivMirror.resources.getDimensionPixelSize(R.dimen.margin_left_home)
                    layoutParamsImageHeight.setMargins(marginInPxIvname, 0, 0, 0)
                    ivMirror.setLayoutParams(layoutParamsImageHeight)
                    ivMirror.setPadding(
                        dpToPx(6, this),
                        dpToPx(6,this),
                        dpToPx(6, this),
                        dpToPx(6,this)
                    )
                    // Custom function to load images with Glide
                    runOnUiThread { loadLayoutIcon(moduleIcon, ivMirror) }
                    // Create the column for the module name and description
                    val textColumn = LinearLayout(context)
                    textColumn.id = View.generateViewId()
                    textColumn.orientation = LinearLayout.VERTICAL
                    textColumn.gravity = Gravity.CLIP_VERTICAL
                    // Width 0 in a ConstraintLayout means match constraints: with its start tied
                    // to the icon's end and its end to the parent, the column takes the rest of
                    // the card's width.
                    val layoutParams1 = ConstraintLayout.LayoutParams(
                        0, ConstraintLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams1.marginStart = dpToPx(8,context)
                    textColumn.layoutParams = layoutParams1
                    val tvModuleName = TextView(context)
                    tvModuleName.id = View.generateViewId()

                    // module_name is parsed as HTML, so tags in it style the title;
                    // Color.parseColor on the next line throws on a malformed text_color, which
                    // skips the whole card.
                    tvModuleName.text = HtmlCompat.fromHtml(moduleName, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    tvModuleName.setTextColor(Color.parseColor(textColor))
                    tvModuleName.textSize = 21f
                    val tvModuleDescription = TextView(context)
                    tvModuleDescription.id = View.generateViewId()
                    tvModuleDescription.text = moduleDescription
                    tvModuleDescription.setTextColor(ContextCompat.getColor(context, R.color.gray_black))
                    // setTextSize without a unit takes sp, so the pixel size of _13ssp is divided
                    // by scaledDensity. Example: 39 px at a scaledDensity of 3.0 gives 13 sp.
                    tvModuleDescription.textSize = (context.resources.getDimension(R.dimen._13ssp))/context.resources.displayMetrics.scaledDensity
                    val params1 = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    params1.topMargin = dpToPx(2,context)
                    tvModuleDescription.layoutParams = params1
                    textColumn.addView(tvModuleName)
                    textColumn.addView(tvModuleDescription)
                    moduleCard.addView(ivMirror)
                    moduleCard.addView(textColumn)
                    val constraintSet = ConstraintSet()
                    // clone must come after both children are added, because it copies the
                    // constraints of the views present at that moment; applyTo then writes the
                    // edited set back.
                    constraintSet.clone(moduleCard)
                    // Constrain the icon
                    constraintSet.connect(
                        ivMirror.id,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START
                    )
                    constraintSet.connect(
                        ivMirror.id,
                        ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP
                    )
                    // With both top and bottom tied to the parent, the icon is centred vertically
                    // within the padded card.
                    constraintSet.connect(
                        ivMirror.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )
                    // Constrain the text column
                    constraintSet.connect(
                        textColumn.id,
                        ConstraintSet.START,
                        ivMirror.id,
                        ConstraintSet.END
                    )
                    constraintSet.connect(
                        textColumn.id,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END
                    )
                    constraintSet.connect(
                        textColumn.id,
                        ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP
                    )
                    constraintSet.connect(
                        textColumn.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )
                    // The click passes only module_detail, so module_type and the other routing
                    // keys must sit inside that object.
                    moduleCard.setOnClickListener { view: View -> onModuleClick(moduleDetail, view) }
                    constraintSet.applyTo(moduleCard)
                    verticalLayout.addView(moduleCard)
                }
            } catch (e: Exception) {
                Log.d("TagError", "Err->" + e.message)
            }
        }
        return verticalLayout
    }

    /**
     * Builds one row of equal-weight columns from the array. Unlike createVerticalModules there is
     * no per-item try: a missing key throws JSONException up to buildHomeModules, which then
     * attaches no rows at all. An AD item here is only a centred label, and no native ad is loaded
     * for it.
     */
    fun createHorizontalModules(horizontalModulesArr: JSONArray): LinearLayout {
        val horizontalLayout = LinearLayout(this)
        val horizontalLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val marginInPx = resources.getDimensionPixelSize(R.dimen.marginbottom_home)
        horizontalLayoutParams.topMargin = marginInPx
        horizontalLayout.layoutParams = horizontalLayoutParams
        horizontalLayout.orientation = LinearLayout.HORIZONTAL
        for (j in 0 until horizontalModulesArr.length()) {
            val innerJsonObject = horizontalModulesArr.getJSONObject(j)
            // one equally weighted column per inner module
            val innerLayout = LinearLayout(this)
            val innerLayoutParams = LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1f
            )
            // Only the second column gets a start margin, which forms the gap between two columns;
            // any later column gets none.
            if ((j == 1)) {
                val marginLeft = resources.getDimensionPixelSize(R.dimen.marginbottom_home)
                innerLayoutParams.setMargins(marginLeft, 0, 0, 0)
            }
            innerLayout.layoutParams = innerLayoutParams
            innerLayout.orientation = LinearLayout.VERTICAL
            // This background stays for AD items; card items replace it below with
            // light_pink_border_rect.
            innerLayout.setBackgroundResource(R.drawable.pink_border_bluerect)

             val moduleName = innerJsonObject.getString("module_name")
            if ((moduleName == "AD")) {
                val adTextView = TextView(this)
                val layoutParamsAd = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                layoutParamsAd.gravity = Gravity.CENTER
                val marginAdTop = adTextView.resources.getDimensionPixelSize(R.dimen.marginbottom_10dp)
                val marginAdBottom = adTextView.resources.getDimensionPixelSize(R.dimen.margintop_AdTitle)
                layoutParamsAd.setMargins(0, marginAdTop, 0, marginAdBottom)
                adTextView.layoutParams = layoutParamsAd
                adTextView.gravity = Gravity.CENTER
                adTextView.text = this.getString(R.string.ad)
                adTextView.setTextColor(ContextCompat.getColor(this, R.color.grayInActive))
                adTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                adTextView.typeface = ResourcesCompat.getFont(this, R.font.silka)
                innerLayout.addView(adTextView)
            } else {
                 val moduleIcon = innerJsonObject.getString("module_icon")
                val moduleStyle = innerJsonObject.getJSONObject("module_style")
                val moduleDetail = innerJsonObject.getJSONObject("module_detail")
                 val textColor = moduleStyle.getString("text_color")
                 val myDrawable = ContextCompat.getDrawable(
                    this, R.drawable.light_pink_border_rect
                )!!
                 val myWrappedDrawable = DrawableCompat.wrap(myDrawable)
                innerLayout.setBackground(myWrappedDrawable)
                val innerImageView = ImageView(this)
                 // The column icon is an 80 dp square; example: at density 3.0 it is 240 px per
                 // side.
                 val imageViewParams = LinearLayout.LayoutParams(
                    dpToPx(80, this),dpToPx(80, this)
                )
                imageViewParams.gravity = Gravity.CENTER
                val marginImageVTop = innerImageView.resources.getDimensionPixelSize(R.dimen.marginbottom_home)
                val marginImageVBotom =
                    innerImageView.resources.getDimensionPixelSize(R.dimen.marginbottom_10dp)

                imageViewParams.setMargins(0, marginImageVTop, 0, marginImageVBotom)
                // Add padding
                innerImageView.setPadding(
                    dpToPx(6,this),
                    dpToPx(6,this),
                    dpToPx(6, this),
                    dpToPx(6,this)
                )
                innerImageView.layoutParams = imageViewParams
                runOnUiThread { loadChildIcon(moduleIcon, innerImageView) }
                 val recTextView = TextView(this)
                 val recTextViewLayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                recTextViewLayoutParams.gravity = Gravity.CENTER
                val ml = recTextView.resources.getDimensionPixelSize(R.dimen.marginbottom_10dp)
                val mt = recTextView.resources.getDimensionPixelSize(R.dimen.marginbottom_10dp)
                val mr = recTextView.resources.getDimensionPixelSize(R.dimen.marginbottom_10dp)
                val mb = recTextView.resources.getDimensionPixelSize(R.dimen.marginbottom_home)
                recTextViewLayoutParams.setMargins(ml, mt, mr, mb)
                recTextView.layoutParams = recTextViewLayoutParams
                recTextView.gravity = Gravity.CENTER
                recTextView.text = HtmlCompat.fromHtml(moduleName, HtmlCompat.FROM_HTML_MODE_LEGACY)
                recTextView.maxLines = 2
                recTextView.ellipsize = TextUtils.TruncateAt.MARQUEE
                recTextView.setTextColor(Color.parseColor(textColor))
                recTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                recTextView.typeface = ResourcesCompat.getFont(this, R.font.silka)
                innerLayout.setOnClickListener { view: View ->
                    onChildModuleClick(
                        moduleDetail,
                        view
                    )
                }
                innerLayout.addView(innerImageView)
                innerLayout.addView(recTextView)
            }
            horizontalLayout.addView(innerLayout)
        }
        val childCount = horizontalLayout.childCount
        Log.d("TagChild", "Child->$childCount")
        // weightSum 2 gives each of two columns half the width. With exactly one child, weightSum
        // 1 lets that child span the whole row instead of half of it.
        horizontalLayout.weightSum = if ((horizontalLayout.childCount != 1)) 2f else 1f
        return horizontalLayout
    }

    // The data-file decoder, callable without a live home screen (MyApplication.loadDataFromFile).
    companion object {
    /**
     * Only the algorithm name is given, so the provider's default mode and padding for Blowfish
     * apply.
     */
    private val cipherAlgorithm = "Blowfish"

    /**
     * Decodes one Base64 payload and decrypts it with a key built from FileUtils.printHashKey's
     * text encoded as UTF-8; the key is recomputed on every call. On a caught cipher error it
     * returns the empty string and raises the failure flag through handleDecryptError.
     * Base64.decode throws IllegalArgumentException for malformed input, and none of these catches
     * handle it, so it reaches the caller.
     */
    fun decryptValue(context: Context, s: String): String {
        var decryptedText = ""
        try {
            val key = FileUtils.printHashKey(context)
            val keyBytes = key.toByteArray(charset("UTF-8"))
            val keySpec = SecretKeySpec(keyBytes, cipherAlgorithm)
            val cipher = Cipher.getInstance(cipherAlgorithm)
            cipher.init(Cipher.DECRYPT_MODE, keySpec)
            val decryptedBytes = cipher.doFinal(Base64.decode(s, Base64.DEFAULT))
            // A success clears the app-wide failure flag, so after a run with mixed results the
            // flag holds the outcome of the last value decrypted.
            MyApplication.getInstance().isDataLoaded = false
            decryptedText = String(decryptedBytes, charset("UTF-8"))
        } catch (e: NoSuchAlgorithmException) {
            handleDecryptError(e)
        } catch (e: NoSuchPaddingException) {
            handleDecryptError(e)
        } catch (e: InvalidKeyException) {
            handleDecryptError(e)
        } catch (e: BadPaddingException) {
            handleDecryptError(e)
        } catch (e: IllegalBlockSizeException) {
            handleDecryptError(e)
        }
        return decryptedText
    }

    /**
     * Sets the same failure flag and message that JsonFileLoader.run uses, but does not throw, so
     * the walk in decryptJsonObject moves on to the next value.
     */
    private fun handleDecryptError(e: Exception) {
        Log.d("TagException", "Decrypt->" + e.message)
        MyApplication.getInstance().isDataLoaded = true
        MyApplication.errorMessage = e.message!!
    }

    // Decode the typed-prefixed text like "NUM:abc..." → JsonElement
     fun decodeTypedValue(context: Context, n: String): JsonElement? {
        // Recorded before any check, so after a thrown error it holds the input that caused it.
        MyApplication.lastEncryptedValue = n
        // limit = 2 splits at the first colon only. Example: "STR:ab:cd" gives prefix STR and
        // payload ab:cd, while text with no colon gives a single part and throws below.
        val parts =
            n.split(":".toRegex(), limit = 2)
                .toTypedArray()
        if (parts.size != 2) throw IllegalArgumentException("Invalid encrypted text format")

        val prefix = parts[0]
        val base64Encrypted = parts[1]
        val decryptedText = decryptValue(context, base64Encrypted)

        // An empty decryption, which is also what decryptValue returns on failure, yields null
        // instead of a typed value.
        if (decryptedText == "" || decryptedText.isEmpty()) return null

        // STR keeps the text as is. NUM is parsed by Gson into a Number. BOOL is true only for
        // "true" in any letter case, so any other text becomes false. Any other prefix throws.
        return when (prefix) {
            "STR" -> JsonPrimitive(decryptedText)
            "NUM" -> JsonPrimitive(Gson().fromJson(decryptedText, Number::class.java))
            "BOOL" -> JsonPrimitive(decryptedText.toBoolean())
            else -> throw IllegalArgumentException("Unknown type prefix: $prefix")
        }
    }

     /**
      * Walks the parsed tree in place and replaces each primitive value with its decoded form,
      * under the same key. Arrays are entered only for their object items, so primitives sitting
      * directly in an array are left as they are. When decodeTypedValue returns null, Gson's add
      * stores JsonNull, so a value that decrypts to empty text becomes null in the saved file. Any
      * exception from decoding stops the walk and reaches the caller's catch (JsonFileLoader.run,
      * MyApplication.decryptDataFile).
      */
     fun decryptJsonObject(context: Context, obj: JsonObject) {
        for (key in obj.keySet()) {
            val value = obj[key]
            if (value.isJsonObject) {
                decryptJsonObject(context, value.asJsonObject)
            } else if (value.isJsonArray) {
                val arr = value.asJsonArray
                for (item in arr) {
                    if (item.isJsonObject) {
                        decryptJsonObject(context, item.asJsonObject)
                    }
                }
            } else if (value.isJsonPrimitive) {
                // asString works for every primitive kind, so a bare number or boolean is turned
                // into text and still needs a prefix and colon, or the split check throws.
                val encryptedValue = value.asString
                val decryptedElement = decodeTypedValue(context, encryptedValue)
                // add with a key that already exists replaces its value, so the key set being
                // iterated keeps its size.
                obj.add(key, decryptedElement)
            }
        }
    }
    }

     /**
      * Multiplies by the display density and truncates toward zero. Example: 6 dp at density 2.625
      * gives 15.75, returned as 15 px.
      */
     fun dpToPx(dp: Int, context: Context): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }


    /**
     * The back callback is always enabled, so back presses never reach the default finish.
     * checkVersionCode runs instead, and the chain it starts ends with at least one bottom sheet.
     */
    private fun addListener(){
        binding.ivSettings.setOnClickListener { view: View ->
            onSettingsClick(
                view
            )
        }
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                checkVersionCode()
            }
        })
    }
    /**
     * Builds a banner only if at least one of the two app ad IDs is non-empty. When createView
     * returns null, the container is hidden. When both IDs are empty, the container is left
     * untouched.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().MER_ADS_ID.equals("", ignoreCase = true) ||
                !MyApplication.getInstance().PUB_ADS_ID.equals("", ignoreCase = true)
            ) {
                val bannerView = BannerAd(this).createView()
                if ((bannerView != null)) {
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

     /**
      * loadingDialog is created first because the fetch paths dereference it with !!. The
      * update-check flag lives on the app object, so recreating this activity does not
      * start a second check.
      */
     private fun init() {
        loadingDialog = MyApplication.getInstance().createLoadingDialog(this)

        if ((!MyApplication.getInstance().updateCheckStarted)) {
            MyApplication.getInstance().updateCheckStarted = true
            initAppUpdate()
        }

        val filePath = (MyApplication.getInstance()
            .getFilesDirPath(this) + File.separator + MyApplication.decryptedDataFileName)
        // With the decrypted file present, modules are built from it; otherwise an existing
        // encrypted file is decrypted in the background. With neither file, init starts no load.
        if (File(filePath).exists()) {
            MyApplication.getInstance().loadDataFromFile(this)
            addDynamicLayout()
        } else if (File(filesDir, MyApplication.encryptedDataFileName).exists()) loadJsonInBackground()

        val languageManager = LanguageManager(this)

        // Store the decrypted data under the key of the selected language
        val decryptedFile = File(this.filesDir, MyApplication.decryptedDataFileName)
        // The copy runs only if the decrypted file already exists when init reaches this point; a
        // file that loadJsonInBackground writes later is not copied here.
        if (decryptedFile.exists()) {
            val jsonContent = FileUtils.readFileContent(decryptedFile)
            val currentLangCode = PrefsHelper.getInstance(context).getString("SELECTED_LANG_CODE", "en")
            val key = languageManager.getLanguageDataKey(currentLangCode!!)
            PrefsHelper.getInstance(this).putString(key, jsonContent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The app object gets this instance and starts the home interstitial and exit native ad
        // loads before the module layout is built.
        MyApplication.getInstance().homeActivityAlt = this
        MyApplication.getInstance().loadHomeInterstitialAd()
        MyApplication.getInstance().loadExitNativeAd()
        bannerAdsLoadProcess()
        init()
        addListener()

        // All_Back is cleared on every creation, so the feedback sheet in onResume shows only if
        // another screen sets it to back_all after this point.
        PrefsHelper.getInstance(this).putString("All_Back", "")
    }
    
    override fun onRestart() {
        super.onRestart()
        // onRestart is followed by onStart and onResume, so on a return to this screen
        // checkAppVersionForRating runs here and again in onResume.
        checkAppVersionForRating()
    }

    override fun onResume() {
        super.onResume()
        AppLogger.d("Ad Issue--onResume--Home-->")
        // Refreshed on every resume, so the app object points at the most recently resumed home
        // screen.
        MyApplication.getInstance().setHomeActivity(this)

        // The feedback sheet needs both the back_all marker and ExitFromAppManager's canShow;
        // markShown then records the showing with that manager.
        val exitFromAppManager = ExitFromAppManager(this)
        val allBack = PrefsHelper.getInstance(this).getString("All_Back", "")
        if (allBack == "back_all" && exitFromAppManager.canShow()) {
            ResultFeedbackBottomSheet(this, "Zodiac Results")
                .show(supportFragmentManager, "waitEnjoyBottomSheetDialog")
            exitFromAppManager.markShown()
        }
        checkAppVersionForRating()
    }

    override fun onDestroy() {
        super.onDestroy()
        // In an instance that never ran initAppUpdate, appUpdateManager is null and this call does
        // nothing.
        unregisterInstallListener()
    }
}
