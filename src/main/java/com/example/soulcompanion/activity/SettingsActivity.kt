/*
 * Builds the settings screen. onCreate inflates the binding, registers the activity with the
 * application singleton and loads an optional banner; then init fills views from stored
 * preferences, and only after that does addListener wire the clicks. Most rows first pass their
 * view to the application's disableViewBriefly, then open another screen, a share chooser, a
 * bottom sheet or an external page. The notification switch keeps the "is_notification_show"
 * preference in step with the messaging token: it requests the token when turned on and deletes it
 * on a background IO coroutine when turned off.
 */
package com.example.soulcompanion.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import base.BaseActivity
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.settings.FAQsActivity
import com.example.soulcompanion.settings.FamilyAppActivity
import com.example.soulcompanion.settings.FeedbackActivity
import com.example.soulcompanion.settings.LanguagesListActivity
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import databinding.ActivitySettingsBinding
import dialogs.EnjoyBottomSheet
import ads.BannerAd
import ads.PrefsHelper
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import utils.AppPrefs
import utils.EdgeToEdgeHelper

@SuppressLint("SetTextI18n")
class SettingsActivity : BaseActivity() {

    /**
     * Empty until init reads the installed package's versionName into it.
     */
    private var appVersion = ""
    /**
     * Assigned in onCreate before any other method runs; every helper reaches its views through
     * it.
     */
    lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if(MyApplication.getInstance() != null){
            MyApplication.getInstance().settingsActivity = this
        }
        // Order matters: init sets the switch's checked state before addListener attaches the
        // change listener, so restoring the saved value does not fetch or delete a token.
        bannerAdsLoadProcess()
        init()
        addListener()
    }

    /**
     * Clears the application's reference, so the finished screen can be freed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The identity check means that if a newer instance has already replaced this one in the
        // application, destroying this one does not clear that newer reference.
        if (MyApplication.getInstance().settingsActivity === this) {
            MyApplication.getInstance().settingsActivity = null
        }
    }

    private fun bannerAdsLoadProcess() {
        // Any exception while building the banner is printed and swallowed, so ad trouble cannot
        // abort onCreate.
        try{
            // A banner is only requested when at least one banner ad unit id is configured
            if(!MyApplication.getInstance().bannerAdId.equals("", true) || !MyApplication.getInstance().adxBannerAdId.equals("", true)){
                // createView can return null; the container is then hidden instead of left empty.
                val bannerAd = BannerAd(this).createView()
                if (bannerAd != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(bannerAd)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun init() {
        // Back handling just finishes the activity, and the toolbar button goes through the same
        // dispatcher, so both paths behave identically.
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
                }
            }
        )
        binding.toolbar.backButton.setOnClickListener{
            onBackPressedDispatcher.onBackPressed()
        }

        val settingsFAQsShow = PrefsHelper.getInstance(this).getString("setting_FAQs", "on")
        val mailId = AppPrefs.getInstance(this)!!.getString("support_mail_id", getString(R.string.support_mail_id))

        // Only the exact, case-sensitive value "off" hides the FAQ row and its divider; the
        // default "on", or any other text such as "OFF", keeps them visible.
        if (!settingsFAQsShow.equals("off")) {
            binding.faqButton.visibility = View.VISIBLE
            binding.faqDivider.visibility = View.VISIBLE
        } else {
            binding.faqButton.visibility = View.GONE
            binding.faqDivider.visibility = View.GONE
        }

        // A stored but empty address hides the mail text; the default resource is still written
        // into it so the view never holds an empty string.
        if (mailId!!.isNotEmpty()) {
            binding.supportMailText.text = mailId
            binding.supportMailText.visibility = View.VISIBLE
        } else {
            binding.supportMailText.text = getString(R.string.support_mail_id)
            binding.supportMailText.visibility = View.GONE
        }

        // versionName is passed through toString, so a package with no version name would show the
        // text "null".
        appVersion = packageManager.getPackageInfo(packageName,0).versionName.toString()
        // For a versionName of "2.0" this shows the version label, two spaces, then "(2.0)".
        binding.versionText.text = getString(R.string.version) + "  ($appVersion)"
        binding.toolbar.titleText.text = resources.getText(R.string.app_name)
        binding.notificationSwitch.isChecked = AppPrefs.getInstance(this)!!.getBoolean("is_notification_show",true)
    }

    private fun addListener() {
        binding.familyAppsButton.setOnClickListener{
            onFamilyAppClick()
        }

        binding.shareAppButton.setOnClickListener{
            onShareAppClick()
        }

        binding.rateButton.setOnClickListener{
            onRateClick()
        }

        // The preference is written after the token call starts. Fetching or deletion is
        // asynchronous, so the stored flag does not wait for or reflect its outcome.
        binding.notificationSwitch.setOnCheckedChangeListener{buttonView,isChecked ->
            if (isChecked) {
                fetchFcmToken()
                AppPrefs.getInstance(this)!!.putBoolean("is_notification_show",true)
            }else{
                deleteFcmToken()
                AppPrefs.getInstance(this)!!.putBoolean("is_notification_show",false)
            }
        }

        binding.feedbackButton.setOnClickListener{
            onFeedbackClick()
        }

        binding.faqButton.setOnClickListener{
            onFaqClick()
        }

        binding.privacyButton.setOnClickListener{
            onPrivacyClick()
        }

        binding.termsButton.setOnClickListener{
            onTermsClick()
        }

        binding.facebookButton.setOnClickListener{
            onFacebookClick()
        }

        binding.instagramButton.setOnClickListener{
            onInstagramClick()
        }

        binding.youtubeButton.setOnClickListener{
            onYoutubeClick()
        }

        binding.twitterButton.setOnClickListener{
            onTwitterClick()
        }

        binding.linkedinButton.setOnClickListener{
            onLinkedinClick()
        }

        binding.supportMailText.setOnClickListener{
            onShareClick()
        }

        binding.languageButton.setOnClickListener{
            onLanguageClick()
        }

    }

    private fun onFacebookClick() {
        MyApplication.getInstance().disableViewBriefly(binding.facebookButton)
        val facebookUrl = "https://www.facebook.com/examplecompany"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)))
    }

    private fun onInstagramClick() {
        MyApplication.getInstance().disableViewBriefly(binding.instagramButton)
        val twitterUrl = "https://www.instagram.com/examplecompany/"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl)))
    }

    private fun onYoutubeClick() {
        MyApplication.getInstance().disableViewBriefly(binding.youtubeButton)
        val youtubeUrl = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl)))
    }

    private fun onTwitterClick() {
        MyApplication.getInstance().disableViewBriefly(binding.twitterButton)
        val twitterUrl = "https://twitter.com/examplecompany"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl)))
    }

    private fun onLinkedinClick() {
        MyApplication.getInstance().disableViewBriefly(binding.linkedinButton)
        val linkedinUrl = "https://www.linkedin.com/company/examplecompany"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkedinUrl)))
    }



    private fun onShareClick() {
        // The mail text is the only way to the application's sendFeedbackEmail, which receives the
        // app name as its subject argument.
        MyApplication.getInstance().disableViewBriefly(binding.supportMailText)
        MyApplication.getInstance().sendFeedbackEmail(this, resources.getString(R.string.app_name))
    }

    private fun onLanguageClick() {
        // Unlike the other rows, this click is not debounced, and it passes isFromSetting = true
        // for the language list to read.
        startActivity(Intent(this, LanguagesListActivity::class.java).putExtra("isFromSetting",true))
    }

    private fun onFamilyAppClick() {
        MyApplication.getInstance().disableViewBriefly(binding.familyAppsButton)
        startActivity(Intent(this, FamilyAppActivity::class.java))
    }

    private fun onShareAppClick() {
        MyApplication.getInstance().disableViewBriefly(binding.shareAppButton)
        shareApp()
    }

    fun shareApp() {
        // The share text is the ShareApp string followed immediately by the store details address
        // for this packageName, with no separator added between them.
        val sub = getString(R.string.ShareApp) +
                "https://play.google.com/store/apps/details?id=" + packageName
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_TEXT, sub)
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.AppName))
            intent.type = "text/plain"
            // Wrapping in a chooser lets the user pick a target; if starting it throws, the error
            // is printed and the screen stays as it was.
            startActivity(Intent.createChooser(intent, "choose one"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onRateClick() {
        MyApplication.getInstance().disableViewBriefly(binding.rateButton)
        // The tag passed to show names this sheet within supportFragmentManager.
        val enjoyBottomSheet1 = EnjoyBottomSheet(this, "Rate Us")
        enjoyBottomSheet1.show(supportFragmentManager, "waitEnjoyBottomSheetDialog")
    }

    fun fetchFcmToken() {
        // Returns at once; the token arrives later on the Task's listener, and onTokenComplete
        // checks only whether the task succeeded.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { onTokenComplete(it) }
    }

    private fun onTokenComplete(task: Task<String>) {
        if (task.isSuccessful) {
        }
    }

    fun deleteFcmToken() {
        // deleteToken blocks, so it runs on the IO dispatcher in a fresh scope. Only IOException
        // is caught there; any other exception is not handled in this method.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                FirebaseMessaging.getInstance().deleteToken()
            }catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun onFeedbackClick() {
        MyApplication.getInstance().disableViewBriefly(binding.feedbackButton)
        startActivity(Intent(this, FeedbackActivity::class.java))
    }

    private fun onFaqClick() {
        MyApplication.getInstance().disableViewBriefly(binding.faqButton)
        startActivity(Intent(this, FAQsActivity::class.java))
    }

    private fun onPrivacyClick() {
        MyApplication.getInstance().disableViewBriefly(binding.privacyButton)
        var privacyPolicyUrl = ""
        privacyPolicyUrl = "https://www.examplecompany.example/privacy.php"
        // The fixed policy address is opened through the application's openBrowser rather than a
        // direct ACTION_VIEW intent like the social buttons use.
        MyApplication.getInstance().openBrowser(this, privacyPolicyUrl)
    }

    private fun onTermsClick() {
        MyApplication.getInstance().disableViewBriefly(binding.termsButton)
        var termPolicyUrl = ""
        termPolicyUrl = "https://www.examplecompany.example/terms-of-service.php"
        // Same path as the privacy row, with the terms-of-service address.
        MyApplication.getInstance().openBrowser(this, termPolicyUrl)
    }

}
