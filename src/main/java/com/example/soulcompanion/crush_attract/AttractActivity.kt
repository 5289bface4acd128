/*
 * Shows a swipeable series of cards taken from the application-wide list. It has previous and next
 * buttons, a dot indicator, a banner ad, and a button that reads the current card aloud when the
 * language is English. onCreate runs initData, setupSlider, bannerAdsLoadProcess and addListener
 * in that order. The slider needs crushList, and the listeners rely on the adapter and currentText
 * those steps prepare. Swipes and button taps both end in updateText, updateDots and
 * updateNavButtons, which keep currentText and the button states matched to the pager. The Speak
 * button writes currentText to a WAV file, and the done callback opens that file in an
 * InfoDialogFragment.
 */
package com.example.soulcompanion.crush_attract

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.example.soulcompanion.MyApplication
import adapter.InformationAdapter
import ads.BannerAd
import base.BaseActivity
import databinding.AttractBinding
import dialogs.InfoDialogFragment
import utils.LoadingDialog
import utils.AppInitializer
import res.DrawableIds
import ads.PrefsHelper
import com.example.soulcompanion.R
import java.io.File
import java.util.HashMap

class AttractActivity : BaseActivity(), TextToSpeech.OnInitListener {
    var loadingDialog: LoadingDialog? = null
        private set

    /**
     * Shared by both nav buttons: set on a tap and cleared clickDelayMs later, so any further tap
     * on either button within 300 ms is dropped.
     */
    private var isClickLocked = false
    lateinit var binding: AttractBinding

    lateinit var dots: Array<ImageView?>
    private lateinit var informationAdapter: InformationAdapter
    private var tts: TextToSpeech? = null
    /**
     * Holds the status handed to onInit; the Speak handler synthesizes only when it equals
     * TextToSpeech.SUCCESS.
     */
    var ttsStatus: Int = 0

    private var isSpeaking = false

    private var context: Context = this@AttractActivity
    private val clickDelayMs = 300L

    var crushList : java.util.ArrayList<CrushRepo> = java.util.ArrayList<CrushRepo>()


    private var arrayName: String = ""
    private var title: String = ""

    /**
     * Title and description of the selected card joined by a newline; updateText sets it,
     * updateDots clears it for an empty list, and Speak synthesizes it.
     */
    var currentText: String = ""
    /**
     * The Speak handler and onDone both build the same path from this name, so the writer and the
     * reader always agree on the file.
     */
    private val utteranceFileName: String = "speak_tts.wav"

