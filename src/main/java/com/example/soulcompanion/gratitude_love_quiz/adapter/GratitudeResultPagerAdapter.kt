/*
 * Feeds a ViewPager2 with one result page per GratitudeFullDetailModel, building each
 * GratitudeResultFragment from the item at that position plus one shared title. setItems replaces
 * the list and the title together, then refreshes every page.
 */
package com.example.soulcompanion.gratitude_love_quiz.adapter

import res.DrawableIds
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.example.soulcompanion.gratitude_love_quiz.fragment.GratitudeResultFragment
import com.example.soulcompanion.model.GratitudeFullDetailModel

class GratitudeResultPagerAdapter(fragmentManager: FragmentActivity) :
    FragmentStateAdapter(fragmentManager) {

    private var detailsList = mutableListOf<GratitudeFullDetailModel>()
    /**
     * Assigned only in setItems. createFragment can read it because the item count stays zero
     * until setItems has run, so no page is built before then.
     */
    private lateinit var detailTitles: String
    override fun getItemCount(): Int = detailsList.size

    override fun createFragment(position: Int): Fragment {
        val gratitudeFullDetailModel = detailsList[position]
        // Positions 0 and 1 get their own image, and every later position reuses the third one;
        // for example, position 4 shows stepThreeImage.
        val drawableResId = when (position) {
            0 -> DrawableIds.stepOneImage
            1 -> DrawableIds.stepTwoImage
            else -> DrawableIds.stepThreeImage
        }
        return GratitudeResultFragment.newInstance(
            position + 1,
            detailTitles,
            gratitudeFullDetailModel.title,
            gratitudeFullDetailModel.desc,
            drawableResId
        )
    }

    fun setItems(items: List<GratitudeFullDetailModel>, detailTitle: String) {
        detailsList.clear()
        detailsList.addAll(items)
        detailTitles = detailTitle
        notifyDataSetChanged()
    }
}
