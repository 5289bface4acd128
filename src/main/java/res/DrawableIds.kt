package res

import com.example.soulcompanion.R

/** Drawables the code sets or loads (R.drawable): each member is the id of the drawable of its name in lower_snake_case (file names are lower case). */
object DrawableIds {
    @JvmField val air = R.drawable.air
    @JvmField val attractLoader = R.drawable.attract_loader
    @JvmField val cardPlaceholder = R.drawable.card_placeholder
    @JvmField val crushSignLoader = R.drawable.crush_sign_loader
    @JvmField val digitEmptyBackground = R.drawable.digit_empty_background
    @JvmField val digitFilledBackground = R.drawable.digit_filled_background
    @JvmField val dotActive = R.drawable.dot_active
    @JvmField val dotInactive = R.drawable.dot_inactive
    @JvmField val earth = R.drawable.earth
    @JvmField val eyesLoader = R.drawable.eyes_loader
    @JvmField val female_base = R.drawable.female_base
    @JvmField val female_hair = R.drawable.female_hair
    @JvmField val female_top = R.drawable.female_top
    @JvmField val femaleEyeBlack = R.drawable.female_eye_black
    @JvmField val femaleEyeBlue = R.drawable.female_eye_blue
    @JvmField val femaleEyeBrown = R.drawable.female_eye_brown
    @JvmField val femaleEyeGreen = R.drawable.female_eye_green
    @JvmField val femaleEyeHazel = R.drawable.female_eye_hazel
    @JvmField val femaleFace = R.drawable.female_face
    @JvmField val femaleHair = R.drawable.female_hair
    @JvmField val fire = R.drawable.fire
    @JvmField val gratitudeQuizImage = R.drawable.gratitude_quiz_image
    @JvmField val highlightedCrashingSign = R.drawable.highlighted_crashing_sign
    @JvmField val loader_image = R.drawable.loader_image
    @JvmField val loveQuizImage = R.drawable.love_quiz_image
    @JvmField val male_base = R.drawable.male_base
    @JvmField val male_hair = R.drawable.male_hair
    @JvmField val male_top = R.drawable.male_top
    @JvmField val maleEyeBlack = R.drawable.male_eye_black
    @JvmField val maleEyeBlue = R.drawable.male_eye_blue
    @JvmField val maleEyeBrown = R.drawable.male_eye_brown
    @JvmField val maleEyeGreen = R.drawable.male_eye_green
    @JvmField val maleEyeHazel = R.drawable.male_eye_hazel
    @JvmField val maleFace = R.drawable.male_face
    @JvmField val maleHair = R.drawable.male_hair
    @JvmField val optionDefaultBackground = R.drawable.option_default_background
    @JvmField val optionSelectedBackground = R.drawable.option_selected_background
    @JvmField val placeholder = R.drawable.placeholder
    @JvmField val quizOptionPlaceholder = R.drawable.quiz_option_placeholder
    @JvmField val reading1First = R.drawable.reading1_first
    @JvmField val reading1Second = R.drawable.reading1_second
    @JvmField val reading1Third = R.drawable.reading1_third
    @JvmField val reading2First = R.drawable.reading2_first
    @JvmField val reading2Second = R.drawable.reading2_second
    @JvmField val reading2Third = R.drawable.reading2_third
    @JvmField val reading3First = R.drawable.reading3_first
    @JvmField val reading3Second = R.drawable.reading3_second
    @JvmField val reading3Third = R.drawable.reading3_third
    @JvmField val reading4First = R.drawable.reading4_first
    @JvmField val reading4Second = R.drawable.reading4_second
    @JvmField val reading4Third = R.drawable.reading4_third
    @JvmField val shrine = R.drawable.shrine
    @JvmField val sign_four_first = R.drawable.sign_four_first
    @JvmField val sign_four_second = R.drawable.sign_four_second
    @JvmField val sign_four_third = R.drawable.sign_four_third
    @JvmField val sign_one_first = R.drawable.sign_one_first
    @JvmField val sign_one_second = R.drawable.sign_one_second
    @JvmField val sign_one_third = R.drawable.sign_one_third
    @JvmField val sign_three_first = R.drawable.sign_three_first
    @JvmField val sign_three_second = R.drawable.sign_three_second
    @JvmField val sign_three_third = R.drawable.sign_three_third
    @JvmField val sign_two_first = R.drawable.sign_two_first
    @JvmField val sign_two_second = R.drawable.sign_two_second
    @JvmField val sign_two_third = R.drawable.sign_two_third
    @JvmField val stepOneImage = R.drawable.step_one_image
    @JvmField val stepThreeImage = R.drawable.step_three_image
    @JvmField val stepTwoImage = R.drawable.step_two_image
    @JvmField val unselectedCrashingSign = R.drawable.unselected_crashing_sign
    @JvmField val water = R.drawable.water
    @JvmField val zodiac_placeholder = R.drawable.zodiac_placeholder
}
