/*
 * Runs the app's launch screen. Remote config is loaded off the main thread, then the screen shows
 * either the first-launch layout with its buttons or the regular loading path. The regular path
 * compares the language file's MD5 with the stored one and, when needed, downloads it from the
 * primary server, then the backup server, then copies the bundled asset. Each success path ends in
 * scheduleNavigation, which waits two seconds, starts loading the home native ads, and either
 * shows the splash interstitial or goes straight to the next screen. The flags read from AppPrefs
 * in initSplash and the single splashHandler are the state these steps share.
 */
package com.example.soulcompanion.activity

import ads.InterstitialAdListener
import ads.PrefsHelper
import com.example.soulcompanion.R
import base.BaseActivity
import androidx.lifecycle.lifecycleScope
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.settings.LanguageManager
import com.example.soulcompanion.settings.LanguagesListActivity
import databinding.ActivitySplashBinding
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.launch
import utils.AppPrefs
import utils.AppUtils
import utils.EdgeToEdgeHelper
import utils.FileUtils
import utils.LoadingDialog

class SplashActivity2 : BaseActivity() {

    private lateinit var binding: ActivitySplashBinding
    private lateinit var languageManager: LanguageManager
    /**
     * These three flags keep their false defaults until initSplash reads them from AppPrefs, and
     * navigateToNextScreen uses isFirstLaunch and isAboutUsFirstTime to pick the destination.
     */
    private var isAboutUsFirstTime: Boolean = false
    private var launcherButtonClicked: Boolean = false
    private var isFirstLaunch: Boolean = false
    /**
     * Created in initSplash, so any progressDialog?. call made before remote config finishes does
     * nothing.
     */
    private var progressDialog: LoadingDialog? = null
    val logTag = "SplashActivity2"

    /**
     * Attached to the shared splash interstitial only in showAdOrNavigate. Closing the ad is the
     * only callback that moves on to the next screen. A failed load only clears the shared ad, so
     * a later showAdOrNavigate takes its direct-navigation branch.
     */
    var interstitialAdListener: InterstitialAdListener =
        object : InterstitialAdListener {
            override fun adIntClose() {
                navigateToNextScreen()
                MyApplication.getInstance().logEventWithBundle("Splash_AdClose", Bundle())
                // The ad is cleared after navigating, so the instance that was already shown is
                // not offered again.
                MyApplication.getInstance().splashInterstitialAd = null
            }

            override fun adIntLoaded() {
                MyApplication.getInstance().logEventWithBundle("Splash_AdLoad", Bundle())
            }

            override fun adIntOpen() {
                MyApplication.getInstance().logEventWithBundle("Splash_AdShow", Bundle())
            }

            override fun adIntFailedToLoad() {
                MyApplication.getInstance().logEventWithBundle("Splash_AdFail", Bundle())
                MyApplication.getInstance().splashInterstitialAd = null
            }
        }

    override fun onBackPressed() {
        // Drops any pending delayed navigation, so leaving with Back does not still start the next
        // screen two seconds later.
        splashHandler?.removeCallbacksAndMessages(null)
        finish()
    }

