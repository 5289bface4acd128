package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.SheetPromptBinding

/** A bottom sheet with a title, a message and two buttons; each button closes the sheet first. */
abstract class PromptSheet(
    private val titleRes: Int,
    private val messageRes: Int,
    private val positiveRes: Int,
    private val negativeRes: Int
) : BottomSheetDialogFragment() {

    protected abstract fun onPositive()

    protected open fun onNegative() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SheetPromptBinding.inflate(inflater, container, false)
        binding.titleText.setText(titleRes)
        binding.messageText.setText(messageRes)
        binding.positiveButton.setText(positiveRes)
        binding.negativeButton.setText(negativeRes)
        binding.positiveButton.setOnClickListener {
            dismiss()
            onPositive()
        }
        binding.negativeButton.setOnClickListener {
            dismiss()
            onNegative()
        }
        return binding.root
    }
}
