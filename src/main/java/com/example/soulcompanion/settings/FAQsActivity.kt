/*
 * Shows the FAQ list held by MyApplication and filters it live as the user types in the search
 * box. init loads the data and fills the RecyclerView through getDataFromJson. addListener wires
 * up back navigation, search and the feedback button. faqList keeps the full list so that each
 * search filters from it, while faqAdapter is replaced on every refresh.
 */
package com.example.soulcompanion.settings

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.model.FAQModel
import databinding.ActivityFaqsBinding
import adapter.FaqAdapter
import utils.AppPrefs
import utils.EdgeToEdgeHelper
import com.example.soulcompanion.R
import base.BaseActivity

class FAQsActivity : BaseActivity() {
    lateinit var binding: ActivityFaqsBinding
    var context: Context = this
    private var faqList = ArrayList<FAQModel>()
    private lateinit var faqAdapter: FaqAdapter
    private var loadingDialog: MyApplication.FullScreenDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = ActivityFaqsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
        addListener()

        val prefs = AppPrefs.getInstance(this)
        prefs?.putBoolean("MAIN", false)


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

            // Routes the toolbar button through the dispatcher so it takes the same path as a
            // system back press, ending in finish.
            onBackPressedDispatcher.onBackPressed()

        }

        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Filters on every keystroke. Deleting all the text gives an empty query, which
                // every title contains, so the full list comes back.
                filterFaqs(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        binding.btnFeedback.setOnClickListener {
            // disableViewBriefly is applied to the tapped button before the feedback email tagged
            // "FAQs" is sent.
            MyApplication.getInstance().disableViewBriefly(it)

            MyApplication.getInstance().sendFeedbackEmail(this, "FAQs")
        }



    }

    /**
     * Matches the query as a case-insensitive substring of each title, so "PAY" matches "Payment
     * options". A new adapter over the matches replaces the old one, while faqList stays whole.
     */
    private fun filterFaqs(query: String) {
        val filterList = ArrayList<FAQModel>()
        for (item in faqList) {
            if (
                item.title.contains(query, ignoreCase = true)

            ) {
                filterList.add(item)
            }
        }
        binding.rvFaqs.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        faqAdapter = FaqAdapter(context, filterList)
        binding.rvFaqs.adapter = faqAdapter
        faqAdapter.notifyDataSetChanged()
    }

    private fun getDataFromJson() {
        MyApplication.getInstance().loadDataFromFile(this)
        faqList.clear()
        faqList = MyApplication.getInstance().faqList
        Log.e("TAG_FAQS", "getDataFromJson: ${faqList.size}")
        // The loading dialog is dismissed and the list is shown only when data exists. An empty
        // list leaves the RecyclerView unset and shows a toast instead.
        if (faqList.size > 0) {
            loadingDialog?.dismiss()
            binding.rvFaqs.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            faqAdapter = FaqAdapter(context, faqList)
            binding.rvFaqs.adapter = faqAdapter
            faqAdapter.notifyDataSetChanged()
        } else {
            Toast.makeText(context, "Data not found!", Toast.LENGTH_LONG).show()
        }
    }

    private fun init() {


        loadingDialog = MyApplication.getInstance().createRatingDialog(context)
        MyApplication.getInstance().loadDataFromFile(this)
        faqList = MyApplication.getInstance().faqList
        getDataFromJson()

        binding.toolbar.tvTitle.text = resources.getText(R.string.faqs)
    }

}
