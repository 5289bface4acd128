/*
 * Supplies one QuizQuestionFragment per GratitudeQuizModel to a ViewPager2 and flags only the
 * final question as the last one.
 */
package com.example.soulcompanion.gratitude_love_quiz.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.example.soulcompanion.gratitude_love_quiz.fragment.QuizQuestionFragment
import com.example.soulcompanion.model.GratitudeQuizModel

class QuizQuestionAdapter(fragmentActivity: FragmentActivity, private var questionsArrayList:ArrayList<GratitudeQuizModel>) : FragmentStateAdapter(fragmentActivity)
{
    val context: Context = fragmentActivity

    override fun getItemCount(): Int {
        return questionsArrayList.size
    }

    /**
     * Each page's id is its index, so ids stay within 0 until itemCount, which is the range
     * FragmentStateAdapter's default containsItem accepts.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun createFragment(position: Int): Fragment {
        // With five questions lastPosition is 4, so only the page at position 4 is flagged.
        val lastPosition = questionsArrayList.size - 1
        val isLastPage = position == lastPosition // last page
        val model = questionsArrayList[position]
        return QuizQuestionFragment(model, isLastQuestion = isLastPage)
    }
}
