/*
 * Shows a web page whose address comes from the url_type intent extra, with a toolbar title and a
 * no-internet layout that has a Retry button. init configures the WebView and its client before
 * the first loadPage call. loadPage checks the network on every call and either loads the URL or
 * brings the offline layout to the front. Back presses and the toolbar home button both end in
 * finish.
 */
package com.example.soulcompanion.activity

import com.example.soulcompanion.R
import base.BaseActivity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBar
import com.example.soulcompanion.MyApplication
import databinding.BrowserBinding
import utils.AppInitializer
import utils.AppLogger

class BrowserActivity : BaseActivity() {

    lateinit var binding: BrowserBinding

    /**
     * Set in init from the intent and reused by Retry.
     */
    private lateinit var strUrl: String
    val activity: BrowserActivity = this@BrowserActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)

        binding=BrowserBinding.inflate(layoutInflater)
        setContentView(binding.root)


        init()
        addListener()
    }

    private fun addListener() {
        binding.btnRetry.setOnClickListener {
            if (MyApplication.getInstance().isNetworkAvailable(activity)) {
                loadPage(strUrl)
            } else {
                Toast.makeText(activity, getString(R.string.noInternet), Toast.LENGTH_SHORT).show()
            }

        }
        // This callback is enabled, so every back press closes the screen instead of stepping back
        // through the WebView history.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }


    private fun init() {
        setSupportActionBar(binding.toolbar)

        var supportActionBar: ActionBar? = supportActionBar
        // Hides the default action bar title; tvTitle shows the title instead.
        supportActionBar?.setDisplayShowTitleEnabled(false)


      if (MyApplication.getInstance().isNetworkAvailable(activity)) {
            binding.progressBar.visibility = View.VISIBLE
        }
        // toString turns a missing extra into the text "null".
        strUrl = intent.getStringExtra("url_type").toString()
        AppLogger.e("TagURL", "url : $strUrl")

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Hides the spinner once the page finishes loading.
                binding.progressBar.visibility = View.GONE
            }

            // Returns true for every URL, so the WebView does not handle any link itself. Mailto
            // links open a feedback email instead, with the privacy subject when the page address
            // contains "privacy". Other links are loaded into the same view through loadUrl.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("mailto:")) {
                    if (this@BrowserActivity.strUrl.contains("privacy")) {
                        MyApplication.getInstance().sendFeedbackEmail(activity, resources.getString(R.string.privacyPolicy))
                    }else    MyApplication.getInstance().sendFeedbackEmail(activity, resources.getString(R.string.feedbackSubject))
                } else {
                    view.loadUrl(url)
                }
                return true
            }
        }
        // The same "privacy" substring test picks the title.
        if (this@BrowserActivity.strUrl.contains("privacy")) {
            binding.tvTitle.text = resources.getString(R.string.privacyPolicy)
        } else {
            binding.tvTitle.text = resources.getString(R.string.browserTitle)
        }
       // Offline at start, loadPage shows the no-internet layout; Retry checks the network again.
       loadPage(strUrl)

    }

    fun loadPage(url: String) {
        if (MyApplication.getInstance().isNetworkAvailable(activity)) {
            binding.progressBar.visibility = View.VISIBLE
            binding.layoutNoInternet.visibility = View.GONE
            binding.webView.loadUrl(url)
        } else {
            binding.layoutNoInternet.visibility = View.VISIBLE
            // Brings the offline layout to the front so it draws over the WebView.
            binding.layoutNoInternet.bringToFront()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Sends the toolbar up arrow through the back dispatcher, so it reaches the callback
            // above and finishes the activity.
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
