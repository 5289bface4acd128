/*
 * Collects a free-text feedback message and stores it in Firestore together with the app version,
 * a readable device name and the OS release. onCreate wires the view, the banner and the Firebase
 * handles, then registers listeners. Pressing submit checks connectivity and a non-blank
 * description, shows a blocking loading dialog and starts an asynchronous Firestore write. Success
 * opens a thank-you dialog whose OK button closes both dialogs and the activity. Failure shows a
 * toast and dismisses the loading dialog. The loading dialog is held in a field so those callbacks
 * can close it.
 */
package com.example.soulcompanion.settings

import ads.BannerAd
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import base.BaseActivity
import com.example.soulcompanion.MyApplication
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import databinding.FeedbackBinding
import com.example.soulcompanion.R
import utils.AppInitializer
import utils.NetworkHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

class FeedbackActivity : BaseActivity() {

    lateinit var binding: FeedbackBinding
    /**
     * Assigned only in showLoadingDialog; the Firestore callbacks and the thank-you OK handler
     * read it, which is safe because they only run after a submit has shown it.
     */
    private lateinit var dialog: Dialog
    private lateinit var db: FirebaseFirestore
    private var usersRef: DatabaseReference? = null
    private var database: FirebaseDatabase? = null
    /**
     * Stays empty until the first save, then keeps the same push key for every later save from
     * this activity instance.
     */
    private var feedbackId = ""
    private var appVersion = ""
    private var deviceModel = ""
    private var osVersion = ""

