/*
 * Lets the user pick an eye colour for a drawn face, then passes a snapshot of that face on to
 * CrushLookActivity. On creation, the "key_looking_for" preference picks the male or female
 * layout. The matching populate method fills models with two random colours plus filler entries
 * and binds them to a two-column grid through EyeModelAdapter. setEyeImage swaps the preview's eye
 * image, and showNextButton reveals the next button. Pressing next calls openCrushLook, which
 * renders the visible layout to a cached JPEG and opens the next screen, after an interstitial ad
 * when one is ready.
 */
package com.example.soulcompanion.secretcrush

import res.DrawableIds
import com.example.soulcompanion.R
import ads.BannerAd
import ads.InterstitialAdListener
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.GridLayoutManager
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.secretcrush.model.EyeModel
import databinding.ActivityEyeColorBinding
import adapter.EyeModelAdapter
import utils.AppInitializer
import utils.AppPrefs
import base.BaseActivity
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Random

/**
 * Screen state lives in the binding and in the two lists below; both lists are replaced whenever a
 * populate method runs.
 */
class EyeColorActivity : BaseActivity() {
    lateinit var binding: ActivityEyeColorBinding
    /**
     * Replaced by each populate method; the adapter is built from this list only after it has been
     * filled.
     */
    var models: ArrayList<EyeModel> = ArrayList()
    /**
     * Working pool of colour names; a populate method removes each colour from it once that colour
     * becomes a model, so the next pick comes only from what is left.
     */
    var eyeColors: ArrayList<String?> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is switched on before super.onCreate, ahead of any content view.
        AppInitializer.EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = ActivityEyeColorBinding.inflate(getLayoutInflater())
        setContentView(binding.root)
        bannerAdsLoadProcess()
        // init fills views through binding, so the inflate and setContentView above must come
        // first.
        init()
        addListener()
    }

    private fun addListener() {
        // The callback is enabled from the start, so every system back press shows the exit dialog
        // instead of closing the screen.
        getOnBackPressedDispatcher().addCallback(object : OnBackPressedCallback(true) {
            public override fun handleOnBackPressed() {
                showExitDialog()
            }
        })

        // The toolbar arrow goes through the dispatcher, so it also reaches the exit dialog rather
        // than finishing directly.
        binding.toolbar.ivBack.setOnClickListener(View.OnClickListener { view: View? ->
            getOnBackPressedDispatcher().onBackPressed()
        })
        binding.btnNext.setOnClickListener(View.OnClickListener { view: View? -> openCrushLook() })
    }

    private fun showExitDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable: tapping outside or pressing back leaves it open, so only its two buttons
        // close it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.exit_dialog)

        val window = dialog.getWindow()
        // A transparent window background lets only the layout's own drawn shape show.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // btnExit is held as dialogResume; its handler closes the dialog and then finishes the
        // activity.
        val dialogResume = dialog.findViewById<Button>(R.id.btnExit)
        val dialogCancel = dialog.findViewById<Button>(R.id.btnCancel)

        dialogCancel.setOnClickListener(View.OnClickListener { view: View? -> dialog.dismiss() })

        dialogResume.setOnClickListener(View.OnClickListener { view: View? ->
            dialog.dismiss()
            finish()
        })
        dialog.show()
    }

    /**
     * Shows the given drawable in the eyes image of the layout picked by "key_looking_for". An
     * unset key reads as "Male". Any other value, or a null prefs instance (null.equals("Male") is
     * false in Kotlin), selects the female layout.
     */
    fun setEyeImage(drawableResId: Int) {
        val getAppPrefs = AppPrefs.getInstance(this)
        val lookingFor = getAppPrefs?.getString("key_looking_for", "Male")
        val selectedImage: ImageView
        if (lookingFor.equals("Male")) {
            selectedImage = binding.maleLayout.ivEyes
        } else {
            selectedImage = binding.femaleLayout.ivEyes
        }
        selectedImage.setImageResource(drawableResId)
    }

    /**
     * Snapshots whichever layout is shown, saves it as a JPEG in the cache, and opens
     * CrushLookActivity with the file path. The current activity is finished either straight away
     * or when the interstitial closes.
     */
    fun openCrushLook() {
        val getAppPrefs = AppPrefs.getInstance(this)
        val lookingFor = getAppPrefs?.getString("key_looking_for", "Male")
        val contentView: View
        if (lookingFor.equals("Male")) {
            contentView = binding.maleLayout.layoutCapture
        } else {
            contentView = binding.femaleLayout.layoutCapture
        }

        // The bitmap takes the view's current laid-out size. createBitmap throws on a zero width
        // or height, so this relies on being reached from a click after layout.
        val screenshot = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screenshot)
        // draw renders the view and its children into the bitmap, which starts fully transparent.
        contentView.draw(canvas)

        // The name is fixed, so each press overwrites the previous snapshot in the cache
        // directory.
        val file = File(cacheDir, "image.jpg")
        val outputStream = FileOutputStream(file)
        // Quality 100 is the highest JPEG setting; JPEG keeps no alpha channel, so transparent
        // areas are not preserved.
        screenshot.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        outputStream.close()

        val intent = Intent(this, CrushLookActivity::class.java)

        // Only the file's path travels in the intent under "image": the image's bytes could exceed
        // what an intent can carry.
        intent.putExtra("image", file.path)

        // The counter goes up on every press, before the ad check.
        MyApplication.getInstance().incrementCounter()
        try {
            if (MyApplication.getInstance().getHomeInterstitialAd() != null) {
                // The ad is shown only when it exists, has loaded and isDialogLimitReached is
                // true; otherwise the next screen opens at once.
                if (MyApplication.getInstance().getHomeInterstitialAd()!!.isLoaded() && MyApplication.getInstance().isDialogLimitReached) {
                    // The listener is set before show, so the close callback can carry on to the
                    // next screen.
                    MyApplication.getInstance().getHomeInterstitialAd()!!.listener = object : InterstitialAdListener {
                        override fun adIntFailedToLoad() {
                            MyApplication.getInstance().logEventWithBundle(
                                "home_AdFail",
                                Bundle()
                            )
                            MyApplication.getInstance().setHomeInterstitialAd(null)
                        }

                        override fun adIntLoaded() {
                            MyApplication.getInstance().logEventWithBundle(
                                "home_AdLoad",
                                Bundle()
                            )
                        }

                        override fun adIntOpen() {
                            MyApplication.getInstance().logEventWithBundle(
                                "home_AdShow",
                                Bundle()
                            )
                        }

                        // Navigation waits for the ad to close. The spent ad is cleared before
                        // moving on, and a fresh load starts after this activity finishes.
                        override fun adIntClose() {
                            MyApplication.getInstance().logEventWithBundle(
                                "home_AdClose",
                                Bundle()
                            )
                            MyApplication.getInstance().setHomeInterstitialAd(null)
                            startActivity(intent)
                            finish()
                            MyApplication.getInstance().loadHomeInterstitialAd()
                        }
                    }
                    MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
                } else {
                    startActivity(intent)
                    finish()
                }
            } else {
                startActivity(intent)
                finish()
            }
        } catch (e: Exception) {
            startActivity(intent)
            finish()
        }
    }

    fun showNextButton() {
        binding.btnNext.isEnabled = true
        binding.layoutNext.setVisibility(View.VISIBLE)
    }

    /**
     * Returns a value in min..max inclusive: for (1, 3), nextInt(3) gives 0 to 2, and adding 1
     * gives 1 to 3. max must be at least min, or nextInt throws on a non-positive bound.
     */
    fun randomInRange(min: Int, max: Int): Int {
        val random = Random()
        return random.nextInt((max - min) + 1) + min
    }

    /**
     * Builds eight grid entries: two real male eye colours from one random set, in random order,
     * followed by six fillers, then binds them to the grid.
     */
    fun populateMaleEyeModels() {
        val rand = randomInRange(1, 3)

        eyeColors = ArrayList<String?>()
        // Chooses one of three fixed three-colour sets.
        when (rand) {
            1 -> {
                eyeColors!!.add("Hazel")
                eyeColors!!.add("Blue")
                eyeColors!!.add("Brown")
            }

            2 -> {
                eyeColors!!.add("Hazel")
                eyeColors!!.add("Green")
                eyeColors!!.add("Black")
            }

            else -> {
                eyeColors!!.add("Brown")
                eyeColors!!.add("Black")
                eyeColors!!.add("Green")
            }
        }

        // With three colours, nextInt(2) gives index 0 or 1, so the first colour is one of the
        // set's first two; the size check keeps nextInt from getting a zero bound, which would
        // throw.
        val randcolor = if (eyeColors!!.size > 1) Random().nextInt((eyeColors!!.size - 1)) else 0
        var currentEyeColor = eyeColors!!.get(if (randcolor < 0) 0 else randcolor)

        models = ArrayList<EyeModel>()

        var i = 1
        // The loop makes seven passes. Trace for set 1 with index 1: pass 1 adds Blue and leaves
        // [Hazel, Brown], and nextInt(1) picks Hazel. Pass 2 adds Hazel and then the first filler.
        // Passes 3 to 7 add five more fillers, so 8 entries in total, and Brown is not added.
        while (i < 8) {
            // After pass 2 the list already holds 3 entries (two colours and a filler), so this
            // branch adds no third colour.
            if (models!!.size <= 2) {
                when (currentEyeColor) {
                    "Blue" -> {
                        models!!.add(EyeModel(DrawableIds.maleEyeBlue, DrawableIds.maleEyeBlue, "Blue"))
                        eyeColors!!.remove(currentEyeColor)
                        val rand = if (eyeColors!!.size > 1) Random().nextInt((eyeColors!!.size - 1)) else 0
                        currentEyeColor = eyeColors!!.get(if (rand < 0) 0 else rand)
                    }

                    "Black" -> {
                        models!!.add(EyeModel(DrawableIds.maleEyeBlack, DrawableIds.maleEyeBlack, "Black"))
                        eyeColors!!.remove(currentEyeColor)
                        val rand = if (eyeColors!!.size > 1) Random().nextInt((eyeColors!!.size - 1)) else 0
                        currentEyeColor = eyeColors!!.get(if (rand < 0) 0 else rand)
                    }

                    "Brown" -> {
                        models!!.add(EyeModel(DrawableIds.maleEyeBrown, DrawableIds.maleEyeBrown, "Brown"))
                        eyeColors!!.remove(currentEyeColor)
                        val rand = if (eyeColors!!.size > 1) Random().nextInt((eyeColors!!.size - 1)) else 0
                        currentEyeColor = eyeColors!!.get(if (rand < 0) 0 else rand)
                    }

                    "Green" -> {
                        models!!.add(EyeModel(DrawableIds.maleEyeGreen, DrawableIds.maleEyeGreen, "Green"))
                        eyeColors!!.remove(currentEyeColor)
                        val rand = if (eyeColors!!.size > 1) Random().nextInt((eyeColors!!.size - 1)) else 0
                        currentEyeColor = eyeColors!!.get(if (rand < 0) 0 else rand)
                    }

                    "Hazel" -> {
                        models!!.add(EyeModel(DrawableIds.maleEyeHazel, DrawableIds.maleEyeHazel, "Hazel"))
                        eyeColors!!.remove(currentEyeColor)
                        val rand = if (eyeColors!!.size > 1) Random().nextInt((eyeColors!!.size - 1)) else 0
                        currentEyeColor = eyeColors!!.get(if (rand < 0) 0 else rand)
                    }
                }
            }
            if (models!!.size >= 2) {
                // Filler entries reuse the black eye drawable with the label "null".
                models!!.add(EyeModel(DrawableIds.maleEyeBlack, DrawableIds.maleEyeBlack, "null"))
            }
            i++
        }

        val adapter = EyeModelAdapter(models, this)
        // Two columns, so the eight entries show as four rows.
        val layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        binding.rvEyeColors.setLayoutManager(layoutManager)
        binding.rvEyeColors.setAdapter(adapter)

    }

    /**
     * Shows only the layout that matches "key_looking_for" and draws its face, tinted hair,
     * default black eyes and description. It also fills the eye grid for that gender.
     */
    fun setupGenderView() {
        val getAppPrefs2 = AppPrefs.getInstance(this)
        val lookingFor = getAppPrefs2?.getString("key_looking_for", "Male")
        if (lookingFor.equals("Male")) {
            binding.femaleLayout.layoutMain.setVisibility(View.GONE)
            binding.maleLayout.layoutMain.setVisibility(View.VISIBLE)
            populateMaleEyeModels()

            // The stored int is passed to getColorStateList as a colour resource id; it defaults
            // to 0 when unset.
            val passHairColor = AppPrefs.getInstance(this)!!
                .getInt("pass_hair_img", 0)
            binding.maleLayout.ivFace.setImageResource(DrawableIds.maleFace)
            binding.maleLayout.ivHair.setBackgroundTintList(
                androidx.core.content.ContextCompat
                    .getColorStateList(this, passHairColor)
            )
            // The tint is set before the background drawable; the view keeps its tint list and
            // applies it to the background set here.
            binding.maleLayout.ivHair.setBackgroundResource(DrawableIds.maleHair)

            // The preview starts with black eyes until a colour is chosen.
            binding.maleLayout.ivEyes.setImageResource(DrawableIds.maleEyeBlack)
            binding.tvDescription.setText(resources.getString(R.string.maleEyeColorText))
        } else {
            binding.femaleLayout.layoutMain.setVisibility(View.VISIBLE)
            binding.maleLayout.layoutMain.setVisibility(View.GONE)
            binding.femaleLayout.ivFace.setImageResource(DrawableIds.femaleFace)
            val passHairColor = AppPrefs.getInstance(this)!!
                .getInt("pass_hair_img", 0)
            binding.femaleLayout.ivHair.setBackgroundTintList(
                androidx.core.content.ContextCompat
                    .getColorStateList(this, passHairColor)
            )
            binding.femaleLayout.ivHair.setBackgroundResource(DrawableIds.femaleHair)
            binding.femaleLayout.ivEyes.setImageResource(DrawableIds.femaleEyeBlack)

            binding.tvDescription.setText(resources.getString(R.string.femaleEyeColorText))
            // The female branch fills the grid after its views are set, while the male branch
            // fills it first.
            populateFemaleEyeModels()
        }
    }

    /**
     * Uses the same selection as populateMaleEyeModels with female drawables: two real colours
     * from the chosen set, then six fillers. The Black entry is labelled "EYE Black" here rather
     * than "Black".
     */
    fun populateFemaleEyeModels() {
        val rand = randomInRange(1, 3)

        eyeColors = ArrayList<String?>()
        when (rand) {
            1 -> {
                eyeColors!!.add("Hazel")
                eyeColors!!.add("Blue")
                eyeColors!!.add("Brown")
            }

            2 -> {
                eyeColors!!.add("Hazel")
                eyeColors!!.add("Green")
                eyeColors!!.add("Black")
            }

            else -> {
                eyeColors!!.add("Brown")
                eyeColors!!.add("Black")
                eyeColors!!.add("Green")
            }
        }

        val randcolor = if (eyeColors!!.size > 1) Random().nextInt((eyeColors!!.size - 1)) else 0
        var currentEyeColor = eyeColors!!.get(if (randcolor < 0) 0 else randcolor)

        models = ArrayList<EyeModel>()

        var i = 1
        while (i < 8) {
            if (models!!.size <= 2) {
                when (currentEyeColor) {
                    "Blue" -> {
                        models!!.add(EyeModel(DrawableIds.femaleEyeBlue, DrawableIds.femaleEyeBlue, "Blue"))
                        eyeColors!!.remove(currentEyeColor)
                        val rand = if (eyeColors!!.size > 1) Random().nextInt((eyeColors!!.size - 1)) else 0
                        currentEyeColor = eyeColors!!.get(if (rand < 0) 0 else rand)
                    }

                    "Black" -> {
                        models!!.add(EyeModel(DrawableIds.femaleEyeBlack, DrawableIds.femaleEyeBlack, "EYE Black"))
                        eyeColors!!.remove(currentEyeColor)
                        val rand = if (eyeColors!!.size > 1) Random().nextInt((eyeColors!!.size - 1)) else 0
                        currentEyeColor = eyeColors!!.get(if (rand < 0) 0 else rand)
                    }

                    "Brown" -> {
                        models!!.add(EyeModel(DrawableIds.femaleEyeBrown, DrawableIds.femaleEyeBrown, "Brown"))
                        eyeColors!!.remove(currentEyeColor)
                        val rand = if (eyeColors!!.size > 1) Random().nextInt((eyeColors!!.size - 1)) else 0
                        currentEyeColor = eyeColors!!.get(if (rand < 0) 0 else rand)
                    }

                    "Green" -> {
                        models!!.add(EyeModel(DrawableIds.femaleEyeGreen, DrawableIds.femaleEyeGreen, "Green"))
                        eyeColors!!.remove(currentEyeColor)
                        val rand = if (eyeColors!!.size > 1) Random().nextInt((eyeColors!!.size - 1)) else 0
                        currentEyeColor = eyeColors!!.get(if (rand < 0) 0 else rand)
                    }

                    "Hazel" -> {
                        models!!.add(EyeModel(DrawableIds.femaleEyeHazel, DrawableIds.femaleEyeHazel, "Hazel"))
                        eyeColors!!.remove(currentEyeColor)
                        val rand = if (eyeColors!!.size > 1) Random().nextInt((eyeColors!!.size - 1)) else 0
                        currentEyeColor = eyeColors!!.get(if (rand < 0) 0 else rand)
                    }
                }
            }
            if (models!!.size >= 2) {
                // The fillers use the female black eye drawable and the label "null".
                models!!.add(EyeModel(DrawableIds.femaleEyeBlack, DrawableIds.femaleEyeBlack, "null"))
            }
            i++
        }

        val adapter = EyeModelAdapter(models, this)
        val layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        binding.rvEyeColors.setLayoutManager(layoutManager)
        binding.rvEyeColors.setAdapter(adapter)
    }

    /**
     * Skips the banner when both banner ids are empty, compared ignoring case. Otherwise a
     * BannerAd view replaces whatever the container holds, or the container is hidden if no view
     * comes back. Exceptions are printed, and the screen carries on without a banner.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if ((MyApplication.getInstance().bannerAdId.equals(
                    "",
                    true
                ) && MyApplication.getInstance().adxBannerAdId.equals(
                    "",
                    true
                ))
            ) {
            } else {
                val bannerAd = BannerAd(this)
                val view = bannerAd.createView()

                if (view != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(view)
                } else {
                    binding.bannerContainer.setVisibility(View.GONE)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        binding.toolbar.ivOption.setVisibility(View.GONE)
        binding.toolbar.ivBack.setVisibility(View.VISIBLE)

        binding.toolbar.tvTitle.setText(resources.getString(R.string.eyeColor))
        // Both stored positions are reset to 0 each time this screen is created.
        AppPrefs.getInstance(this)!!.putInt("postioneye", 0)
        AppPrefs.getInstance(this)!!.putInt("postion_onclick_eye", 0)
        // Called last, so the layout and grid are filled after the toolbar is set.
        setupGenderView()
    }
}
