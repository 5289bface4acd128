package res

import com.example.soulcompanion.R

/** Colours the code applies (R.color). Each member is the id of the resource of its name. */
object ColorRes {
    @JvmField val black = R.color.black
    @JvmField val blue = R.color.blue
    @JvmField val digitEmptyText = R.color.digitEmptyText
    @JvmField val digitFilledText = R.color.digitFilledText
    @JvmField val dirty_blonde = R.color.dirty_blonde
    @JvmField val dirty_brown = R.color.dirty_brown
    @JvmField val disabledText = R.color.disabledText
    @JvmField val enabledText = R.color.enabledText
    @JvmField val grey = R.color.grey
    @JvmField val hazel = R.color.hazel
    @JvmField val highlight = R.color.highlight
    @JvmField val light_brown = R.color.light_brown
    @JvmField val light_platinum_blonde = R.color.light_platinum_blonde
    @JvmField val optionDefaultText = R.color.optionDefaultText
    @JvmField val optionSelectedText = R.color.optionSelectedText
    @JvmField val textPrimary = R.color.textPrimary
}
