/*
 * Lists the decks: it reads a count from the "totalDeck" extra, builds one name per deck and shows
 * them through DeckAdapter in a Flexbox layout. The system back key and the toolbar back button
 * both lead to a confirmation dialog, and only its Yes button closes the screen. A banner is
 * loaded into adContainer when any banner id is set.
 */
package com.example.soulcompanion.secretcrush

import com.example.soulcompanion.R
import ads.BannerAd
import base.BaseActivity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import com.google.android.flexbox.FlexboxLayoutManager
import databinding.SelectDeckBinding
import adapter.DeckAdapter
import utils.EdgeToEdgeHelper

class SelectDeckActivity : BaseActivity() {
    private lateinit var binding: SelectDeckBinding

    private lateinit var adapter: DeckAdapter
    private var totalDeck = 0
    /**
     * The same list instance is handed to DeckAdapter, so names appended here are what the adapter
     * shows.
     */
    private val deckNames = ArrayList<String>()

    private fun showExitDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so tapping outside or pressing back does not close it; only its two
        // buttons do.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnYes = dialog.findViewById<Button>(R.id.btn_yes)
        val btnNo = dialog.findViewById<Button>(R.id.btn_no)

        btnNo.setOnClickListener { dialog.dismiss() }
        btnYes.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * Appends without clearing and is called once, from init. Example: totalDeck = 3 gives
     * "SecretCrushDeck 1", "SecretCrushDeck 2", "SecretCrushDeck 3"; 0 or a negative count adds
     * nothing. init ignores the returned list and uses the field directly.
     */
    private fun populateDeckNames(): List<String> {
        var i = 0
        while (i < totalDeck) {
            i++
            deckNames.add("SecretCrushDeck $i")
        }
        return deckNames
    }

    // ---------------- UI & Listeners ----------------

    private fun addListener() {
        // Intercepts every back press so that leaving always asks for confirmation first.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showExitDialog()
            }
        })

        binding.toolbar.btnBack.setOnClickListener {
            // Sends the toolbar button through the dispatcher so it reaches the same confirmation
            // callback.
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is attempted only when at least one banner id is non-empty; a null view
            // hides the container, and errors are only printed.
            if (!MyApplication.getInstance().bannerAdId.equals("", true) || !MyApplication.getInstance().adxBannerAdId.equals("", true)) {
                // เรียกใช้ BannerAd จาก common
                val bannerAd = BannerAd(this)
                val bannerView = bannerAd.createView()

                if (bannerView != null) {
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

    private fun init() {
        // A missing extra gives 0, which leaves the deck list empty.
        totalDeck = getIntent().getIntExtra("totalDeck", 0)
        populateDeckNames()

        binding.toolbar.endIcon.visibility = View.GONE
        binding.toolbar.btnBack.visibility = View.VISIBLE
        binding.toolbar.tvTitle.text = getString(R.string.secret_crush_title)

        // The list is already filled by populateDeckNames at this point, so the adapter starts
        // with every name.
        adapter = DeckAdapter(this, deckNames)
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.setFlexDirection(0)
        layoutManager.setJustifyContent(2)
        layoutManager.setAlignItems(2)

        binding.rvDecks.setLayoutManager(layoutManager)
        binding.rvDecks.setAdapter(adapter)
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)

        binding = SelectDeckBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bannerAdsLoadProcess()
        init()
        addListener()
    }
}