    /**
     * 初始化底部小圆点指示器
     */
    private fun updateDots(position: Int) {
        // With no cards, currentText is reset so Speak has no stale text to read.
        if(crushList.isEmpty()){
            currentText=""
            return
        }
        // Out-of-range positions change nothing; otherwise the array is rebuilt at list size and
        // only index position gets dotActive, e.g. 4 cards at position 2 give dots[2] active and
        // three inactive.
        if (position >= 0 && position < crushList.size) {
            dots = arrayOfNulls(crushList.size)
            for (i in crushList.indices) {
                dots[i] = ImageView(this)

                // 根据当前选中项，设置不同的小圆点样式资源
                dots[i]!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        if (i == position) DrawableIds.dotActive else DrawableIds.dotInactive
                    )
                )
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(5, 10, 5, 10)

            }
        }


    }

    /**
     * 更新当前展示的标题和描述，同时通知适配器更新
     */
    private fun updateText(position: Int) {
        // Positions outside the list are ignored, and the try turns a failure in the adapter or
        // layout call into a log line instead of a crash.
        if (position >= 0 && position < crushList.size) {
            try {
                currentText = "${crushList[position].title}\n${crushList[position].desc}"
                // Rebinds only the page at position, then asks the pager to measure again for the
                // new content.
                informationAdapter.notifyItemChanged(position)
                binding.viewPagerAboutUsSlider.requestLayout()
            } catch (e: Exception) {
                Log.e("AttractActivity", "Error updating text: ${e.message}")
            }
        }
    }

    /**
     * 从 Intent 中取出传入的数据
     */
    fun initData() {
        loadingDialog = LoadingDialog(this)
        // toString() on a missing extra yields the text "null", so these fields are never null.
        arrayName = intent.getStringExtra("ArrayName").toString()
        title = intent.getStringExtra("title").toString()

        // 从全局应用实例获取 Attract 列表
        crushList = MyApplication.getInstance().getAttractList()

        // 使用正则表达式去掉 <br> 或 </br> 标签
        val text = Regex("</?br>").replace(title, "")
        binding.toolbar.titleText.text = text
    }

    /**
     * 设置 ViewPager 和自定义页面切换动画，并绑定指示器
     */
    private fun setupSlider() {
        // For an empty list the adapter is never created; updateText's range check fails for every
        // position, so it never touches the uninitialized adapter.
        if (crushList.isNotEmpty()) {
            // 初始化适配器并绑定到 ViewPager
            informationAdapter = InformationAdapter(this, crushList)
            // Page 0 is set without animation; offscreenPageLimit 1 keeps a built page on each
            // side so the alpha fade reaches neighbours during a swipe.
            binding.viewPagerAboutUsSlider.apply {
                // 为 ViewPager 绑定适配器
                adapter = informationAdapter
                // 初始定位到第一页
                setCurrentItem(0, false)
                // 设置自定义页面切换动画
                setPageTransformer(this@AttractActivity::applyPageTransform)
                // 预加载页面数量
                offscreenPageLimit = 1
            }

            // 绑定小圆点指示器与 ViewPager
            binding.dotsIndicator.attachToPager(binding.viewPagerAboutUsSlider)

            // 刷新指示器初始状态
            updateDots(0)

            // 刷新上一页/下一页按钮初始状态
            updateNavButtons(0)

        } else {
            // 当数据为空时，展示提示
            Toast.makeText(this, "No data available", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 定义 ViewPager 页面切换时的透明度动画
     */
    private fun applyPageTransform(page: View, position: Float) {
        // position 为当前页相对于中心页的偏移量
        // 页面越远离中心(绝对值越大)，透明度越低
        page.alpha = 1 - kotlin.math.abs(position)
    }

    // 广告计数和 首页插页广告显示
    private fun showHomeInterstitial() {
        // The counter rises on every call; the ad shows only when it exists, has loaded and
        // isDialogLimitReached returns true.
        MyApplication.getInstance().incrementCounter()
        try {
            if (MyApplication.getInstance().getHomeInterstitialAd() != null) {
                if (MyApplication.getInstance().getHomeInterstitialAd()!!.isLoaded() && MyApplication.getInstance().isDialogLimitReached()) {
                    // A fresh AttractAdListener is attached just before showing, so a close or
                    // failure clears the shared ad.
                    MyApplication.getInstance().getHomeInterstitialAd()!!.listener = AttractAdListener()
                    MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 根据当前页面更新上一页和下一页按钮的可用状态和透明度
     */
    private fun updateNavButtons(position: Int) {
        // On the first page Previous is disabled and dimmed to half opacity.
        binding.btnPrevious.apply {
            isEnabled = position > 0
            alpha = if (position > 0) 1.0f else 0.5f
        }

        // On the last page Next stays enabled but dimmed, because a tap there calls
        // showHomeInterstitial instead of paging; e.g. with 5 cards, position 4 takes this branch.
        if (position == crushList.size - 1) {
            binding.btnNext.apply {
                isEnabled = true
                alpha = 0.5f
            }
        } else {
            binding.btnNext.apply {
                isEnabled = true
                alpha = 1.0f

            }
        }
    }

    private fun addListener() {


        // 处理系统返回键，记录事件后结束 Activity
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                // The back event is logged before finish, for both the system back key and the
                // toolbar button that routes through this dispatcher.
                override fun handleOnBackPressed() {
                    PrefsHelper.getInstance(this@AttractActivity)
                        .logEvent("All_Back", "back_all")
                    finish()
                }
            })

        // 点击 Toolbar 返回按钮时关闭 Activity
        binding.toolbar.backButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // “上一页”按钮点击逻辑
        binding.btnPrevious.setOnClickListener {
            if (!isClickLocked) {
                isClickLocked = true
                val currentItem = binding.viewPagerAboutUsSlider.currentItem
                if (currentItem > 0) {
                    binding.viewPagerAboutUsSlider.setCurrentItem(currentItem - 1, true)
                    // onPageSelected later runs updateText for the same position too; calling it
                    // here sets currentText at once rather than waiting for that posted callback.
                    updateText(currentItem - 1)
                }
                binding.btnPrevious.postDelayed({
                    isClickLocked = false
                }, clickDelayMs)
            }
        }

        // “下一页”按钮点击逻辑
        binding.btnNext.setOnClickListener {
            if (!isClickLocked) {
                isClickLocked = true
                val current = binding.viewPagerAboutUsSlider.currentItem
                // Below the last index Next pages forward and counts toward the interstitial; at
                // the last index showHomeInterstitial increments the counter itself.
                if (current < crushList.size - 1) {
                    binding.viewPagerAboutUsSlider.setCurrentItem(current + 1, true)
                    updateText(current + 1)
                    MyApplication.getInstance().incrementCounter()
                } else {
                    showHomeInterstitial()
                }
                binding.btnNext.postDelayed({
                    isClickLocked = false
                }, clickDelayMs)
            }
        }

        // ViewPager 页面切换监听，同步更新 UI
        binding.viewPagerAboutUsSlider.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Posting defers the three updates to a later main-thread message rather than
                // running them inside the pager's callback.
                binding.root.post {
                    updateText(position)
                    updateDots(position)
                    updateNavButtons(position)
                }
            }

        })
        //select language
        val language = PrefsHelper.getInstance(this)
            .getString("SELECTED_LANG_CODE", "en")
        // Speak is visible only for the exact code "en"; with no saved code the default "en" keeps
        // it visible.
        val visibility = if (language.equals("en")) View.VISIBLE else View.GONE
        binding.toolbar.speakButton.visibility = visibility

        // 点击“Speak”按钮时，合成 TTS 音频文件
        binding.toolbar.speakButton.setOnClickListener {
            // The button is re-enabled in both branches before synthesis ends, so this disable
            // lasts only through the handler; the 2000 ms lock in onDone blocks repeats after the
            // dialog opens.
            binding.toolbar.speakButton.isEnabled = false
            if (ttsStatus == TextToSpeech.SUCCESS) {
                loadingDialog?.show()
                // The utterance ID goes through the HashMap overload so the listener receives
                // "speakTts"; the loading dialog stays up until onDone or onError dismisses it.
                val params = HashMap<String, String>().apply {
                    put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speakTts")
                }
                val file = "/data/data/$packageName/$utteranceFileName"
                binding.toolbar.speakButton.isEnabled = true
                tts!!.synthesizeToFile(currentText, params, file)
            } else {
                binding.toolbar.speakButton.isEnabled = true
                Toast.makeText(this, "TextToSpeech Engine is not initialized", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * 加载 Banner 广告
     */
    private fun bannerAdsLoadProcess() {
        try {
            // A banner is attempted when either the regular or the ADX banner ID is non-empty;
            // with both empty the container is left as laid out.
            if (!MyApplication.getInstance().bannerAdId.equals(
                    "",
                    true
                ) ||
                !MyApplication.getInstance().adxBannerAdId.equals(
                    "",
                    true
                )
            ) {
                val adsLoader = BannerAd(this)
                val adView = adsLoader.createView()
                // When BannerAd returns no view the container is hidden so it takes no space.
                if (adView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(adView)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 启用边到边全屏
        AppInitializer.EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        // 使用 ViewBinding 初始化布局
        binding = AttractBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 初始化要展示的数据
        initData()
        // 配置 ViewPager 和指示器
        setupSlider()
        // 加载 Banner 广告
        bannerAdsLoadProcess()
        // 添加各类事件监听
        addListener()


    }

    /**
     * Records the engine's status and, when tts is already assigned, attaches the progress
     * listener through setTts.
     */
    override fun onInit(status: Int) {
        ttsStatus = status
        if (tts != null) {
            setTts(tts)
        }
    }

    override fun onResume() {
        super.onResume()

        // The engine is made on the first resume and kept while the screen is away, so a
        // synthesis still running then ends normally; onDestroy shuts it down. onInit records
        // its status and attaches the progress listener.
        if (tts == null) tts = TextToSpeech(this, this)
    }

    override fun onDestroy() {
        // Releases the engine made in onResume; tts is not cleared afterwards.
        tts?.shutdown()
        super.onDestroy()
    }

    /**
     * The listener's callbacks come from the speech engine's own thread, which is why the UI work
     * in onDone and onError goes through runOnUiThread.
     */
    fun setTts(textToSpeech: TextToSpeech?) {
        tts = textToSpeech
        tts?.let {
            try {
                // 监听语音合成过程，合成完成后展示信息弹框
                it.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onDone(utteranceId: String) {
                        runOnUiThread {
                            // isSpeaking is true after a synthesis finishes and reset to false
                            // when the next one starts.
                            isSpeaking = true
                            loadingDialog?.dismiss()

                            // 构造本地音频文件路径并传给 InfoDialogFragment
                            val filePath = "/data/data/$packageName/$utteranceFileName"
                            val uri = Uri.fromFile(File(filePath)).toString()

                            val infoDialogFragment = InfoDialogFragment.newInstance(
                                uri,
                                getString(R.string.audioTitle)
                            )
                            // Added allowing state loss: when synthesis ends after the user left,
                            // the dialog opens on return instead of crashing.
                            supportFragmentManager.beginTransaction().add(infoDialogFragment, InfoDialogFragment.TAG).commitAllowingStateLoss()

                            // Locks Speak for 2000 ms after the dialog opens so a second synthesis
                            // cannot start straight away.
                            binding.toolbar.speakButton.isEnabled = false
                            binding.toolbar.speakButton.postDelayed({
                                binding.toolbar.speakButton.isEnabled = true
                            }, 2000)
                        }
                    }

                    override fun onError(utteranceId: String) {
                        // On failure only the loading dialog closes; no message is shown and the
                        // button is already enabled.
                        runOnUiThread { loadingDialog?.dismiss() }
                    }

                    override fun onStart(utteranceId: String) {
                        isSpeaking = false
                    }
                })
            } catch (e: Exception) {
                // 打印堆栈，帮助调试
                e.printStackTrace()
            }

        }
    }
}