    /**
     * Edge-to-edge is enabled before super.onCreate, and binding is set before the other calls
     * because each of them uses the binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = FeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)


        bannerAdsLoadProcess()
        initFirebase()
        addListener()
    }

    private fun addListener() {
        binding.btnSubmit.setOnClickListener {
            // The Wi-Fi and mobile branches repeat the same validate-and-save steps. When Wi-Fi is
            // connected but not reachable, the code shows the no-internet toast without trying the
            // mobile network.
            if (NetworkHelper.isWifiConnected(this)) {
                if (NetworkHelper.isWifiReachable(this)) {
                    val description = binding.etDescription
                    // Trimming only decides whether the text is blank; the untrimmed text is what
                    // gets saved.
                    if (description.text.toString().trim().isNotEmpty()) {
                        showLoadingDialog()
                        // Second resolution; saveFeedback joins it with this screen's unique
                        // feedbackId to make the Firestore document id, so two submissions in the
                        // same second write to separate documents.
                        val dateFormat = SimpleDateFormat("yyyy:MM:dd_HH:mm:ss", Locale.getDefault())
                        val calendar = Calendar.getInstance()
                        val date = dateFormat.format(calendar.time)
                        saveFeedback(
                            appVersion,
                            binding.etDescription.text.toString(),
                            deviceModel,
                            date,
                            osVersion
                        )
                    } else {
                        Toast.makeText(this, getString(R.string.emptyDescriptionMessage), Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    Toast.makeText(this, getString(R.string.noInternetMessage), Toast.LENGTH_SHORT).show()
                }
            } else {
                // Reached when Wi-Fi is not connected, so the decision rests only on mobile data
                // being reachable.
                if (NetworkHelper.isMobileReachable(this)) {
                    val description = binding.etDescription
                    if (description.text.toString().trim().isNotEmpty()) {
                        showLoadingDialog()
                        val dateFormat = SimpleDateFormat("yyyy:MM:dd_HH:mm:ss", Locale.getDefault())
                        val calendar = Calendar.getInstance()
                        val date = dateFormat.format(calendar.time)
                        saveFeedback(
                            appVersion,
                            binding.etDescription.text.toString(),
                            deviceModel,
                            date,
                            osVersion
                        )
                    } else {
                        Toast.makeText(this, getString(R.string.emptyDescriptionMessage), Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    Toast.makeText(this, getString(R.string.noInternetMessage), Toast.LENGTH_SHORT).show()
                }
            }
        }
        binding.toolbar.tvTitle.text = ""

        // Finishes the activity directly, so back does not stay on any earlier screen state; the
        // toolbar back button below goes through the same dispatcher, giving both paths one
        // behaviour.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        binding.toolbar.btnBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

    }

    private fun initFirebase() {
        database = FirebaseDatabase.getInstance()
        usersRef = database!!.getReference("users")
        db = FirebaseFirestore.getInstance()

        // Device fields are captured once here and reused for every submit.
        appVersion = packageManager.getPackageInfo(packageName, 0).versionName.toString()
        deviceModel = getDeviceName()
        osVersion = Build.VERSION.RELEASE

        // Hides the soft keyboard whenever the description field loses focus.
        binding.etDescription.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                hideKeyboard(v!!)
            }
        }
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The prefix check is case-sensitive. For example, manufacturer "Google" with model "Pixel 7"
     * gives "Google Pixel 7". Manufacturer "samsung" with model "samsung X1" matches, giving only
     * the capitalized model "Samsung X1".
     */
    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model!!.startsWith(manufacturer!!)) {
            capitalizeWords(model)
        } else capitalizeWords(manufacturer) + " " + model
    }

    /**
     * Uppercases the first letter after the start or after whitespace. "galaxy s21" becomes
     * "Galaxy S21". A leading non-letter that isn't whitespace keeps capNext set, so "1plus one"
     * becomes "1Plus One".
     */
    private fun capitalizeWords(str: String): String {
        if (TextUtils.isEmpty(str)) return str
        val arr = str.toCharArray()
        var capNext = true
        val phrase = StringBuilder()
        for (c in arr) {
            if (capNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c))
                capNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capNext = true
            }
            phrase.append(c)
        }
        return phrase.toString()
    }

    /**
     * Each call makes a new non-cancelable dialog and overwrites the field, so only the latest one
     * can be dismissed by the callbacks.
     */
    private fun showLoadingDialog() {
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        val layout = View.inflate(this, R.layout.loading_dialog_layout, null)
        dialog.setContentView(layout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    private fun saveFeedback(
        appVersion: String,
        description: String,
        deviceModel: String,
        date: String,
        osVersion: String
    ) {
        // The push key comes from the Realtime Database "users" reference and is only used as a
        // unique id; nothing is written there.
        if (TextUtils.isEmpty(feedbackId)) {
            feedbackId =
                usersRef?.push()?.key.toString() // Generate a new unique ID if it's not there
        }
        // These keys become the Firestore field names, spaces included.
        val feedbackData = HashMap<String, String>()
        feedbackData["App Version"] = appVersion
        feedbackData["Description"] = description
        feedbackData["Device Model"] = deviceModel
        feedbackData["Date"] = date
        feedbackData["OS Version"] = osVersion

        // Store the feedback under a document id built from the date and the unique feedbackId
        db.collection("Feedback")
            .document("${date}_$feedbackId")
            .set(feedbackData)
            .addOnSuccessListener { showThankYouDialog() }
            .addOnFailureListener { e ->
                Toast.makeText(this, getString(R.string.saveFailedMessage), Toast.LENGTH_SHORT)
                    .show()
                // On failure the screen stays open with the text intact, so the user can press
                // submit again.
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                e.printStackTrace()
            }
    }

    private fun showThankYouDialog() {
        val thankDialog = Dialog(this)
        thankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        thankDialog.setCancelable(false)
        thankDialog.setContentView(R.layout.thank_you_dialog_layout)
        thankDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnOk = thankDialog.findViewById<View>(R.id.thankYouOkButton) as TextView
        // Closes the thank-you dialog, clears the field and dismisses the loading dialog still
        // showing behind it, then finishes the activity.
        btnOk.setOnClickListener {
            thankDialog.dismiss()
            binding.etDescription.setText("") // Clear the description edittext
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            finish()
        }
        thankDialog.show()
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is requested only when at least one of the two banner ad ids on the
            // application instance is non-empty. If both are empty, the container keeps its layout
            // visibility.
            if (!MyApplication.getInstance().bannerAdId.equals("", ignoreCase = true) ||
                !MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)
            ) {
                val bannerView =
                    BannerAd(this).createView()
                // A null view hides the container so it takes no space.
                if (bannerView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(bannerView)
                } else
                    binding.bannerContainer.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
