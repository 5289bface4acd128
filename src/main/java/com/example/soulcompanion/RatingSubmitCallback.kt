/*
 * Acts as a function taking a Void? result, so it can be passed wherever a completion lambda is
 * expected; calling it closes both dialogs, clears the rating form, confirms with a toast and
 * records the submission.
 */
package com.example.soulcompanion

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Toast
import databinding.RatingDialogBinding
import utils.AppPrefs

// Resets the rating dialog once the rating has been submitted.
class RatingSubmitCallback(
    private val dialog: Dialog,
    private val binding: RatingDialogBinding,
    private val context: Context
) : (Void?) -> Unit {

    override fun invoke(aVoid: Void?) {
        onRatingSubmitted(aVoid)
    }

    fun onRatingSubmitted(aVoid: Void?) {
        // Closes the application's current dialog before this one; the !! throws if MyApplication
        // reports no current dialog.
        MyApplication.getCurrentDialog()!!.dismiss()
        dialog.dismiss()

        binding.feedbackLayout.visibility = View.GONE
        binding.submitButton.visibility = View.GONE
        binding.feedbackText.visibility = View.GONE
        binding.ratingMessage.visibility = View.GONE
        binding.ratingIcon.visibility = View.GONE
        binding.ratingBar.rating = 0f

        Toast.makeText(
            context,
            context.resources.getString(R.string.ratingSubmitted),
            Toast.LENGTH_SHORT
        ).show()
        // Stores rating_submit as true so the submission is remembered; nothing is stored if
        // AppPrefs returns no instance.
        AppPrefs.getInstance(context)?.putBoolean("rating_submit", true)
    }
}
