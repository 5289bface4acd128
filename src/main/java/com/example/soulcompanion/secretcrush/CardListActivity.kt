/*
 * Shows a deck of cards read from cached JSON in a centred, wrapping list. Tapping shuffle passes
 * the whole set to CardDetailActivity as Gson JSON, after an interstitial ad when one is ready.
 * onCreate inflates the binding, loads a banner, then runs init(), which parses the deck on a
 * background thread and binds the adapter on the main looper. After that, addListener() wires up
 * back and shuffle. The shared cards list is filled by get_cards() and later read by the list
 * adapter, the pager dialog and the shuffle handler.
 */
package com.example.soulcompanion.secretcrush

import com.example.soulcompanion.R
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.secretcrush.model.CardModel
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import databinding.ActivityCardListBinding
import databinding.DialogCardBinding
import adapter.CardListAdapter
import adapter.CardPagerAdapter
import utils.AppInitializer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import androidx.viewpager2.widget.ViewPager2

/**
 * Each back press, from the system or the toolbar, goes through a confirm dialog instead of
 * leaving this screen directly.
 */
class CardListActivity : BaseActivity() {
    lateinit var binding: ActivityCardListBinding
    private var deckName: String = ""
    private var adapter: CardListAdapter? = null
    /**
     * Public and mutable, so adapters built from it see the same instance. get_cards() appends to
     * it without clearing it, so each call adds more entries.
     */
    val cards: ArrayList<CardModel> = ArrayList()

