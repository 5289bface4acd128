/*
 * Shows quiz answer options in a RecyclerView and keeps at most one of them selected. The selected
 * index lives in selectedPosition: bind reads it to choose the background and text colour, the
 * click listener changes it and rebinds the old and new rows, and clearSelection resets it from
 * outside. Each new selection is passed to onOptionSelected.
 */
package com.example.soulcompanion.gratitude_love_quiz.adapter

import com.example.soulcompanion.R
import res.DrawableIds
import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.model.QuizQuestionAnswerModel
import databinding.ItemQuizOptionBinding

class QuizOptionAdapter(
    private val answers: List<QuizQuestionAnswerModel>,
    private val activity: Activity,
    private val onOptionSelected: (QuizQuestionAnswerModel) -> Unit
) : RecyclerView.Adapter<QuizOptionAdapter.QuizOptionViewHolder>() {

    /**
     * Index of the highlighted option, or NO_POSITION when nothing is chosen.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizOptionViewHolder {
        val binding = ItemQuizOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return QuizOptionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: QuizOptionViewHolder, position: Int) {
        holder.bind(answers[position], position)
    }

    override fun getItemCount(): Int = answers.size

    inner class QuizOptionViewHolder(private val binding: ItemQuizOptionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(answer: QuizQuestionAnswerModel, position: Int) {
            // Bind data
            binding.apply {
                // Glide shows the placeholder while the image loads and shows it again if loading
                // fails.
                Glide.with(optionImage)
                    .load(answer.imageUrl)
                    .placeholder(DrawableIds.quizOptionPlaceholder)  // Ensure a placeholder drawable when image is loading
                    .error(DrawableIds.quizOptionPlaceholder)
                    .into(optionImage)

                optionText.text = answer.text
            }

            // Handle selection state
            binding.root.isSelected = position == selectedPosition
            // Both the selected and default styles are set explicitly because a recycled holder
            // keeps whatever an earlier bind left on it.
            binding.optionContainer.setBackgroundResource(
                if (position == selectedPosition) {
                    DrawableIds.optionSelectedBackground // Background for selected item
                } else {
                    DrawableIds.optionDefaultBackground // Background for non-selected item
                }
            )
            binding.optionText.setTextColor(
                if (position == selectedPosition) {
                    ContextCompat.getColor(binding.optionText.context, R.color.optionSelectedText)
                } else {
                    ContextCompat.getColor(binding.optionText.context, R.color.optionDefaultText)
                }
            )
            // Set click listener
            binding.root.setOnClickListener {
                if (position != selectedPosition) {// Ignore clicks on the already selected option
                    // Rebinding both rows moves the highlight. With option 1 selected and option 3
                    // tapped, row 1 returns to the default style and row 3 takes the selected
                    // style.
                    val previousPosition = selectedPosition
                    selectedPosition = position

                    notifyItemChanged(previousPosition)
                    notifyItemChanged(selectedPosition)
                    // The callback and the counter run only when the selection changes, so
                    // repeated taps on the same option report nothing.
                    onOptionSelected.invoke(answer)
                    MyApplication.getInstance().incrementCounter()

                }
            }
        }
    }

    /**
     * Removes the highlight without calling onOptionSelected, and rebinds only the row that was
     * selected before.
     */
    fun clearSelection() {
        val previousPosition = selectedPosition
        selectedPosition = RecyclerView.NO_POSITION
        notifyItemChanged(previousPosition)
    }
}
