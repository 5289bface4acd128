package dialogs

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.example.soulcompanion.R
import databinding.DialogInfoBinding

/**
 * Plays the spoken-text audio file at the given URI as soon as it opens, under the given title.
 * Play/Pause toggles it; closing the dialog stops it.
 */
class InfoDialogFragment : DialogFragment() {

    private var binding: DialogInfoBinding? = null
    private var mediaPlayer: MediaPlayer? = null
    private var prepared = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = DialogInfoBinding.inflate(inflater, container, false)
        binding = b
        b.titleText.text = arguments?.getString(ARG_TITLE)
        b.playButton.isEnabled = false
        b.playButton.setOnClickListener { togglePlayback() }
        b.closeButton.setOnClickListener { dismiss() }
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val player = MediaPlayer()
        mediaPlayer = player
        player.setOnPreparedListener {
            prepared = true
            binding?.playButton?.isEnabled = true
            it.start()
            showPlaying(true)
        }
        player.setOnCompletionListener { showPlaying(false) }
        try {
            player.setDataSource(requireContext(), Uri.parse(arguments?.getString(ARG_FILE_URI)))
            player.prepareAsync()
        } catch (e: Exception) {
            // setDataSource/prepareAsync: unreadable file, bad URI or state
            Toast.makeText(requireContext(), R.string.utils_audio_error, Toast.LENGTH_SHORT).show()
        }
    }

    private fun togglePlayback() {
        val player = mediaPlayer ?: return
        if (!prepared) return
        if (player.isPlaying) {
            player.pause()
            showPlaying(false)
        } else {
            player.start()
            showPlaying(true)
        }
    }

    private fun showPlaying(playing: Boolean) {
        binding?.playButton?.setText(if (playing) R.string.utils_pause else R.string.utils_play)
    }

    override fun onDestroyView() {
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
        binding = null
        super.onDestroyView()
    }

    companion object {
        const val TAG = "InfoDialogFragment"
        private const val ARG_FILE_URI = "file_uri"
        private const val ARG_TITLE = "title"

        @JvmStatic
        fun newInstance(fileUri: String, title: String): InfoDialogFragment = InfoDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_FILE_URI, fileUri)
                putString(ARG_TITLE, title)
            }
        }
    }
}
