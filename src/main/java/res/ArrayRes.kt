package res

import com.example.soulcompanion.R

/** String arrays (R.array). Each member is the id of the resource of its name. */
object ArrayRes {
    @JvmField val language_codes = R.array.language_codes
    @JvmField val languages = R.array.languages
}
