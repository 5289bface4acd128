/*
 * Each page inflates one answer TextView per answer into answersContainer, after clearing it so
 * recycled pages don't keep old answers. The adapter never writes selectedOption: it reports taps
 * through onSelect and rebinds the page, leaving the QuestionsModel update to the caller. It keeps
 * every holder it creates, so setNextButtonVisible can change Skip on pages already built;
 * nextButtonVisible covers pages bound later.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R
import com.example.soulcompanion.model.QuestionsModel
import com.example.soulcompanion.secretcrush.SecretCrushQuizActivity

/**
 * One page per question of the secret crush quiz. A tap on an answer calls onSelect(question,
 * answer index from 0); Skip calls onSelect(question, 5). The answer whose number (from 1) is the
 * question's selectedOption is shown selected.
 */
class QuizAdapter(
    private val context: SecretCrushQuizActivity,
    private val questions: ArrayList<QuestionsModel>,
    private val onSelect: (Int, Int) -> Unit
) : RecyclerView.Adapter<QuizAdapter.QuestionHolder>() {

    /**
     * Read on each bind, so pages bound after setNextButtonVisible match the last setting.
     */
    private var nextButtonVisible = true
    /**
     * Grows by one for each created holder and is never trimmed.
     */
    private val holders = ArrayList<QuestionHolder>()

    class QuestionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val questionTitle: TextView = view.findViewById(R.id.questionTitle)
        val answersContainer: LinearLayout = view.findViewById(R.id.answersContainer)
        val skipButton: TextView = view.findViewById(R.id.skipButton)
    }

    /** Shows or hides Skip on every page (the quiz hides it on the last question). */
    fun setNextButtonVisible(visible: Boolean) {
        nextButtonVisible = visible
        holders.forEach { it.skipButton.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionHolder {
        val holder = QuestionHolder(LayoutInflater.from(context).inflate(R.layout.item_crush_quiz, parent, false))
        holders.add(holder)
        return holder
    }

    override fun onBindViewHolder(holder: QuestionHolder, position: Int) {
        val question = questions[position]
        holder.questionTitle.text = question.title
        holder.answersContainer.removeAllViews()
        question.answersArrayList.forEachIndexed { index, answer ->
            val answerView = LayoutInflater.from(context)
                .inflate(R.layout.item_crush_answer, holder.answersContainer, false) as TextView
            answerView.text = answer.text
            // The loop index starts at 0 but selectedOption counts from 1, so the third answer
            // (index 2) shows selected when selectedOption is 3.
            answerView.isSelected = question.selectedOption == index + 1
            answerView.setOnClickListener {
                val questionPosition = holder.adapterPosition
                onSelect(questionPosition, index)
                // Rebinding after onSelect redraws the highlights from whatever selectedOption the
                // callback left.
                notifyItemChanged(questionPosition)
            }
            holder.answersContainer.addView(answerView)
        }
        holder.skipButton.visibility = if (nextButtonVisible) View.VISIBLE else View.GONE
        holder.skipButton.setOnClickListener { onSelect(holder.adapterPosition, 5) }
    }

    override fun getItemCount(): Int = questions.size
}
