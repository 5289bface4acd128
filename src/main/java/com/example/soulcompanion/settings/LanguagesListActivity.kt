/*
 * Shows a list of languages, lets the user pick one, saves it and applies it, then moves on to the
 * next screen. onCreate reads the saved language from LanguageManager into selectedIndex,
 * selectedLang and selectedCode, then builds the adapter from that index; the public
 * selectLanguage later overwrites the same three fields. The Done button runs applyLanguage, which
 * checks the network, saves the choice and, in a coroutine, loads or downloads the language. If
 * the language is not ready or cannot be applied, it falls back to bundled assets. Finally it
 * opens splash when opened from settings, or the next screen otherwise.
 */
package com.example.soulcompanion.settings

import adapter.LanguageAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.activity.AboutUsActivity
import com.example.soulcompanion.activity.SplashActivity2
import utils.AppInitializer
import utils.LoadingDialog
import databinding.ActivityLanguagesListBinding
import kotlinx.coroutines.launch
import com.example.soulcompanion.R
import ads.BannerAd
import ads.PrefsHelper

class LanguagesListActivity : BaseActivity() {

    lateinit var binding: ActivityLanguagesListBinding
    private var adapter: LanguageAdapter? = null

    /**
     * These three selection fields travel together: seeded from the saved language, replaced by
     * selectLanguage, and read by the Done button and saveLanguage.
     */
    private var selectedIndex = 0
    private var isFromSetting = false

    private lateinit var languageManager: LanguageManager
    var loadingDialog: LoadingDialog? = null
        private set

    private var selectedLang = ""
    private var selectedCode = ""


    /**
     * Both arrays load lazily on first use in initViews and are passed to the adapter side by side
     * as lists.
     */
    val languagesStringArray: Array<String> by lazy {
        resources.getStringArray(R.array.languages)
    }

    val languageCodes: Array<String> by lazy {
        resources.getStringArray(R.array.language_codes)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInitializer.EdgeToEdgeHelper.applySystemBarsInsets(this)
        binding = ActivityLanguagesListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        languageManager = LanguageManager(this)
        // This flag decides whether the back button shows and where navigation goes after a
        // language is applied.
        isFromSetting = intent.getBooleanExtra("isFromSetting", false)

        if (isFromSetting) {
            binding.btnBack.visibility = View.VISIBLE
        } else {
            binding.btnBack.visibility = View.GONE
        }


        val savedLanguage = languageManager.getSavedLanguage()
        selectedIndex = savedLanguage.index
        selectedLang = savedLanguage.language
        selectedCode = savedLanguage.code

        bannerAdsLoadProcess()
        initViews()
        addListener()

        // Done is shown here only for a saved index of zero or more; otherwise it keeps its layout
        // visibility until selectLanguage runs.
        if (selectedIndex >= 0) {
            binding.btnDone.visibility = View.VISIBLE
        }
    }



    private fun initViews() {
        // Back always just finishes, whatever isFromSetting is; btnBack also routes through this
        // dispatcher.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        binding.rvLanguageList.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@LanguagesListActivity)

            // The qualifier is needed because inside apply a bare adapter would mean the
            // RecyclerView's own adapter property.
            this@LanguagesListActivity.adapter = LanguageAdapter(
                context = this@LanguagesListActivity,
                selectedIndex = selectedIndex,
                languagesArray = languagesStringArray.toCollection(ArrayList()),
                languagesCodeArray = languageCodes.toCollection(ArrayList())
            )
            setAdapter(this@LanguagesListActivity.adapter)
        }

        // The dialog is created after the list, and applyLanguage and the fallback use it only
        // through safe calls.
        loadingDialog = LoadingDialog(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectLanguage(language: String, code: String, position: Int) {
        selectedLang = language
        selectedCode = code
        selectedIndex = position
        binding.btnDone.visibility = View.VISIBLE
        // A full refresh redraws both the newly chosen row and the previously chosen one.
        adapter?.notifyDataSetChanged()
    }

    private fun applyLanguage() {
        // Check network first before showing loading
        if (!MyApplication.getInstance().isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.No_network), Toast.LENGTH_SHORT).show()
            return
        }

        // Show loading dialog
        loadingDialog?.show()

        // Save the selected language
        languageManager.saveLanguage(selectedLang, selectedCode, selectedIndex)