    private fun bannerAdsLoadProcess() {
        try {
            val bannerAdId = MyApplication.getInstance().bannerAdId
            // A banner is built when either the primary or the secondary ad id is non-empty. When
            // both are empty, nothing is done and llBanner keeps its layout visibility.
            if (!bannerAdId.equals("", true) ||
                !MyApplication.getInstance().secondaryBannerAdId.equals("", true)
            ) {
                // A null view from BannerAd hides the banner container entirely, so it takes no
                // space.
                val adView: View? = BannerAd(this@CardListActivity).createView()
                if (adView != null) {
                    with(binding) {
                        llBanner.removeAllViews()
                        llBanner.addView(adView)
                    }
                } else {
                    binding.llBanner.visibility = View.GONE
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }


    private fun init() {
        // The "deckName" extra is required, and the !! throws if it is absent.
        deckName = intent.getStringExtra("deckName")!!
        // An empty extra falls back to "SecretCrushDeck 1". Otherwise the same extra is read
        // again, which yields the same value.
        deckName = if (deckName.isEmpty()) "SecretCrushDeck 1" else intent.getStringExtra("deckName")!!
        binding.includeToolbarTitle.rlToolRightView.visibility = View.GONE
        binding.includeToolbarTitle.rlBackView.visibility = View.VISIBLE
        binding.includeToolbarTitle.tvToolTitle.text = resources.getString(R.string.card_list_title)
        // The parse runs on a single worker thread. shutdown() below still lets this one queued
        // task finish, but no new tasks are accepted.
        val executorService: ExecutorService = Executors.newSingleThreadExecutor()
        executorService.execute {
            get_cards()
            // The views and the adapter are touched only on the main thread, after get_cards() has
            // finished filling cards.
            Handler(mainLooper).post {
                adapter = CardListAdapter(this@CardListActivity, cards)
                val layoutManager = FlexboxLayoutManager(this@CardListActivity)
                layoutManager.flexDirection = FlexDirection.ROW
                layoutManager.justifyContent = JustifyContent.CENTER
                layoutManager.alignItems = AlignItems.CENTER
                binding.recylerView.layoutManager = layoutManager
                binding.recylerView.adapter = adapter
                adapter!!.notifyDataSetChanged()
            }
        }
        executorService.shutdown()
    }

    /**
     * Reads the cached JSON string and looks up the array keyed by deckName. It then turns up to
     * five entries into CardModel objects appended to cards. For example, an 8-entry deck gives
     * five random distinct indices such as [6, 1, 3, 0, 4], while a 3-entry deck keeps 0, 1, 2 in
     * order. init() ignores the return value and relies on the side effect.
     */
    fun get_cards(): List<CardModel> {
        val cachedData = MyApplication.getInstance().readCachedData(this)
        return try {
            val jsonObject = JSONObject(cachedData)
            val jsonArray: JSONArray = jsonObject.getJSONArray(deckName)
            // Larger decks are reduced to 5 distinct cards in random order
            val indices = if (jsonArray.length() > 5) {
                (0 until jsonArray.length()).toList().shuffled().take(5)
            } else {
                0 until jsonArray.length()
            }
            val list = indices.map { jsonArray.getJSONObject(it) }
            for (jsonObject in list) {
                // Every entry must have "title", "desc" and "card_url". A missing key throws
                // JSONException, which is caught below.
                val title_p = jsonObject.getString("title")
                val desc = jsonObject.getString("desc")
                val card_url = jsonObject.getString("card_url")
                val card = CardModel(title_p, desc, card_url)
                cards.add(card)
            }
            cards
        } catch (e: JSONException) {
            Log.d("TagFileVersion", "Error parsing JSON: " + e.message)
            e.printStackTrace()
            // On a parse error, any cards added before the failure stay in the list and are
            // returned.
            return cards
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate.
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = ActivityCardListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // These calls need the binding set above, since all three touch binding views.
        bannerAdsLoadProcess()
        init()
        addListener()
    }

    private fun addListener() {
        // The callback is created enabled, so it intercepts every back press for as long as this
        // activity lives.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showBackDialog()
            }
        })
        // The toolbar back arrow goes through the dispatcher, so it reaches the same confirm
        // dialog as the system back press.
        binding.includeToolbarTitle.rlBackView.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.btnShuffle.setOnClickListener(View.OnClickListener {
            // With no cards loaded, the tap does nothing: no counter change and no navigation.
            if (cards.size <= 0) return@OnClickListener
            val gson = Gson()
            // The list is serialized once here, so every branch below sends the same snapshot
            // under the "Detail" extra.
            val jsonHabits: String = gson.toJson(cards)
            // The counter is incremented on every tap that has cards, whether or not an ad is then
            // shown.
            MyApplication.getInstance().incrementCounter()
            try {
                // The ad is shown only when it exists, reports loaded, and isDialogLimitReached is
                // true. Otherwise the detail screen opens right away.
                if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance()
                        .homeInterstitialAd!!.isLoaded()
                    && MyApplication.getInstance().isDialogLimitReached
                ) {
                    // The listener is replaced on each tap, so only the most recent navigation
                    // target is used.
                    MyApplication.getInstance().homeInterstitialAd!!.listener =
                        object : InterstitialAdListener {
                            // Navigation happens only once the ad closes. The used ad reference is
                            // cleared and a new home ad is requested.
                            override fun adIntClose() {
                                MyApplication.getInstance().logEventWithBundle(
                                    "home_AdClose",
                                    Bundle()
                                )
                                MyApplication.getInstance().homeInterstitialAd = null
                                val i = Intent(this@CardListActivity, CardDetailActivity::class.java)
                                i.putExtra("Detail", jsonHabits)
                                startActivity(i)
                                this@CardListActivity.finish()
                                MyApplication.getInstance().loadHomeInterstitialAd()
                            }

                            override fun adIntOpen() {
                                MyApplication.getInstance().logEventWithBundle(
                                    "home_AdShow",
                                    Bundle()
                                )
                            }

                            // This callback only logs the failure and clears the ad reference. It
                            // does not open the detail screen.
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
                        }
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@CardListActivity)
                } else {
                    val i = Intent(this@CardListActivity, CardDetailActivity::class.java)
                    i.putExtra("Detail", jsonHabits)
                    startActivity(i)
                    this@CardListActivity.finish()
                }
            } catch (e: Exception) {
                // Any exception in the ad path falls back to opening the detail screen directly.
                val i = Intent(this@CardListActivity, CardDetailActivity::class.java)
                i.putExtra("Detail", jsonHabits)
                startActivity(i)
                this@CardListActivity.finish()
            }
        })

    }

    private fun showBackDialog() {
        var yes_btn: Button
        var no_btn: Button
        val resumeDialog = Dialog(this@CardListActivity)
        resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so a back press or an outside tap leaves it open and the
        // user must pick a button.
        resumeDialog.setCancelable(false)
        resumeDialog.setContentView(R.layout.dialog_exit)
        // The transparent window background lets the dialog_exit layout draw its own shape.
        resumeDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        yes_btn = resumeDialog.findViewById(R.id.btn_yes)
        no_btn = resumeDialog.findViewById(R.id.btn_no)
        // `btn_yes` finishes the activity. `btn_no` only dismisses the dialog and keeps this
        // screen.
        yes_btn.setOnClickListener { v: View? ->
            resumeDialog.dismiss()
            this@CardListActivity.finish()
        }
        no_btn.setOnClickListener { v: View? -> resumeDialog.dismiss() }
        resumeDialog.show()
    }

    /**
     * position is an index into cards, and the pager shows the same list instance. It jumps there
     * without animation.
     */
    fun showCardDialog(position: Int) {
        val dialog = Dialog(this@CardListActivity, R.style.FullScreenDialog)
        val dialogBinding: DialogCardBinding = DialogCardBinding.inflate(LayoutInflater.from(this@CardListActivity))
        dialog.setContentView(dialogBinding.root)
        dialog.setCancelable(false)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.decorView.setBackgroundResource(android.R.color.transparent)
        dialog.window!!.setDimAmount(0f)
        val pagerAdapter = CardPagerAdapter(this@CardListActivity, cards)
        dialogBinding.viewPager.setAdapter(pagerAdapter)
        dialogBinding.viewPager.setCurrentItem(position, false)
        dialogBinding.btnNext.setOnClickListener(View.OnClickListener {
            val currentItem: Int = dialogBinding.viewPager.getCurrentItem()
            // Next stops at the last index, so with 5 cards it never moves past 4.
            if (currentItem < cards.size - 1) {
                dialogBinding.viewPager.setCurrentItem(currentItem + 1, true)
            }
        })
        dialogBinding.btnBack.setOnClickListener(View.OnClickListener {
            val currentItem: Int = dialogBinding.viewPager.getCurrentItem()
            if (currentItem > 0) {
                dialogBinding.viewPager.setCurrentItem(currentItem - 1, true)
            }
        })
        dialogBinding.btnClose.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        // From here on, page changes keep the arrows in step: Next is hidden on the last page and
        // Back on the first.
        dialogBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                dialogBinding.btnNext.visibility = if (position == cards.size - 1) View.INVISIBLE else View.VISIBLE
                dialogBinding.btnBack.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            }
        })
        dialog.show()
        // Sets the starting arrow state after show(), traced with 5 cards as follows. Position 0
        // shows Next, then falls through and hides Back. Position 4 hides Next, shows Back and
        // returns. Positions 1 to 3 return with no change here. With one card, both arrows are
        // hidden.
        if (cards.size > 1) {
            if (position == 0) {
                dialogBinding.btnNext.setVisibility(View.VISIBLE)
            } else {
                if (position == cards.size - 1) {
                    dialogBinding.btnNext.setVisibility(View.INVISIBLE)
                    dialogBinding.btnBack.setVisibility(View.VISIBLE)
                }
                return
            }
        } else {
            dialogBinding.btnNext.setVisibility(View.INVISIBLE)
        }
        dialogBinding.btnBack.setVisibility(View.INVISIBLE)
    }
}
