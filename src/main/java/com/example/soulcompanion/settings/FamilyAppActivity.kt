/*
 * Lists other apps read from a cached more-apps JSON, downloading it first when no cache exists.
 * populateAppList parses the cache with Gson, drops excluded and duplicate package names, and
 * binds the result to the RecyclerView. Without a cache it calls loadMoreApps, which fetches on a
 * background executor. fetchMoreAppsJson then posts onDownloadFinished to the main thread, which
 * either shows the no-internet layout or calls populateAppList again. loadingDialog is shared by
 * these steps: it is shown while downloading and dismissed when a result arrives.
 */
package com.example.soulcompanion.settings

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.model.MoreAppItem
import com.example.soulcompanion.model.MoreModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import databinding.ActivityFamilyAppBinding
import adapter.MoreAppsAdapter
import utils.AppPrefs
import utils.EdgeToEdgeHelper
import utils.FileUtils
import com.example.soulcompanion.R
import base.BaseActivity
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.concurrent.Executors

class FamilyAppActivity : BaseActivity() {
    lateinit var binding: ActivityFamilyAppBinding
    lateinit var adapter: MoreAppsAdapter
    var context: Context = this
    private val items = ArrayList<MoreAppItem>()
    private var startTime: Long = 0
    /**
     * Package names that are never shown in the list, even when the JSON contains them.
     */
    private val excludedPackages = listOf(
        "free.find.secret.crush.unknown.lover.soulmate.love",
        "free.soulmate.psychic.reading.emoji.quiz.zodiac.sign.soul.companion.hopeitz",
        "ramal.indian.astrology.horoscope.prediction.dice.number.hopeitz"
    )
    /**
     * Working list refilled on each populateAppList call before de-duplication; init starts it
     * empty.
     */
    private var appItems: ArrayList<MoreAppItem>? = null
    private var loadingDialog: MyApplication.FullScreenDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = ActivityFamilyAppBinding.inflate(layoutInflater)
        setContentView(binding.root)
        startTime = System.currentTimeMillis()
        init()
        addListener()
    }

    private fun addListener() {

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(
            true
        ) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        binding.toolbar.btnBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()

        }

   // Retry hides the no-internet layout and downloads only when the network is available.
   // Otherwise it just shows a toast and the layout stays.
   binding.btnRetry.setOnClickListener {
            MyApplication.getInstance().disableViewBriefly(it)

            if (MyApplication.getInstance().isNetworkAvailable(context)){
                binding.layoutNoInternet.visibility=View.GONE
                loadMoreApps()
            }
            else{
                Toast.makeText(context, getString(R.string.check_internet),Toast.LENGTH_SHORT).show()

            }

        }

    }

    private fun init() {

        loadingDialog = MyApplication.getInstance().createRatingDialog(context)
        appItems=ArrayList()

        onBackPressedDispatcher.addCallback(object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        }
        )
        binding.toolbar.btnBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.toolbar.tvTitle.text = resources.getString(R.string.family_apps)
        populateAppList()

    }


    private fun populateAppList() {
        val json = FileUtils.readCachedFile(this, "MoreApps")
        if(json != null) {
            if (appItems == null) {
                appItems = ArrayList<MoreAppItem>()
            }
            // Cleared before filling so that repeated calls, such as the one after a download,
            // don't append to earlier entries.
            appItems!!.also {
                if (it.size>0)
                    it.clear()
            }
            try {
                val gson: Gson = GsonBuilder().create()
                val newsItem: MoreModel = gson.fromJson(json, MoreModel::class.java)

                // Keeps apps in JSON order, skipping any whose packageName is in excludedPackages.
                for (appItem in newsItem.androidApps) {
                    if (!excludedPackages.contains(appItem.packageName)) {
                        appItems!!.add(appItem)
                    }
                }
                // Drops later entries whose packageName is already kept, comparing each against
                // every kept item. Packages A, B, A become A, B, with the first A retained.
                val deduplicatedList = ArrayList<MoreAppItem>()
                for (item in appItems!!) {
                    var isDuplicate = false
                    for (existingItem in deduplicatedList) {
                        if (item.packageName == existingItem.packageName) {
                            isDuplicate = true
                            break
                        }
                    }
                    if (!isDuplicate) {
                        deduplicatedList.add(item)
                    }
                }
                // On success both the no-data and no-internet layouts are hidden before the
                // adapter is bound.
                loadingDialog?.dismiss()

                binding.layoutNoData.visibility = View.GONE
                binding.layoutNoInternet.visibility=View.GONE

                // Each package is listed once.
                adapter = MoreAppsAdapter(deduplicatedList, this)
                binding.rvApps.setHasFixedSize(true)
                binding.rvApps.layoutManager = LinearLayoutManager(this)
                binding.rvApps.adapter = adapter
            } catch (e: Exception) {
                Log.d("TagError","Error->"+e.message)
                e.printStackTrace()
            }
        }else{


            // With no cache, the list is downloaded when online; otherwise the no-internet layout
            // and its retry button are shown.
            if (MyApplication.getInstance().isNetworkAvailable(this)){

                loadMoreApps()

            }else{
                Toast.makeText(
                    this@FamilyAppActivity,

                    resources.getString(R.string.no_internet),
                    Toast.LENGTH_SHORT
                ).show()
                loadingDialog?.dismiss()

                binding.layoutNoData.visibility = View.GONE
                binding.layoutNoInternet.visibility=View.VISIBLE
                binding.btnRetry.visibility = View.VISIBLE
            }


        }
    }

    private fun loadMoreApps() {



        items.clear()
        loadingDialog?.show()


        val sp = AppPrefs.getInstance(this)
        // The URL comes from the "json_more_apps_url" preference, with
        // MyApplication.getMoreAppsLink() passed as the default.
        val url = sp!!.getString("json_more_apps_url", MyApplication.getInstance().getMoreAppsLink())!!
        try {
            var activity=this
            // A new single-thread executor runs the download off the main thread so network access
            // does not block the UI.
            Executors.newSingleThreadExecutor().execute(Runnable {
                fetchMoreAppsJson(url, activity)
            })

        }  catch (e: Exception) {

            // Reached only if starting the background task throws. Download failures are handled
            // inside fetchMoreAppsJson instead.
            loadingDialog?.dismiss()

            binding.layoutNoData.visibility = View.VISIBLE
            binding.layoutNoInternet.visibility=View.GONE
          }
    }

    /**
     * Downloads the more-apps JSON into the app's storage and reports the result on the main thread.
     */
    private fun fetchMoreAppsJson(link: String, activity: FamilyAppActivity) {
        var hasError = false
        try {
            val url = URL(link)
            val connection = url.openConnection()
            // Waits up to 30 seconds to connect and 5 seconds per read.
            connection.connectTimeout = 30000
            connection.readTimeout = 5000
            connection.connect()
            // Copies the response into MoreApps.json under FileUtils.getStoragePath in 64 KB
            // chunks, read through an 8 KB buffered stream, until read returns -1.
            val input = BufferedInputStream(url.openStream(), 8192)
            val dirPath = FileUtils.getStoragePath(activity)
            val file = File(dirPath, "MoreApps.json")
            val output = FileOutputStream(file)
            val buffer = ByteArray(65536)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) {
                    break
                }
                output.write(buffer, 0, read)
            }
            output.flush()
            output.close()
            input.close()
        } catch (e: Exception) {
            // Any failure in connecting, reading or writing only sets hasError; the result is
            // still reported below.
            Log.d("TagTest: ", "Error->" + e.message)
            val message = e.message
            Log.e("Error: ", message.toString())
            hasError = true
        }
        // Posts to the main looper because onDownloadFinished changes views, which must happen on
        // the UI thread.
        Handler(activity.mainLooper).post {
            onDownloadFinished(hasError, activity)
        }
    }



    /**
     * On error the no-internet layout is shown. On success populateAppList runs again to read the
     * cache and bind the list.
     */
    private fun onDownloadFinished(hasError: Boolean, activityName: FamilyAppActivity) {
        if (hasError) {

            if(loadingDialog != null) {
                loadingDialog!!.dismiss()
            }


            activityName.binding.layoutNoInternet.visibility=View.VISIBLE
        } else {
            if(loadingDialog != null) {
                loadingDialog!!.dismiss()
            }
            activityName.populateAppList()
        }
    }

}