        // Load or download assets
        lifecycleScope.launch {
            val loadingSuccess = languageManager.loadOrDownload()
            // The flag starts true, so a false loadOrDownload skips straight to navigation. Inside
            // the block a false value always returns after the asset fallback.
            var isLanguageReady = true

            // When loading fails the checks below are skipped and the flow continues
            if (loadingSuccess) {
                // Check if language is ready
                isLanguageReady = languageManager.isLanguageReady() ||
                        languageManager.isDownloadSuccessful()

                // Either a ready language or a successful download counts as ready.
                if (!isLanguageReady) {
                    // Fallback to assets
                    ensureAssetsLanguage()
                    return@launch
                }

                // Apply language changes
                val changeSuccess = languageManager.applyLanguageChange()

                if (!changeSuccess) {
                    // Fallback to assets
                    ensureAssetsLanguage()
                    return@launch
                }
            }

            if (isLanguageReady) {
                // Dismiss loading and proceed
                loadingDialog?.dismiss()
                AppInitializer.EdgeToEdgeHelper.applySystemBarsInsets(this@LanguagesListActivity)

                // Check where to navigate next
                if (isFromSetting) {
                    goToSplash()
                } else {
                    // The counter grows only on the first-run path, never when coming from
                    // settings.
                    MyApplication.getInstance().incrementCounter()
                    startNextActivity()
                }
            }
        }
    }

    private fun startNextActivity() {
        // If STARTAPP is exactly "lang", AboutUsActivity opens. Any other value, including a
        // missing key read as "", reopens this activity with isFromSetting set to false.
        val nextActivity = if ("lang" == PrefsHelper.getInstance(this).getString("STARTAPP", ""))
            AboutUsActivity::class.java
        else
            LanguagesListActivity::class.java

        val intent = if (nextActivity == LanguagesListActivity::class.java)
            Intent(this, LanguagesListActivity::class.java).apply { putExtra("isFromSetting", false) }
        else
            Intent(this, nextActivity)

        startActivity(intent)
        finish()
    }

    /**
     * This finishes the other screens held by MyApplication, then starts splash; it does not
     * finish this activity.
     */
    private fun goToSplash() {
        // Close any existing activities before opening splash
        MyApplication.getInstance().getHomeActivity()?.finish()
        MyApplication.getInstance().settingsActivity?.finish()
        MyApplication.getInstance().splashActivity?.finish()

        // Start SplashActivity2
        val intent = Intent(this, SplashActivity2::class.java)
        startActivity(intent)
    }

    /**
     * On success this mirrors the normal ending: dismiss, then go to splash or the next screen. On
     * failure or an exception a log line is written and the loading dialog is dismissed, so the
     * list stays usable; no navigation happens.
     */
    private suspend fun ensureAssetsLanguage() {
        try {
            // Call the helper function from LanguageManager
            val success = languageManager.fallbackToAssetsLanguage()

            if (success) {
                // Dismiss loading dialog and proceed
                if (!isFinishing && !isDestroyed) {
                    // The dismiss is posted to the UI thread and skipped once the activity is
                    // finishing or destroyed. Navigation below still runs either way.
                    runOnUiThread {
                        loadingDialog?.dismiss()
                    }
                }

                AppInitializer.EdgeToEdgeHelper.applySystemBarsInsets(this)

                if (isFromSetting) {
                    goToSplash()
                } else {
                    MyApplication.getInstance().incrementCounter()
                    startNextActivity()
                }
            } else {
                Log.e("TAG", "Error in assets fallback: ")
                loadingDialog?.dismiss()
            }

        } catch (e: Exception) {
            Log.e("TAG", "Error in assets fallback: ${e.message}")
            loadingDialog?.dismiss()
        }
    }


    private fun addListener() {
        binding.btnBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.btnDone.setOnClickListener {
            // The saved language seeds selectedLang, so this toast appears only when nothing was
            // saved and nothing has been picked.
            if (selectedLang.isEmpty()) {
                Toast.makeText(this, getString(R.string.Please_select_language), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            applyLanguage()
        }
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is built when either ad id is non-empty. If both are empty the container is
            // left untouched, and if createView returns null the container is hidden. Any
            // exception is only printed, so the screen still opens.
            if (!MyApplication.getInstance().bannerAdId.equals("", ignoreCase = true)
                || !MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)
            ) {
                val adHelper = BannerAd(this)
                val bannerAd = adHelper.createView()

                if(bannerAd!=null)
                {
                    binding.llBanner.removeAllViews()
                    binding.llBanner.addView(bannerAd)
                }else {
                    binding.llBanner.visibility = View.GONE
                }

            }
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

}
