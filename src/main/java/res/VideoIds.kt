package res

import com.example.soulcompanion.R

/** Dice videos (R.raw), played as android.resource://<package>/<id>. Each member is the id of the clip of its name in lower_snake_case. */
object VideoIds {
    @JvmField val diceFour = R.raw.dice_four
    @JvmField val diceOne = R.raw.dice_one
    @JvmField val diceThree = R.raw.dice_three
    @JvmField val diceTwo = R.raw.dice_two
}
