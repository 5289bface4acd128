/*
 * Each page builds its answer views in code: plain TextViews with fixed text size, padding and a
 * 16-pixel top margin, coloured from two colour resources depending on whether the answer is
 * chosen. Taps pass only the answer index to the activity, not the question position, so the
 * activity must know which question is current. No notify call follows a tap; the highlight
 * changes only when the activity rebinds.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R
import com.example.soulcompanion.model.QuestionsModel
import com.example.soulcompanion.soulcompanion.SoulCompQuizActivity
import databinding.ItemSoulCompQuestionBinding

/**
 * The soul companion quiz pages: one question a page with its answers and Skip. A tap calls the
 * activity's onAnswerSelected with the 0-based answer index, Skip with 5. The answer stored in
 * selectedOption (1-based) is shown selected.
 */
class QuizPagerAdapter(
    private val activity: SoulCompQuizActivity,
    private val questions: ArrayList<QuestionsModel>
) : RecyclerView.Adapter<QuizPagerAdapter.PageHolder>() {

    class PageHolder(val binding: ItemSoulCompQuestionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(ItemSoulCompQuestionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = questions.size

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val question = questions[position]
        holder.binding.questionText.text = question.title
        // Cleared first, since a recycled page would otherwise keep the previous question's
        // answers.
        holder.binding.answersContainer.removeAllViews()
        for ((index, answer) in question.answersArrayList.withIndex()) {
            val answerView = TextView(activity)
            answerView.text = answer.text
            answerView.textSize = 16f
            // Padding and margin are raw pixels, not dp, so their on-screen size depends on screen
            // density.
            answerView.setPadding(32, 28, 32, 28)
            // selectedOption counts from 1: with selectedOption 2, the answer at index 1 gets the
            // selected colour and white text.
            val selected = question.selectedOption == index + 1
            answerView.setBackgroundColor(
                ContextCompat.getColor(activity, if (selected) R.color.soulcomp_answer_selected else R.color.soulcomp_answer)
            )
            answerView.setTextColor(ContextCompat.getColor(activity, if (selected) android.R.color.white else android.R.color.black))
            answerView.setOnClickListener { activity.onAnswerSelected(index) }
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.topMargin = 16
            holder.binding.answersContainer.addView(answerView, params)
        }
        holder.binding.skipButton.setOnClickListener { activity.onAnswerSelected(5) }
    }
}