    /**
     * Holds the one pending delayed navigation. scheduleNavigation replaces it each time, and Back
     * and onDestroy clear it.
     */
    private var splashHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        MyApplication.getInstance().splashActivity = this
        languageManager = LanguageManager(this)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The callback from initRemoteConfig may arrive on a background thread. initSplash is
        // posted to the main looper because it builds a dialog and changes views.
        Executors.newSingleThreadExecutor().execute {
            MyApplication.getInstance().initRemoteConfig {
                Handler(Looper.getMainLooper()).post { initSplash() }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A navigation still waiting in the handler would otherwise run after the activity is
        // gone.
        splashHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Ends by scheduling navigation or by showing the error layout; it returns no value.
     * isFirstLaunch is true only from the Get Started button, which forces a download even when
     * the hashes match. Example: stored and current MD5 are equal, it is not the first launch, and
     * the network is up, so no download happens and navigation is scheduled at once.
     */
    private suspend fun checkAndDownloadData(isFirstLaunch: Boolean) {
        try {
            val languageCode = languageManager.currentLanguage().code()
            val filePath = languageManager.languageFilePath()
            val storedMd5 = languageManager.storedMd5(languageCode)

            // A missing file gives an empty current hash, which always meets the download
            // condition when the network is up.
            val currentMd5 = if (File(filePath).exists()) {
                EdgeToEdgeHelper.md5Of(File(filePath))
            } else {
                ""
            }
            Log.d(logTag, "Language Code: $languageCode")
            Log.d(logTag, "Stored MD5: $storedMd5")
            Log.d(logTag, "Current File MD5: $currentMd5")
            Log.d(logTag, "Is First Launch: $isFirstLaunch")

            // Download only when the local file is missing or outdated, or on first launch, and the network is up
            if ((currentMd5.isEmpty() || currentMd5 != storedMd5 || isFirstLaunch) &&
                MyApplication.getInstance().isNetworkAvailable(this)
            ) {
                Log.d(logTag, "Content needs update, starting download")

                // The blocking dialog appears only when there is no usable file yet. Updating an
                // existing file runs behind the plain loading layout.
                if (isFirstLaunch || currentMd5.isEmpty()) {
                    runOnUiThread { progressDialog?.show() }
                }
                // Order of sources: primary server, then backup server, then the bundled asset in
                // fallbackToAssets.
                var downloadSuccess = languageManager.downloadFromPrimaryServer()

                if (!downloadSuccess) {
                    Log.d(logTag, "Primary server download failed, trying backup server")
                    downloadSuccess = languageManager.downloadFromBackupServer()
                }

                if (downloadSuccess) {
                    Log.d(logTag, "Download successful, processing file")
                    if (languageManager.processDownloadedFile()) {
                        // The UI steps are skipped once the activity is finishing, but onDataReady
                        // still runs.
                        if (!isFinishing && !isDestroyed) {
                            runOnUiThread {
                                progressDialog?.dismiss()
                                scheduleNavigation()
                            }
                        }
                        languageManager.onDataReady()
                    } else {
                        Log.e(logTag, "Failed to process downloaded file")
                        fallbackToAssets()
                    }
                } else {
                    Log.e(logTag, "Both download attempts failed")
                    fallbackToAssets()
                }
            } else {
                runOnUiThread { scheduleNavigation() }
                languageManager.onDataReady()
            }
        } catch (e: Exception) {
            if (!isFinishing && !isDestroyed) {
                runOnUiThread {
                    progressDialog?.dismiss()
                    // The visibility check makes repeated error handling leave the layout as it
                    // already is.
                    if (binding.errorLayout.visibility != View.VISIBLE) {
                        binding.errorLayout.visibility = View.VISIBLE
                        binding.loadingLayout.visibility =
                            View.GONE
                    }
                }
            }
            Log.e(logTag, "Error checking/downloading data: ${e.message}")
        }
    }

    /**
     * Copies the bundled asset instead. If the copy fails or throws, the progress dialog is
     * dismissed, the error layout is shown and no navigation is scheduled.
     */
    private suspend fun fallbackToAssets() {
        Log.d(logTag, "Trying to use assets file as fallback")
        try {
            // Success dismisses the dialog before scheduling navigation. Failure leaves the user
            // on the error layout.
            if (languageManager.copyFromAssets()) {
                if (!isFinishing && !isDestroyed) {
                    runOnUiThread { progressDialog?.dismiss() }
                }
                scheduleNavigation()
            } else {
                progressDialog?.dismiss()
                if (binding.errorLayout.visibility != View.VISIBLE) {
                    binding.errorLayout.visibility = View.VISIBLE
                    binding.loadingLayout.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            Log.e(logTag, "Error in assets fallback: ${e.message}")
            progressDialog?.dismiss()
            if (binding.errorLayout.visibility != View.VISIBLE) {
                binding.errorLayout.visibility = View.VISIBLE
                binding.loadingLayout.visibility = View.GONE
            }
        }
    }

    private fun showAdOrNavigate() {
        // The ad is shown only if it has finished loading. The listener is set before show() so
        // that closing the ad navigates. If the ad is not loaded, navigation happens at once with
        // no waiting.
        if (MyApplication.getInstance().splashInterstitialAd != null && MyApplication.getInstance().splashInterstitialAd!!.isLoaded()) {
            MyApplication.getInstance().splashInterstitialAd!!.listener = interstitialAdListener
            MyApplication.getInstance().splashInterstitialAd!!.show(this)
        } else {
            navigateToNextScreen()
        }
    }

    /**
     * The progress dialog is created first so that checkAndDownloadData can show it later. The
     * first-launch key defaults to true, so a fresh install takes the first-time UI.
     */
    private fun initSplash() {
        progressDialog = LoadingDialog(this)
        Log.d(logTag, "Initializing Splash")
        isFirstLaunch = AppPrefs.getInstance(this)!!.getBoolean("is_first_launch", true)
        isAboutUsFirstTime = AppPrefs.getInstance(this)!!.getBoolean("is_about_us_first_time", false)
        launcherButtonClicked = AppPrefs.getInstance(this)!!.getBoolean("launcher_btn_click", false)
        // Ad loading starts here so the interstitial can be ready by the time the two-second delay
        // in scheduleNavigation ends.
        MyApplication.getInstance().loadSplashInterstitialAd()
        if (isFirstLaunch) {
            setupFirstTimeUi()
        } else {
            setupRegularUi()
        }
    }

    private fun scheduleNavigation() {
        // Cancelling the earlier post keeps it to one navigation. Example: calls at 0 s and 1.5 s
        // give a single run at 3.5 s.
        splashHandler?.removeCallbacksAndMessages(null)
        splashHandler = Handler(Looper.getMainLooper()).apply {
            postDelayed({
                MyApplication.getInstance().loadHomeNativeAd()
                MyApplication.getInstance().loadSecondaryHomeNativeAd()
                showAdOrNavigate()
            }, 2000)
        }
    }


    private fun navigateToNextScreen() {
        // Only the first-launch branch clears is_first_launch, so later launches take the regular
        // path. Example: not first launch, STARTAPP equals "lang" and isAboutUsFirstTime is false,
        // so the destination is HomeActivity. Any other STARTAPP value goes back to the language
        // list.
        val intent = if (isFirstLaunch) {
            AppPrefs.getInstance(this)!!.putBoolean("is_first_launch", false)
            Intent(this, LanguagesListActivity::class.java).apply { putExtra("isFromSetting", false) }
        } else {
            val appLanguage = PrefsHelper.getInstance(this).getString("STARTAPP", "")
            if (appLanguage == "lang") {
                if (isAboutUsFirstTime) {
                    Intent(this, UserDetailActivity::class.java)
                } else {
                    Intent(this, HomeActivity::class.java)
                }
            } else {
                Intent(
                    this,
                    LanguagesListActivity::class.java
                ).apply { putExtra("isFromSetting", false) }
            }
        }
        startActivity(intent)
        // Finishing removes the splash from the back stack.
        finish()
    }
    /**
     * Called only from setupFirstTimeUi, so these buttons are wired only on the first-launch
     * layout.
     */
    private fun bindClickListeners() {
        binding.getStartedButton.setOnClickListener {
            if (MyApplication.getInstance().isNetworkAvailable(this)) {
                binding.loadingLayout.visibility = View.VISIBLE
                binding.firstLaunchLayout.visibility = View.GONE
                binding.errorLayout.visibility = View.GONE
                // Passing true forces a download whatever the stored MD5 is.
                lifecycleScope.launch { checkAndDownloadData(true) }
            } else {
                binding.errorLayout.visibility = View.VISIBLE
                binding.loadingLayout.visibility = View.GONE
                binding.firstLaunchLayout.visibility = View.GONE
            }
        }


        binding.continueButton.setOnClickListener {
            if (MyApplication.getInstance().isNetworkAvailable(this)) {
                // Waits for the primary download and ignores its result, then shows loading and
                // schedules navigation. It does no MD5 check and uses no backup or asset fallback.
                lifecycleScope.launch {
                    languageManager.downloadFromPrimaryServer()
                    binding.loadingLayout.visibility = View.VISIBLE
                    binding.firstLaunchLayout.visibility = View.GONE
                    binding.errorLayout.visibility = View.GONE
                    scheduleNavigation()

                }
            } else {
                binding.errorLayout.visibility = View.VISIBLE
                binding.loadingLayout.visibility = View.GONE
                binding.firstLaunchLayout.visibility = View.GONE
            }
        }


        binding.privacyPolicyText.setOnClickListener {
            MyApplication.getInstance().openBrowser(
                this,
                "https://www.app-developer.example/privacy.php"
            )
        }
        binding.termsText.setOnClickListener {
            MyApplication.getInstance().openBrowser(
                this,
                "https://www.app-developer.example/terms-of-service.php"
            )
        }
        binding.submitButton.setOnClickListener {
            val emailStr: String = binding.emailInput.text.toString().trim().toString()
            val pwdStr: String = binding.passwordInput.text.toString().trim().toString()

            // Checks run in order: email, then password, then network. The first failure picks the
            // toast message. When all pass, runDatabaseCheck runs and the early return skips the
            // toast.
            val msgResId = when {
                emailStr.isEmpty() -> R.string.enterEmail
                pwdStr.isEmpty() -> R.string.enterPassword
                MyApplication.getInstance().isNetworkAvailable(this) -> {
                    runDatabaseCheck(emailStr, pwdStr)
                    return@setOnClickListener
                }

                else -> R.string.noInternetConnection
            }
            Toast.makeText(this, getString(msgResId), Toast.LENGTH_SHORT).show()
        }
    }


    private fun setupFirstTimeUi() {
        Log.d(logTag, "Setting up first-time experience")
        // Only the first-launch layout is visible, and nothing is downloaded until a button is
        // pressed.
        binding.loadingLayout.visibility = View.GONE
        binding.firstLaunchLayout.visibility = View.VISIBLE
        binding.errorLayout.visibility = View.GONE
        bindClickListeners()
    }

    private fun setupRegularUi() {
        Log.d(logTag, "Setting up regular launch")
        binding.loadingLayout.visibility = View.VISIBLE
        binding.firstLaunchLayout.visibility = View.GONE
        binding.errorLayout.visibility = View.GONE

        // Passing false lets the MD5 comparison decide whether to download.
        lifecycleScope.launch { checkAndDownloadData(false) }
    }

    private fun runDatabaseCheck(email: String, password: String) {
        // The button stays disabled until a FileUtils callback fires, which blocks repeated
        // submissions.
        binding.submitButton.isEnabled = false
        val languageFilePath = languageManager.databaseFilePath()
        var fileSize: Long = 0

        var fileHash = ""

        val file = File(languageFilePath)
        // A missing database file is reported with size 0 and an empty hash.
        if (file.exists()) {
            fileSize = FileUtils.getFileSize(file.absolutePath)
            fileHash = FileUtils.getMD5HashOfFile(file)
        }
        val deviceId = FileUtils.getDeviceId(this)
        val packageName = AppUtils.getPackageName(this)
        val logError = "Log Error->" + MyApplication.getInstance().placeholderAdIdY
        val startAppName = "Start Activity"
        val dbFilePath =  "File"
        val dbFileSize = fileSize
        val dbFileMd5 = fileHash

        // The server URLs come from AppPrefs, with the application's own server URLs as defaults
        // when the keys are absent.
        val primaryDatabaseUrl =
            AppPrefs.getInstance(this)!!
                .getString("android_db_file_server1_en", MyApplication.getInstance().getPrimaryServerUrl())
        val secondaryDatabaseUrl =
            AppPrefs.getInstance(this)!!
                .getString("android_db_file_server2_en", MyApplication.getInstance().getSecondaryServerUrl())

        FileUtils.checkDatabaseFile(
            email,
            packageName,
            "Decryption Error Main Json->",
            logError,
            startAppName,
            dbFilePath,
            dbFileSize,
            dbFileMd5,
            primaryDatabaseUrl,
            secondaryDatabaseUrl,
            deviceId,
            object : FileUtils.Callback {
                // Both outcomes close the whole task with finishAffinity. The button is re-enabled
                // only after finishing has started.
                override fun onContinue() {
                    finish()
                    finishAffinity()
                    binding.submitButton.isEnabled = true
                }

                override fun onExit() {
                    finish()
                    finishAffinity()
                    binding.submitButton.isEnabled = true
                }
            },
        )
    }
}
