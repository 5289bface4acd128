package helper

import android.content.Context
import utils.AppPrefs

/** The three dice slots of Ask Your Question (1..3), each holding a rolled digit 1..4; 0 = empty. */
object DiceNumberHelper {
    private const val KEY_PREFIX = "dice_number_slot_"

    fun saveNumber(context: Context, slot: Int, number: Int) {
        AppPrefs.getInstance(context)!!.putInt(KEY_PREFIX + slot, number)
    }

    fun getNumber(context: Context, slot: Int): Int =
        AppPrefs.getInstance(context)!!.getInt(KEY_PREFIX + slot, 0)

    fun resetNumbers(context: Context) {
        for (slot in 1..3) saveNumber(context, slot, 0)
    }
}
