/*
 * Shows one quiz question as a two-column grid of answer options and reports the outcome to the
 * host activity. A tapped option goes to the view model through handleAnswerSelection.
 * observeViewModel then copies the chosen answer's weightage onto the question model and, after
 * 300 ms, asks the activity to advance. The skip button instead clears the selection, zeroes the
 * question's stored values, bumps the application counter and calls the activity's skip handler.
 * onViewCreated must resolve currentQuestion before setupUI, which reads its title and answers.
 */
package com.example.soulcompanion.gratitude_love_quiz.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.gratitude_love_quiz.QuizQuestionActivity
import com.example.soulcompanion.gratitude_love_quiz.QuizViewModel
import com.example.soulcompanion.gratitude_love_quiz.adapter.QuizOptionAdapter
import com.example.soulcompanion.model.GratitudeQuizModel
import com.example.soulcompanion.model.QuizQuestionAnswerModel
import databinding.FragmentQuizQuestionBinding
import kotlinx.coroutines.launch

/**
 * The framework re-creates a page (e.g. after a configuration change) through the no-argument
 * constructor, so the question id and the last-page flag are kept in the arguments.
 */
class QuizQuestionFragment() : Fragment() {

    constructor(questionModels: GratitudeQuizModel, isLastQuestion: Boolean) : this() {
        // Only the id goes into the bundle; a re-created page matches it against the host's
        // question list in onViewCreated.
        arguments = bundleOf("questionId" to questionModels.id, "isLastQuestion" to isLastQuestion)
        currentQuestion = questionModels
    }

    /**
     * Read from the arguments on each access, so constructed and re-created pages behave alike;
     * requireArguments throws if none were set.
     */
    private val isLastQuestion: Boolean get() = requireArguments().getBoolean("isLastQuestion")

    lateinit var binding: FragmentQuizQuestionBinding
    private lateinit var optionAdapter: QuizOptionAdapter
    /**
     * Starts as the same instance passed to the constructor (a re-created page takes the host's
     * question with the saved id), so answer and skip writes land on the caller's model.
     */
    internal var currentQuestion: GratitudeQuizModel? = null
    /**
     * viewModels() scopes the view model to this fragment, so each page keeps its own selection
     * state.
     */
    private val viewModel: QuizViewModel by viewModels()


    private fun handleAnswerSelection(model: QuizQuestionAnswerModel) {
        // The id is null while the question is unresolved.
        viewModel.setAnswer(currentQuestion?.id, model)
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.isAnswerSelected.collect { isSelected ->
                if (isSelected) {
                    // Outside a QuizQuestionActivity a selection is ignored: nothing is written
                    // and nothing advances.
                    val activity = activity as? QuizQuestionActivity ?: return@collect
                    viewModel.selectedAnswer.value?.let { selected ->
                        currentQuestion?.apply {
                            selectedGratitudeOption = selected.weightage
                            selectedGratitudeWeightage = selected.weightage
                        }
                    }
                    // After 300 ms on the main thread, the page advances and the view model's
                    // answer is cleared.
                    Handler(Looper.getMainLooper()).postDelayed({
                        activity.moveToNextQuestion()
                        viewModel.clearAnswer()
                    }, 300)
                }
            }
        }
    }

    private fun setupListeners() {
        binding.skipButton.setOnClickListener {
            viewModel.clearAnswer()
            optionAdapter.clearSelection()
            MyApplication.getInstance().incrementCounter()
            currentQuestion?.apply {
                // Skipping stores 0 in both fields, overwriting any answer picked earlier on this
                // page.
                selectedGratitudeOption = 0
                selectedGratitudeWeightage = 0
            }
            (activity as? QuizQuestionActivity)?.handleSkip()
        }
    }

    private fun setupUI() {
        // The !! throws unless the question was resolved in onViewCreated.
        binding.questionTitle.text = currentQuestion?.title!!
        binding.optionsList.apply {
            layoutManager = GridLayoutManager(context, 2).apply {
                isItemPrefetchEnabled = true
                // With two columns, prefetching six items covers three rows.
                initialPrefetchItemCount = 6
            }
            // A question without an answer list shows an empty grid.
            optionAdapter = QuizOptionAdapter(currentQuestion?.answersArrayList ?: emptyList(), requireActivity()) { answer ->
                handleAnswerSelection(answer)
            }
            adapter = optionAdapter
            isNestedScrollingEnabled = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentQuizQuestionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a re-created page reaches this with null, since the two-argument constructor sets
        // the model directly.
        if (currentQuestion == null) {
            currentQuestion = (activity as? QuizQuestionActivity)?.quizQuestionsArrayList
                ?.find { it.id == requireArguments().getString("questionId") }
        }
        setupUI()
        setupListeners()
        observeViewModel()
        // On the last page the skip button is hidden, so this code offers only an answer as the
        // way forward.
        binding.skipButton.visibility = if (isLastQuestion) View.GONE else View.VISIBLE
    }
}
